package com.galriro.maitexi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galriro.maitexi.activity.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps the tests share: idling the app while its requests run, and the back-end replacement. */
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
     * A new member of the back-end replacement, registered through its sign-up page and API (the
     * code it issued read back from /test/last_code), with the password "secret1"; returns the
     * mobile number (area 86).
     */
    public static String register(String fullName) throws Exception {
        String number = String.valueOf(13900000000L + (System.nanoTime() / 1000 + sNext++) % 100000000L);
        server("/memberpage/register/send?areacode=86&phone=" + number, null);
        String code = new JSONObject(server("/test/last_code?phone=86" + number, null)).getString("data");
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

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
