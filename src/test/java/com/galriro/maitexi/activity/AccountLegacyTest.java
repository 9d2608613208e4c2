package com.galriro.maitexi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.fragment.LoginEmailFragment;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.util.ForgetPassword;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The account screens nothing in the app starts, each started as Android starts a registered screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountLegacyTest {

    @Test
    public void loginOrRegisterLeadsToLoginOrToTheEmailSignUp() {
        LoginOrRegisterActivity choice = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        tap(choice, R.string.activity_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        tap(choice, R.string.activity_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choice.isFinishing());
    }

    @Test
    public void emailSignUpWithTheMailedCodeThenSignInByEmail() throws Exception {
        String email = "legacy" + System.nanoTime() + "@example.com";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_mail)).setText(email);
        tap(register, R.string.get_code);
        AppSteps.until(() -> register.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.et_code)).setText(lastCode("email=" + email));
        ((EditText) register.findViewById(R.id.et_password)).setText("secret3");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("secret3");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        tap(register, R.string.activity_register);
        AppSteps.until(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View tab = null;
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            tab = f instanceof LoginEmailFragment ? f.getView() : tab;
        }
        ((EditText) tab.findViewById(R.id.et_mail)).setText(email);
        ((EditText) tab.findViewById(R.id.et_password)).setText("secret3");
        ((CheckBox) tab.findViewById(R.id.cb_agree)).setChecked(true);
        tab.findViewById(R.id.login).performClick();
        AppSteps.later(1100);
        AppSteps.until(login::isFinishing);
        assertEquals(email, app().getUserView().getEmail());
    }

    @Test
    public void phoneSignUpSendsTheCodeAfterThePictureCodeAndOpensTheCodeScreen() throws Exception {
        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        String number = String.valueOf(13600000000L + System.nanoTime() / 1000 % 100000000L);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(number);
        ((EditText) phone.findViewById(R.id.et_code)).setText(pictureCode(phone));
        tap(phone, R.string.next);
        AppSteps.until(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(RegisterPhoneCodeActivity.class.getName(), next.getComponent().getClassName());
        RegisterPhoneCodeActivity code = Robolectric.buildActivity(RegisterPhoneCodeActivity.class, next).setup().get();
        assertEquals("+86" + number, ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        assertFalse(lastCode("phone=86" + number).isEmpty());
    }

    @Test
    public void emailStepThenInvitationCodeThenTheDetailsScreen() throws Exception {
        RegisterEmailActivity emailStep = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        String email = "invited" + System.nanoTime() + "@example.com";
        ((EditText) emailStep.findViewById(R.id.et_mail)).setText(email);
        tap(emailStep, R.string.get_code);
        AppSteps.until(() -> emailStep.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        tap(emailStep, R.string.next);
        Intent next = shadowOf(emailStep).getNextStartedActivity();
        RegisterContactActivity contact = Robolectric.buildActivity(RegisterContactActivity.class, next).setup().get();

        ((EditText) contact.findViewById(R.id.et_contact)).setText("XX0000");
        tap(contact, R.string.next);
        AppSteps.until(() -> "This invitation code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        String inviter = new JSONObject(AppSteps.server("/api/v_2_0_0/member/signin", "{\"username\":\"86"
                + AppSteps.register("In Viter") + "\",\"password\":\"secret1\"}")).getJSONObject("data").getString("id");
        ((EditText) contact.findViewById(R.id.et_contact)).setText(String.format("mt%04d", Integer.parseInt(inviter)));
        tap(contact, R.string.next);
        AppSteps.until(() -> shadowOf(contact).peekNextStartedActivity() != null);
        next = shadowOf(contact).getNextStartedActivity();
        assertEquals(email, next.getStringExtra("email"));
        assertTrue(next.getSerializableExtra("phone") instanceof Phone);
        RegisterPasswordActivity details = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        assertFalse(details.isFinishing());
    }

    @Test
    public void nameStepSavesTheMemberSignsInAndAsksToBindThePhone() throws Exception {
        String email = "named" + System.nanoTime() + "@example.com";
        AppSteps.server("/api/reg_send_email_code.asp", "email=" + email);
        AppSteps.server("/api/reg_comp_email_code.asp", "email=" + email + "&checkcode=" + lastCode("email=" + email));
        String number = String.valueOf(13500000000L + System.nanoTime() / 1000 % 100000000L);
        Intent intent = new Intent(app(), RegisterNameActivity.class).putExtra("email", email).putExtra("password", "secret4")
                .putExtra("phone", number).putExtra("areacode", "86").putExtra("areaname", "China");
        RegisterNameActivity name = Robolectric.buildActivity(RegisterNameActivity.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.et_confirm_password)).setText("Nam Ed");
        ((CheckBox) name.findViewById(R.id.cb_agree)).setChecked(true);
        tap(name, R.string.activity_register);
        AppSteps.until(() -> shadowOf(name).peekNextStartedActivity() != null);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(name).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name.getString(R.string.must_bind_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals("+86" + number, app().getUserView().getPhone());
        assertEquals("Nam Ed", app().getUserView().getName());
        assertEquals("0", app().getUserView().getIsMobileChecked());
    }

    @Test
    public void forgetPasswordDialogSendsTheResetLink() throws Exception {
        String number = AppSteps.register("Fo Rgot");
        JSONObject user = new JSONObject(AppSteps.server("/api/v_2_0_0/member/signin",
                "{\"username\":\"86" + number + "\",\"password\":\"secret1\"}")).getJSONObject("data");
        String email = "f" + number + "@example.com";
        AppSteps.server("/api/v_2_0_0/member/update", new JSONObject().put("member_id", user.getString("id"))
                .put("token", user.getString("token")).put("fullname", "Fo Rgot").put("email", email).toString());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new ForgetPassword(screen).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("nobody@example.com");
        dialog.findViewById(R.id.button).performClick();
        AppSteps.until(() -> "No account uses this e-mail address.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.findViewById(R.id.button).performClick();
        AppSteps.until(() -> !dialog.isShowing());
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_forget_edit_success_msg), shadowOf(sent).getMessage().toString());
        assertFalse(lastCode("email=" + email).isEmpty());
    }

    private static String lastCode(String who) throws Exception {
        return new JSONObject(AppSteps.server("/test/last_code?" + who, null)).getString("data");
    }

    /** The text of the picture code the screen shows, as a user reads it once it is drawn. */
    private static String pictureCode(Activity screen) throws Exception {
        ImageView picture = screen.findViewById(R.id.img_code);
        AppSteps.until(() -> picture.getDrawable() != null);
        Field uuid = screen.getClass().getDeclaredField("uuid");
        uuid.setAccessible(true);
        return new JSONObject(AppSteps.server("/test/captcha?client=" + uuid.get(null), null)).getString("data");
    }

    /** Taps what a user sees as the text: the nearest view holding it that answers clicks. */
    private static void tap(Activity screen, int text) {
        View view = find(screen.getWindow().getDecorView(), screen.getString(text));
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + screen.getString(text));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppSteps.idle(10);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            for (View v = view; v instanceof View; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return view;
                }
            }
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
}
