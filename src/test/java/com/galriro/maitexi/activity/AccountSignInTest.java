/*
 * Robolectric tests that drive the sign-in screens against the server that AppSteps registers
 * members on, then check toasts, whether a screen finishes, the stored user data and the menu on a
 * fresh MainActivity. A call to the area picker follows the same steps each time. The click starts
 * CheckAreaActivity. The test builds that activity from the captured intent and picks a row with
 * pickArea. It then hands the picker's result back to the calling screen with receiveResult,
 * because activities built one by one are not linked by Robolectric. Three private helpers hold
 * the shared steps: finding the e-mail tab's view, filling and submitting a tab, and choosing an
 * area row. signIn wraps a whole attempt on the phone tab and reports whether it succeeded.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.app;
import static com.galriro.maitexi.AppSteps.config;
import static com.galriro.maitexi.AppSteps.emailMember;
import static com.galriro.maitexi.AppSteps.lastCode;
import static com.galriro.maitexi.AppSteps.next;
import static com.galriro.maitexi.AppSteps.pictureCode;
import static com.galriro.maitexi.AppSteps.showing;
import static com.galriro.maitexi.AppSteps.signInByApi;
import static com.galriro.maitexi.AppSteps.started;
import static com.galriro.maitexi.AppSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.PhoneAreaBean;
import com.galriro.maitexi.fragment.LoginEmailFragment;
import com.galriro.maitexi.util.PathUtil;
import com.galriro.maitexi.util.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;


/**
 * LoginActivity: signing in on the phone and e-mail tabs (area from CheckAreaActivity), the forgotten
 * password (ForgetPwdActivity, SetPasswordActivity); staying signed in on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    @Test
    public void signInByPhoneWithThePickedAreaThenTheMenuShowsThePhone() throws Exception {
        // register returns the number that the phone tab then takes as the user name.
        String number = AppSteps.register("Ann Phone");
        AppSteps.until(() -> config().contains("MCT_CONFIG_AREA"));
        // The preference is committed before the activity is built, because the +852 check below
        // reads the label as it stands right after setup.
        app().getSharedPreferences("UserView", Context.MODE_PRIVATE).edit().putString("area_code", "852").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_area)).getText().toString());

        // getNextStartedActivity removes the picker's intent from the queue, so the same Intent
        // object serves as the picker's launch intent and as the request that receiveResult
        // answers.
        login.findViewById(R.id.tv_area).performClick();
        Intent pick = shadowOf(login).getNextStartedActivity();
        CheckAreaActivity area = Robolectric.buildActivity(CheckAreaActivity.class, pick).setup().get();
        pickArea(area, "86");
        // Without this hand-back the label would keep +852. With it the label reads +86, and that
        // prefix is what the sign-in stores.
        shadowOf(login).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("+86", ((TextView) login.findViewById(R.id.tv_area)).getText().toString());

        // getRootView gives the window root, so lookups by id on it reach the phone tab's fields.
        typeAndLogIn(login.findViewById(R.id.input_layout).getRootView(), R.id.et_phone, number, "secret1");
        // Success has three signs: the screen finishes, it shows no toast_fail toast, and it
        // returns RESULT_OK. The stored phone is the picked prefix plus the typed number, for
        // example "+86" followed by the registered number.
        AppSteps.until(login::isFinishing);
        assertFalse(ShadowToast.showedToast(login.getString(R.string.toast_fail)));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("+86" + number, app().getUserView().getPhone());

        // A MainActivity built after the sign-in reads the stored member, so the menu line shows
        // the same prefixed phone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("+86" + number, ((TextView) main.findViewById(R.id.tv_my_center_my_phone)).getText().toString());
    }

    @Test
    public void phoneTabWantsTheAgreementAndShowsTheServersAnswerToAWrongPassword() throws Exception {
        String number = AppSteps.register("Ann Wrong");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View phoneTab = login.findViewById(R.id.input_layout).getRootView();
        ((EditText) login.findViewById(R.id.et_phone)).setText(number);
        // The agreement box is still unchecked here, so the click stops at the agreement hint and
        // sends nothing; the phone field stays on screen.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.hint_input_agree), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_phone).getVisibility());

        // typeAndLogIn ticks the box. A wrong password then brings back the server's own message
        // text as a toast, not a string resource.
        typeAndLogIn(phoneTab, R.id.et_phone, number, "wrong-one");
        AppSteps.until(() -> "The user name or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After the refusal the screen stays open and empties only the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_phone).getVisibility());
    }

    @Test
    public void areaPickerWithNoAreasStoredOffersExitOrRetryAndRetryLoadsThem() throws Exception {
        // Both config entries must exist first. Only the area list is then removed, so the picker
        // opens with no areas stored while the car list stays.
        AppSteps.until(() -> config().contains("MCT_CONFIG_AREA") && config().contains("MCT_CONFIG_CAR"));
        config().edit().remove("MCT_CONFIG_AREA").commit();
        CheckAreaActivity area = Robolectric.buildActivity(CheckAreaActivity.class).setup().get();
        // The failure dialog carries fail_tip as its message, an exit button on the negative slot
        // and a retry on the neutral slot.
        AppSteps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(area.getString(R.string.fail_tip), shadowOf(failed).getMessage().toString());
        assertEquals(area.getString(R.string.tuichu), failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Retry loads the areas again. pickArea can then find 852, and the result intent names it
        // Hong Kong.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        pickArea(area, "852");
        assertEquals("Hong Kong", shadowOf(area).getResultIntent().getStringExtra("areaName"));
    }

    @Test
    public void exitOnTheNoAreasDialogClosesTheApp() throws Exception {
        AppSteps.until(() -> config().contains("MCT_CONFIG_AREA") && config().contains("MCT_CONFIG_CAR"));
        config().edit().remove("MCT_CONFIG_AREA").commit();
        // MainActivity is built before the picker so the test can see that exit finishes it as
        // well as the picker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckAreaActivity area = Robolectric.buildActivity(CheckAreaActivity.class).setup().get();
        AppSteps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.idle(50);
        assertTrue(area.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signInByEmailThenTheMenuShowsTheEmail() throws Exception {
        // The member's password must be secret1, since the sign-in below expects to succeed with
        // it.
        String email = emailMember("Eve Mail");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogIn(emailTab(login), R.id.et_mail, email, "secret1");
        AppSteps.until(login::isFinishing);
        assertFalse(ShadowToast.showedToast(login.getString(R.string.toast_fail)));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // For an e-mail member, both the stored e-mail and the menu line (the same view that shows
        // a phone member's number) hold the typed address.
        assertEquals(email, app().getUserView().getEmail());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(email, ((TextView) main.findViewById(R.id.tv_my_center_my_phone)).getText().toString());
    }

    @Test
    public void aMemberWhosePhoneIsNotBoundIsSentToBindItFromEitherTab() throws Exception {
        // The nanoTime suffix gives a fresh address each run. For the number, nanoTime/1000 %
        // 100000000 lies in 0..99999999, so the result runs from 13400000000 to 13499999999, which
        // is 11 digits.
        String email = "unbound" + System.nanoTime() + "@example.com";
        String number = String.valueOf(13400000000L + System.nanoTime() / 1000 % 100000000L);
        // Registers straight through the API in three calls. It sends an e-mail code, confirms it
        // with the code lastCode returns for that e-mail, and saves the member with area 86, the
        // number and password secret1.
        AppSteps.server("/api/reg_send_email_code.asp", "email=" + email);
        AppSteps.server("/api/reg_comp_email_code.asp", "email=" + email + "&checkcode=" + lastCode("email=" + email));
        AppSteps.server("/api/reg_save.asp", "email=" + email + "&mobile_area=86&mobile=" + number + "&pwd=secret1&fullname=Una Bound");
        // The same member is tried on the phone tab first (false) and then the e-mail tab (true),
        // each on a newly built LoginActivity.
        for (boolean byEmail : new boolean[]{false, true}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            typeAndLogIn(byEmail ? emailTab(login) : login.findViewById(R.id.input_layout).getRootView(),
                    byEmail ? R.id.et_mail : R.id.et_phone, byEmail ? email : number, "secret1");
            AppSteps.until(login::isFinishing);
            // Instead of signing in, the screen closes into UserInfoActivity and shows the
            // must_bind_phone_number toast.
            started(login, UserInfoActivity.class);
            assertEquals(login.getString(R.string.must_bind_phone_number), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anUnreachableServerFailsTheSignInOnEitherTabAndClosesTheLoadingDialog() throws Exception {
        AppSteps.until(() -> config().contains("MCT_CONFIG_CAR"));
        // Binding port 0 takes a free port from the system. Closing it at once leaves a port
        // nothing listens on, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Url.getInstance().setBaseASPNETUrl("http://127.0.0.1:" + closed.getLocalPort());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (boolean byEmail : new boolean[]{false, true}) {
            // Cleared each round, so the e-mail round cannot pass on the toast_fail left by the
            // phone round.
            ShadowToast.reset();
            typeAndLogIn(byEmail ? emailTab(login) : login.findViewById(R.id.input_layout).getRootView(),
                    byEmail ? R.id.et_mail : R.id.et_phone, byEmail ? "eve@example.com" : "13700000009", "secret1");
            AppSteps.until(() -> login.getString(R.string.toast_fail).equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is the loading dialog shown for the request, and it must be
            // dismissed once the failure arrives.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aCarIconWithNoAddressIsSkippedAndTheNextIsSavedOnTheFirstSignInScreen() throws Exception {
        AppSteps.until(() -> config().contains("MCT_CONFIG_CAR"));
        // There are two car entries. Car 8 has an empty "i" address, and car 9 points at an image
        // under the server given by the maitexi.server system property.
        config().edit().putString("MCT_CONFIG_CAR", "[{\"c\":\"8\",\"i\":\"\"},{\"c\":\"9\",\"i\":\""
                + System.getProperty("maitexi.server") + "/img/car1.png\"}]").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The expected file name is "car" plus the entry's "c" value, so car 9 gives car9.png in
        // PathUtil's image folder.
        File icon = new File(PathUtil.getImagePath(login), "car9.png");
        AppSteps.until(icon::exists);
    }

    @Test
    public void emailTabChecksAgreementThenEmailThenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View tab = emailTab(login);
        // Each click shows only the first rule not yet met. The order is agreement, then e-mail,
        // then password, and the tab stays visible throughout.
        tab.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.hint_input_agree), ShadowToast.getTextOfLatestToast());
        ((CheckBox) tab.findViewById(R.id.cb_agree)).setChecked(true);
        tab.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.toast_input_email), ShadowToast.getTextOfLatestToast());
        ((EditText) tab.findViewById(R.id.et_mail)).setText("eve@example.com");
        tab.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.toast_input_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.et_mail).getVisibility());
    }

    @Test
    public void aValidMemberStaysSignedInAndATokenTheServerForgotSignsOut() throws Exception {
        String number = AppSteps.register("Sam Stay");
        AppSteps.signIn(number);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Once the pending answers are in, the absence of a dialog and a non-empty member id show
        // that the stored session was accepted.
        AppSteps.answered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(app().getUserView().getMemberCid().isEmpty());

        // A second sign-in for the same number goes through the API. After it the server no longer
        // knows the token this app holds.
        signInByApi(number);
        // Pausing and resuming makes MainActivity check the session again. This time the logout
        // dialog appears, and the member id and rc token are set to "".
        controller.pause().resume();
        AppSteps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog signedOut = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.logout_text), shadowOf(signedOut).getMessage().toString());
        assertEquals("", app().getUserView().getMemberCid());
        assertEquals("", app().getUserView().getRcToken());

        // The negative button on the logout dialog opens LoginActivity.
        signedOut.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.idle(50);
        started(main, LoginActivity.class);
    }

    @Test
    public void forgottenPasswordResetByPictureAndSmsCodeThenOnlyTheNewOneSignsIn() throws Exception {
        String number = AppSteps.register("Fay Forget");
        AppSteps.until(() -> config().contains("MCT_CONFIG_AREA"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

        // The area label on this screen opens the same picker, and its result is handed back as on
        // the sign-in screen.
        tap(forget.findViewById(R.id.tv_area_name));
        Intent pick = shadowOf(forget).getNextStartedActivity();
        CheckAreaActivity area = Robolectric.buildActivity(CheckAreaActivity.class, pick).setup().get();
        pickArea(area, "86");
        shadowOf(forget).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        ((EditText) forget.findViewById(R.id.et_phone)).setText(number);
        ((EditText) forget.findViewById(R.id.et_img_code)).setText(pictureCode(forget));
        // The code is requested only with area, phone and the picture code all filled in.
        forget.findViewById(R.id.btn_verification).performClick();
        AppSteps.until(() -> forget.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        AppSteps.later(1000);
        // The send button is still disabled a second after the send succeeded.
        assertFalse(forget.findViewById(R.id.btn_verification).isEnabled());

        ((EditText) forget.findViewById(R.id.et_code)).setText(lastCode("phone=86" + number));
        tap(showing(forget, R.string.next));
        AppSteps.until(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent setIntent = shadowOf(forget).getNextStartedActivity();
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setIntent).setup().get();
        ((EditText) set.findViewById(R.id.et_new_password)).setText("newpass9");
        ((EditText) set.findViewById(R.id.et_confirm_new_password)).setText("newpass9");
        tap(showing(set, R.string.submit_button));
        AppSteps.until(set::isFinishing);
        // Only the result code goes back, with null data. Receiving it makes the forget screen
        // finish as well.
        shadowOf(forget).receiveResult(setIntent, shadowOf(set).getResultCode(), null);
        assertTrue(forget.isFinishing());

        // The old password is now refused with the server's message, and only the new one signs
        // in.
        assertFalse(signIn(number, "secret1"));
        assertEquals("The user name or password is wrong.", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn(number, "newpass9"));
    }

    @Test
    public void forgottenPasswordCodeNeedsCountryPhoneAndPictureCodeAndNextNeedsTheSmsCode() {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        View send = forget.findViewById(R.id.btn_verification);
        // The send button checks in a fixed order: country, then phone, then picture code. Each
        // click reports the first one missing.
        send.performClick();
        assertEquals(forget.getString(R.string.toast_input_country), ShadowToast.getTextOfLatestToast());
        tap(forget.findViewById(R.id.tv_area_name));
        Intent pick = shadowOf(forget).getNextStartedActivity();
        // The picker's answer is faked with the areaCode and areaName extras that a real pick
        // returns.
        shadowOf(forget).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("areaCode", "86").putExtra("areaName", "China"));
        send.performClick();
        assertEquals(forget.getString(R.string.toast_input_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) forget.findViewById(R.id.et_phone)).setText("13700000003");
        // Reset so the assertion below sees only the toast from this click.
        ShadowToast.reset();
        send.performClick();
        assertEquals(forget.getString(R.string.toast_input_verification), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Next also needs the SMS code. Without it the screen shows the same toast and starts no
        // activity.
        tap(showing(forget, R.string.next));
        assertEquals(forget.getString(R.string.toast_input_verification), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    /**
     * Takes the view of the first attached LoginEmailFragment. This is needed because the e-mail
     * tab's fields share ids with the phone tab.
     */
    private static View emailTab(LoginActivity login) {
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginEmailFragment) {
                return f.getView();
            }
        }
        // Reached when no attached fragment is a LoginEmailFragment, which fails the test.
        throw new AssertionError("no e-mail tab");
    }

    /**
     * Fills the given user field and the password, ticks the agreement box and clicks login, all
     * on the given tab. The tab must contain et_password, cb_agree and login.
     */
    private static void typeAndLogIn(View tab, int userField, String user, String password) {
        ((EditText) tab.findViewById(userField)).setText(user);
        ((EditText) tab.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) tab.findViewById(R.id.cb_agree)).setChecked(true);
        tab.findViewById(R.id.login).performClick();
        AppSteps.later(1100);
    }

    /**
     * Clicks every row whose getIndex equals code. If no row matches, nothing is clicked and the
     * finishing check fails. If several match, each of them is clicked.
     */
    private static void pickArea(CheckAreaActivity area, String code) throws Exception {
        ListView list = area.findViewById(R.id.lv_city);
        // The adapter is set only once the areas are loaded, and before then the row loop would
        // have nothing to walk.
        AppSteps.until(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((PhoneAreaBean) list.getAdapter().getItem(i)).getIndex())) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(area.isFinishing());
    }

    /** Signs in on LoginActivity's phone tab; true when the screen closes signed in. */
    private static boolean signIn(String number, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reset first so that any earlier toast does not count as this attempt's answer.
        ShadowToast.reset();
        typeAndLogIn(login.findViewById(R.id.input_layout).getRootView(), R.id.et_phone, number, password);
        // Stops on either outcome: the screen finishing, which means success, or any toast, which
        // means a refusal.
        AppSteps.until(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return login.isFinishing();
    }
}
