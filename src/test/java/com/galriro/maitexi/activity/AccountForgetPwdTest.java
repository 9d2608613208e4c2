package com.galriro.maitexi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.PhoneAreaBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The forgotten password: ForgetPwdActivity (area, picture code, SMS code) and SetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountForgetPwdTest {

    @Test
    public void resetByPictureAndSmsCodeThenOnlyTheNewPasswordSignsIn() throws Exception {
        String number = AppSteps.register("Fay Forget");
        AppSteps.until(() -> config().contains("MCT_CONFIG_AREA"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

        tap(forget.findViewById(R.id.tv_area_name));
        Intent pick = shadowOf(forget).getNextStartedActivity();
        CheckAreaActivity area = Robolectric.buildActivity(CheckAreaActivity.class, pick).setup().get();
        ListView list = area.findViewById(R.id.lv_city);
        AppSteps.until(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("86".equals(((PhoneAreaBean) list.getAdapter().getItem(i)).getIndex())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(forget).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());

        ((EditText) forget.findViewById(R.id.et_phone)).setText(number);
        ((EditText) forget.findViewById(R.id.et_img_code)).setText(pictureCode(forget));
        forget.findViewById(R.id.btn_verification).performClick();
        AppSteps.until(() -> forget.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        AppSteps.later(1000);
        assertFalse(forget.findViewById(R.id.btn_verification).isEnabled());

        ((EditText) forget.findViewById(R.id.et_code)).setText(new JSONObject(
                AppSteps.server("/test/last_code?phone=86" + number, null)).getString("data"));
        tap(text(forget, R.string.next));
        AppSteps.until(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent setIntent = shadowOf(forget).getNextStartedActivity();
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setIntent).setup().get();
        ((EditText) set.findViewById(R.id.et_new_password)).setText("newpass9");
        ((EditText) set.findViewById(R.id.et_confirm_new_password)).setText("newpass9");
        tap(text(set, R.string.submit_button));
        AppSteps.until(set::isFinishing);
        shadowOf(forget).receiveResult(setIntent, shadowOf(set).getResultCode(), null);
        assertTrue(forget.isFinishing());

        assertFalse(signIn(number, "secret1"));
        assertEquals("The user name or password is wrong.", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn(number, "newpass9"));
    }

    @Test
    public void theCodeNeedsCountryPhoneAndPictureCodeAndNextNeedsTheSmsCode() {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        View send = forget.findViewById(R.id.btn_verification);
        send.performClick();
        assertEquals(forget.getString(R.string.toast_input_country), ShadowToast.getTextOfLatestToast());
        tap(forget.findViewById(R.id.tv_area_name));
        Intent pick = shadowOf(forget).getNextStartedActivity();
        shadowOf(forget).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("areaCode", "86").putExtra("areaName", "China"));
        send.performClick();
        assertEquals(forget.getString(R.string.toast_input_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) forget.findViewById(R.id.et_phone)).setText("13700000003");
        ShadowToast.reset();
        send.performClick();
        assertEquals(forget.getString(R.string.toast_input_verification), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        tap(text(forget, R.string.next));
        assertEquals(forget.getString(R.string.toast_input_verification), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    /** Signs in on LoginActivity's phone tab; true when the screen closes signed in. */
    private static boolean signIn(String number, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_phone)).setText(number);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        AppSteps.later(1100);
        AppSteps.until(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return login.isFinishing();
    }

    /** The text of the picture code the screen shows, as a user reads it once it is drawn. */
    private static String pictureCode(Activity screen) throws Exception {
        ImageView picture = screen.findViewById(R.id.img_code);
        AppSteps.until(() -> picture.getDrawable() != null);
        Field uuid = screen.getClass().getDeclaredField("uuid");
        uuid.setAccessible(true);
        return new JSONObject(AppSteps.server("/test/captcha?client=" + uuid.get(null), null)).getString("data");
    }

    /** Taps a view as a user does: the nearest view holding it that answers clicks. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private static android.content.SharedPreferences config() {
        return app().getSharedPreferences("GalriRoTaxi_Config", Context.MODE_PRIVATE);
    }
}
