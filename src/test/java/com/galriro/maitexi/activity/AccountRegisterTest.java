package com.galriro.maitexi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.NationalityBean;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.view.IdentifyingCodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Registering: LoginActivity's Sign up, the register page, the SMS code, the details, the card screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    private static final String SERVER = System.getProperty("maitexi.server");

    @Test
    public void registerThroughPageCodeAndDetailsThenSkipTheCard() throws Exception {
        AppSteps.until(() -> config().contains("MCT_CONFIG_NATION"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(text(login, R.string.activity_register));
        RegisterWebActivity web = next(login, RegisterWebActivity.class);
        WebView page = web.findViewById(R.id.web);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(SERVER + "/memberpage/register"));

        String number = newNumber();
        String redirect = redirectOf("/memberpage/register/send?areacode=86&phone=" + number);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        RegisterPhoneCodeActivity codeScreen = next(web, RegisterPhoneCodeActivity.class);
        assertEquals("+86" + number, ((TextView) codeScreen.findViewById(R.id.tv_phone)).getText().toString());
        typeCode(codeScreen, lastCode("86" + number));
        AppSteps.until(codeScreen::isFinishing);

        RegisterPasswordActivity details = next(codeScreen, RegisterPasswordActivity.class);
        fill(details, "secret2", "secret2", "Reg Ister");
        ((Spinner) details.findViewById(R.id.spinner)).setSelection(1);
        pickNation(details, "Japan");
        tap(text(details, R.string.user_service));
        assertEquals(View.VISIBLE, details.findViewById(R.id.web).getVisibility());
        ((CheckBox) details.findViewById(R.id.cb_agree)).setChecked(true);
        tap(text(details, R.string.next));
        AppSteps.until(() -> shadowOf(details).peekNextStartedActivity() != null);
        PayMethodActivity card = next(details, PayMethodActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("+86" + number, app().getUserView().getPhone());
        assertEquals("Reg Ister", app().getUserView().getName());
        assertFalse(app().getUserView().getRcToken().isEmpty());
        JSONObject member = new JSONObject(AppSteps.server("/api/v_2_0_0/member/details", new JSONObject()
                .put("member_id", app().getUserView().getMemberId()).put("token", app().getUserView().getMemberCid())
                .toString())).getJSONObject("data");
        assertEquals("2", member.getString("gender"));
        assertEquals("Japan", member.getString("nationality"));

        tap(text(card, R.string.skip));
        assertTrue(card.isFinishing());
    }

    @Test
    public void theCodeScreenClosesAfter120Seconds() {
        Intent intent = new Intent(app(), RegisterPhoneCodeActivity.class).putExtra("phone", new Phone("86", "13700000001"));
        RegisterPhoneCodeActivity codeScreen = Robolectric.buildActivity(RegisterPhoneCodeActivity.class, intent).setup().get();
        AppSteps.later(118000);
        assertFalse(codeScreen.isFinishing());
        AppSteps.later(3000);
        assertTrue(codeScreen.isFinishing());
    }

    @Test
    public void detailsAreCheckedInOrderFromPasswordToNationality() throws Exception {
        AppSteps.until(() -> config().contains("MCT_CONFIG_NATION"));
        Intent intent = new Intent(app(), RegisterPasswordActivity.class).putExtra("phone", new Phone("86", "13700000002"));
        RegisterPasswordActivity details = Robolectric.buildActivity(RegisterPasswordActivity.class, intent).setup().get();
        String[][] steps = {
                {"", "", "", null, "hint_input_password"},
                {"12345", "", "", null, "toast_password_fail"},
                {"123456789012345678901", "", "", null, "toast_password_fail"},
                {"secret2", "secret3", "", null, "toast_confirm_password"},
                {"secret2", "secret2", "", null, "toast_name_fail"},
                {"secret2", "secret2", "12345", null, "toast_name_fail"},
                {"secret2", "secret2", "Al Ok", null, "hint_input_agree"},
                {"secret2", "secret2", "Al Ok", "agree", "hint_input_select_nationality"},
        };
        for (String[] step : steps) {
            fill(details, step[0], step[1], step[2]);
            ((CheckBox) details.findViewById(R.id.cb_agree)).setChecked(step[3] != null);
            tap(text(details, R.string.next));
            int message = details.getResources().getIdentifier(step[4], "string", details.getPackageName());
            assertEquals(step[4], details.getString(message), ShadowToast.getTextOfLatestToast());
        }
    }

    private static void fill(RegisterPasswordActivity details, String password, String confirm, String name) {
        ((EditText) details.findViewById(R.id.et_password)).setText(password);
        ((EditText) details.findViewById(R.id.et_confirm_password)).setText(confirm);
        ((EditText) details.findViewById(R.id.et_name)).setText(name);
    }

    private static void pickNation(RegisterPasswordActivity details, String name) throws Exception {
        tap(details.findViewById(R.id.tv_nationality));
        Intent pick = shadowOf(details).getNextStartedActivity();
        CheckNationActivity nation = Robolectric.buildActivity(CheckNationActivity.class, pick).setup().get();
        ListView list = nation.findViewById(R.id.lv_city);
        AppSteps.until(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((NationalityBean) list.getAdapter().getItem(i)).getN())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(details).receiveResult(pick, shadowOf(nation).getResultCode(), shadowOf(nation).getResultIntent());
        assertEquals(name, ((TextView) details.findViewById(R.id.tv_nationality)).getText().toString());
    }

    private static void typeCode(Activity screen, String code) {
        IdentifyingCodeView boxes = screen.findViewById(R.id.ppe_pwd);
        EditText digits = (EditText) boxes.getChildAt(1);
        for (char c : code.toCharArray()) {
            digits.append(String.valueOf(c));
        }
    }

    private static String newNumber() {
        return String.valueOf(13700000000L + System.nanoTime() / 1000 % 100000000L);
    }

    private static String lastCode(String who) throws Exception {
        return new JSONObject(AppSteps.server("/test/last_code?phone=" + who, null)).getString("data");
    }

    /** Where the register page's form sends the browser: the server's redirect. */
    private static String redirectOf(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return new URL(new URL(SERVER), c.getHeaderField("Location")).toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a view as a user does: the nearest view holding it that answers clicks. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppSteps.idle(10);
    }

    private static View text(Activity screen, int text) {
        View found = find(screen.getWindow().getDecorView(), screen.getString(text));
        if (found == null) {
            throw new AssertionError("no view shows " + screen.getString(text));
        }
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private static android.content.SharedPreferences config() {
        return app().getSharedPreferences("GalriRoTaxi_Config", Context.MODE_PRIVATE);
    }
}
