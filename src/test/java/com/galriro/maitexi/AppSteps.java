package com.galriro.maitexi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriro.maitexi.activity.LoginActivity;
import com.galriro.maitexi.activity.MainActivity;
import com.galriro.maitexi.bean.UserView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Steps the tests share: idling the app while its requests run, the back-end replacement, the screens. */
public class AppSteps {

    private static int sNext;

    /** Runs the main looper for about the given time, letting the requests' threads answer. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /**
     * Runs the main looper until every request the app has sent has answered and the answer has been
     * handled (none waits to be sent, none is under way, no answer waits on the main looper).
     */
    public static void answered() throws Exception {
        ThreadPoolExecutor requests = ReflectionHelpers.<PriorityExecutor>getStaticField(HttpTask.class, "HTTP_EXECUTOR")
                .getThreadPoolExecutor();
        until(() -> requests.getQueue().isEmpty() && requests.getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Moves the app's clock on (delayed posts, countdowns), a step at a time. */
    public static void later(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Grants the location permissions and sets the device's location fix, as a user's phone has. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * The main screen with the phone's fix at the place (see locate), once the fix has filled the start
     * and the start-up config has arrived (the car types the confirm screen reads: the app's launch
     * screen waits two seconds before the main screen, which the config needs on a slow machine).
     */
    public static MainActivity mainScreen(double... at) throws Exception {
        locate(at[0], at[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> text(main.findViewById(R.id.reserve_lay), R.id.start_address).length() > 0
                && config().contains("MCT_CONFIG_CAR"));
        return main;
    }

    /**
     * A new member of the back-end replacement, registered through its sign-up page and API (the
     * code it issued read back from /test/last_code), with the password "secret1"; returns the
     * mobile number (area 86).
     */
    public static String register(String fullName) throws Exception {
        String number = String.valueOf(13900000000L + (System.nanoTime() / 1000 + sNext++) % 100000000L);
        server("/memberpage/register/send?areacode=86&phone=" + number, null);
        String code = lastCode("phone=86" + number);
        JSONObject signUp = new JSONObject().put("phone_number", new JSONObject().put("area", "86").put("number", number))
                .put("password", "secret1").put("full_name", fullName).put("mobile_code", code)
                .put("nationality", "China").put("gender", "1");
        JSONObject answer = new JSONObject(server("/api/v_2_0_0/member/signup", signUp.toString()));
        if (answer.getInt("code") != 1) {
            fail("sign-up refused: " + answer);
        }
        return number;
    }

    /** Signs the member in as a user does: LoginActivity's phone tab, agreement, Login. */
    public static void signIn(String number) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(number);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        later(1100);
        until(login::isFinishing);
    }

    /** A request to the back-end replacement, e.g. "/test/last_code?phone=8613800000000"; a body
     * that starts with "{" goes as JSON, any other as a form. */
    public static String server(String pathAndQuery, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("maitexi.server") + pathAndQuery)
                .openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** The code the back-end replacement last issued, e.g. to "phone=8613800000000" or "email=a@example.com". */
    public static String lastCode(String who) throws Exception {
        return new JSONObject(server("/test/last_code?" + who, null)).getString("data");
    }

    /** Signs the member in through the API with the password "secret1": the server's data (id, token). */
    public static JSONObject signInByApi(String number) throws Exception {
        return new JSONObject(server("/api/v_2_0_0/member/signin",
                "{\"username\":\"86" + number + "\",\"password\":\"secret1\"}")).getJSONObject("data");
    }

    /** A new member whose e-mail is set through the API; returns the e-mail. */
    public static String emailMember(String name) throws Exception {
        String number = register(name);
        JSONObject user = signInByApi(number);
        String email = "m" + number + "@example.com";
        server("/api/v_2_0_0/member/update", new JSONObject().put("member_id", user.getString("id"))
                .put("token", user.getString("token")).put("fullname", name).put("email", email).toString());
        return email;
    }

    /** The app, as its screens see it. */
    public static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** The signed-in member as the app holds it. */
    public static UserView user() {
        return app().getUserView();
    }

    /** The signed-in member's member_id and token, as form parameters. */
    public static String auth() {
        return "member_id=" + user().getMemberId() + "&token=" + user().getMemberCid();
    }

    /** The signed-in member's details as the server has them. */
    public static JSONObject memberDetails() throws Exception {
        return new JSONObject(server("/api/v_2_0_0/member/details", new JSONObject()
                .put("member_id", user().getMemberId()).put("token", user().getMemberCid()).toString())).getJSONObject("data");
    }

    /** The settings the app stores from the config (contacts, links, texts). */
    public static SharedPreferences settings() {
        return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** The config the app stores at start-up (countries, areas, cities, vehicles). */
    public static SharedPreferences config() {
        return app().getSharedPreferences("GalriRoTaxi_Config", Context.MODE_PRIVATE);
    }

    /** A place in Shenzhen as the app sends it in a trip. */
    public static JSONObject place(String address, double latitude, double longitude) throws Exception {
        return new JSONObject().put("city_pyname", "Shenzhen").put("address", address)
                .put("position", new JSONObject().put("latitude", latitude).put("longitude", longitude));
    }

    /** Creates the trip as the app sends it: the server's data (order_number, total_currency_fee, ...). */
    public static JSONObject createTrip(JSONObject trip) throws Exception {
        return new JSONObject(server("/api/v_2_0_0/trip/create_new", trip.toString())).getJSONObject("data");
    }

    /** The trip as the member's app reads it from the replacement. */
    public static JSONObject tripDetail(String order) throws Exception {
        return new JSONObject(server("/api/v_2_0_0/trip/detail?" + auth() + "&order_number=" + order, null))
                .getJSONObject("data");
    }

    /** The driver and dispatch side moves the trip one step on: the push it sent. */
    public static JSONObject dispatch(String order) throws Exception {
        return new JSONObject(server("/dispatch/next?order_number=" + order, null)).getJSONObject("data");
    }

    /** The text of the picture code the screen shows, as a user reads it once it is drawn. */
    public static String pictureCode(Activity screen) throws Exception {
        ImageView picture = screen.findViewById(R.id.img_code);
        until(() -> picture.getDrawable() != null);
        Field uuid = screen.getClass().getDeclaredField("uuid");
        uuid.setAccessible(true);
        return new JSONObject(server("/test/captcha?client=" + uuid.get(null), null)).getString("data");
    }

    /** The given screen, built as Android starts it from the intent, which must be for it. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The activity's next started request, which must be for the given screen. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started next, which must be the given one, built. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    /** Taps a view as a user does: the nearest view holding it that answers clicks. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(10);
    }

    /** Taps the row (its android:onClick) that holds the text. */
    public static void tapRow(Activity activity, int textRes) {
        ((View) byText(activity.getWindow().getDecorView(), activity.getString(textRes)).getParent()).performClick();
    }

    /** The shown view of the screen with the text on it that a tap reaches (it or a view holding it answers clicks). */
    public static View showing(Activity screen, int text) {
        String label = screen.getString(text);
        View found = search(screen.getWindow().getDecorView(), v -> v instanceof TextView
                && label.contentEquals(((TextView) v).getText()) && v.isShown() && answersClicks(v));
        if (found == null) {
            throw new AssertionError("no view shows " + label);
        }
        return found;
    }

    /** The first TextView under root, shown or not, whose text is the given one; null if none. */
    public static TextView byText(View root, String text) {
        return (TextView) search(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's TextView with the id. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The alert dialog shown, or null. */
    public static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Moves a picker as a user's scroll does: the value, then its listener. */
    public static void scroll(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(picker, old, value);
        }
    }

    /** Types a card into the card form: number, expiry month and year (spinner positions), CVV. */
    public static void fillCard(Activity form, String number, int month, int year, String cvv) {
        ((EditText) form.findViewById(R.id.et_card_number)).setText(number);
        ((Spinner) form.findViewById(R.id.moth)).setSelection(month);
        ((Spinner) form.findViewById(R.id.year)).setSelection(year);
        ((EditText) form.findViewById(R.id.et_card_cvv)).setText(cvv);
    }

    /** Types a card and its holder's names into the card form that binds it. */
    public static void fillCard(Activity form, String number, int month, int year, String cvv, String first, String last) {
        fillCard(form, number, month, year, cvv);
        ((EditText) form.findViewById(R.id.et_card_first_name)).setText(first);
        ((EditText) form.findViewById(R.id.et_card_last_name)).setText(last);
    }

    private static View search(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean answersClicks(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
