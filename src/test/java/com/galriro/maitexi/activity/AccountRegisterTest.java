/*
 * The tests drive registration against the back-end replacement at SERVER. They cover the web
 * register page and its redirect into the native code and details screens, the e-mail and phone
 * sign-up screens, the invitation-code step, the name step and the forgot-password dialog. Where
 * the app would move to the next screen, the test takes the started intent and builds that
 * activity from it. Where a screen waits for a result, the test forwards the result by hand. Codes
 * sent by SMS or e-mail are read back with lastCode, and new accounts are checked by signing in
 * through the API.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.app;
import static com.galriro.maitexi.AppSteps.config;
import static com.galriro.maitexi.AppSteps.emailMember;
import static com.galriro.maitexi.AppSteps.lastCode;
import static com.galriro.maitexi.AppSteps.memberDetails;
import static com.galriro.maitexi.AppSteps.next;
import static com.galriro.maitexi.AppSteps.pictureCode;
import static com.galriro.maitexi.AppSteps.showing;
import static com.galriro.maitexi.AppSteps.signInByApi;
import static com.galriro.maitexi.AppSteps.started;
import static com.galriro.maitexi.AppSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.NationalityBean;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.util.ForgetPassword;
import com.galriro.maitexi.view.IdentifyingCodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registering: LoginActivity's Sign up, the register page, the SMS code, the details, the card screen;
 * and the account screens nothing in the app starts, each started as Android starts a registered screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    /**
     * This is the base URL of the back-end replacement, the same maitexi.server value the app
     * uses, so the page and redirect URLs can be compared with it and built from it.
     */
    private static final String SERVER = System.getProperty("maitexi.server");

    @Test
    public void registerThroughPageCodeAndDetailsThenSkipTheCard() throws Exception {
        // Waiting until the stored config holds MCT_CONFIG_NATION ensures the nationality list has
        // data to show before the details screen needs it.
        AppSteps.until(() -> config().contains("MCT_CONFIG_NATION"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(showing(login, R.string.activity_register));
        RegisterWebActivity web = next(login, RegisterWebActivity.class);
        WebView page = web.findViewById(R.id.web);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(SERVER + "/memberpage/register"));
        // A volume-up key must not close the register page; only this key is tested.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());

        String number = newNumber();
        // The test asks the server for the form's send URL itself without following redirects. It
        // then hands the resulting Location to the page's WebViewClient, as if the page had
        // navigated there. A return of true means the app took over the load and started the code
        // screen.
        String redirect = redirectOf("/memberpage/register/send?areacode=86&phone=" + number);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        RegisterPhoneCodeActivity codeScreen = next(web, RegisterPhoneCodeActivity.class);
        assertEquals("+86" + number, ((TextView) codeScreen.findViewById(R.id.tv_phone)).getText().toString());
        typeCode(codeScreen, lastCode("phone=86" + number));
        AppSteps.until(codeScreen::isFinishing);

        RegisterPasswordActivity details = next(codeScreen, RegisterPasswordActivity.class);
        fill(details, "secret2", "secret2", "Reg Ister");
        ((Spinner) details.findViewById(R.id.spinner)).setSelection(1);
        pickNation(details, "Japan");
        // Tapping the user-service text opens the terms in the screen's embedded web view.
        tap(showing(details, R.string.user_service));
        assertEquals(View.VISIBLE, details.findViewById(R.id.web).getVisibility());
        ((CheckBox) details.findViewById(R.id.cb_agree)).setChecked(true);
        tap(showing(details, R.string.next));
        AppSteps.until(() -> shadowOf(details).peekNextStartedActivity() != null);
        PayMethodActivity card = next(details, PayMethodActivity.class);
        // This confirms the details were accepted: no failure toast, the login screen finished,
        // and the stored user has the phone, the name and a non-empty rc token.
        assertFalse(ShadowToast.showedToast(details.getString(R.string.toast_fail)));
        assertTrue(login.isFinishing());
        assertEquals("+86" + number, app().getUserView().getPhone());
        assertEquals("Reg Ister", app().getUserView().getName());
        assertFalse(app().getUserView().getRcToken().isEmpty());
        JSONObject member = memberDetails();
        assertEquals("2", member.getString("gender"));
        assertEquals("Japan", member.getString("nationality"));

        tap(showing(card, R.string.skip));
        assertTrue(card.isFinishing());
    }

    @Test
    public void theCodeScreenClosesAfter120Seconds() {
        // The code screen expects a serializable Phone extra. Here it gets a fixed number and
        // never sends a code.
        Intent intent = new Intent(app(), RegisterPhoneCodeActivity.class).putExtra("phone", new Phone("86", "13700000001"));
        RegisterPhoneCodeActivity codeScreen = Robolectric.buildActivity(RegisterPhoneCodeActivity.class, intent).setup().get();
        // The screen is still open at 118 s and closed by 121 s, which brackets the 120-second
        // limit between the two calls to AppSteps.later.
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
        // Each row holds the password, the confirmation, the name, an agree flag (non-null means
        // checked) and the expected message's name. Each row fixes the previous failure, so the
        // next check is reached in order: empty password, 5 and 21 characters, mismatch, empty and
        // digit-only names, agreement, then nationality.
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
            tap(showing(details, R.string.next));
            // The message name is looked up as a string resource and also passed as the assertion
            // message, so a failure shows which check was expected.
            int message = details.getResources().getIdentifier(step[4], "string", details.getPackageName());
            assertEquals(step[4], details.getString(message), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loginOrRegisterLeadsToLoginOrToTheEmailSignUp() {
        LoginOrRegisterActivity choice = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        tap(showing(choice, R.string.activity_register));
        // Sign up starts RegisterActivity and leaves the choice open. Log in starts LoginActivity
        // and finishes it.
        started(choice, RegisterActivity.class);
        tap(showing(choice, R.string.activity_login));
        started(choice, LoginActivity.class);
        assertTrue(choice.isFinishing());
    }

    @Test
    public void emailSignUpWithTheMailedCode() throws Exception {
        // nanoTime makes the address new on each run, so the sign-up never meets an existing
        // account.
        String email = "legacy" + System.nanoTime() + "@example.com";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_mail)).setText(email);
        tap(showing(register, R.string.get_code));
        AppSteps.until(() -> register.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.et_code)).setText(lastCode("email=" + email));
        ((EditText) register.findViewById(R.id.et_password)).setText("secret3");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("secret3");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        tap(showing(register, R.string.activity_register));
        AppSteps.until(register::isFinishing);
        // The screen finishes with RESULT_OK, and a direct sign-in with the new password returns
        // code 1.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        assertEquals(1, new JSONObject(AppSteps.server("/api/v_2_0_0/member/signin",
                "{\"username\":\"" + email + "\",\"password\":\"secret3\"}")).getInt("code"));
    }

    @Test
    public void phoneSignUpSendsTheCodeAfterThePictureCodeAndOpensTheCodeScreen() throws Exception {
        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        // This gives an 11-digit number starting 136 that changes between runs: 13600000000 plus
        // the microsecond count mod 100000000.
        String number = String.valueOf(13600000000L + System.nanoTime() / 1000 % 100000000L);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(number);
        ((EditText) phone.findViewById(R.id.et_code)).setText(pictureCode(phone));
        tap(showing(phone, R.string.next));
        AppSteps.until(() -> shadowOf(phone).peekNextStartedActivity() != null);
        RegisterPhoneCodeActivity code = next(phone, RegisterPhoneCodeActivity.class);
        assertEquals("+86" + number, ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        // A non-empty code for phone=86 plus the number shows that the SMS code was requested
        // before the code screen opened.
        assertFalse(lastCode("phone=86" + number).isEmpty());
    }

    @Test
    public void emailStepThenInvitationCodeThenTheDetailsScreen() throws Exception {
        RegisterEmailActivity emailStep = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        String email = "invited" + System.nanoTime() + "@example.com";
        ((EditText) emailStep.findViewById(R.id.et_mail)).setText(email);
        tap(showing(emailStep, R.string.get_code));
        AppSteps.until(() -> emailStep.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        tap(showing(emailStep, R.string.next));
        // The intent is taken from the queue and RegisterContactActivity is built from it, so the
        // contact step gets the e-mail the first step passed.
        Intent next = shadowOf(emailStep).getNextStartedActivity();
        RegisterContactActivity contact = Robolectric.buildActivity(RegisterContactActivity.class, next).setup().get();

        ((EditText) contact.findViewById(R.id.et_contact)).setText("XX0000");
        tap(showing(contact, R.string.next));
        AppSteps.until(() -> "This invitation code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        String inviter = signInByApi(AppSteps.register("In Viter")).getString("id");
        ((EditText) contact.findViewById(R.id.et_contact)).setText(String.format("mt%04d", Integer.parseInt(inviter)));
        tap(showing(contact, R.string.next));
        AppSteps.until(() -> shadowOf(contact).peekNextStartedActivity() != null);
        next = shadowOf(contact).getNextStartedActivity();
        // The details intent carries both the e-mail from the first step and a Phone object.
        assertEquals(email, next.getStringExtra("email"));
        assertTrue(next.getSerializableExtra("phone") instanceof Phone);
        RegisterPasswordActivity details = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        assertFalse(details.isFinishing());
    }

    @Test
    public void nameStepSavesTheMemberSignsInAndAsksToBindThePhone() throws Exception {
        String email = "named" + System.nanoTime() + "@example.com";
        // The e-mail code is requested and submitted on the server directly, through the same two
        // calls the e-mail step makes. The name screen then starts after that exchange.
        AppSteps.server("/api/reg_send_email_code.asp", "email=" + email);
        AppSteps.server("/api/reg_comp_email_code.asp", "email=" + email + "&checkcode=" + lastCode("email=" + email));
        String number = String.valueOf(13500000000L + System.nanoTime() / 1000 % 100000000L);
        Intent intent = new Intent(app(), RegisterNameActivity.class).putExtra("email", email).putExtra("password", "secret4")
                .putExtra("phone", number).putExtra("areacode", "86").putExtra("areaname", "China");
        RegisterNameActivity name = Robolectric.buildActivity(RegisterNameActivity.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.et_confirm_password)).setText("Nam Ed");
        ((CheckBox) name.findViewById(R.id.cb_agree)).setChecked(true);
        // Registering signs the member in and opens the profile hub with the
        // must_bind_phone_number toast. The phone is stored but not yet checked ("0").
        tap(showing(name, R.string.activity_register));
        AppSteps.until(() -> shadowOf(name).peekNextStartedActivity() != null);
        started(name, UserInfoActivity.class);
        assertEquals(name.getString(R.string.must_bind_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(name.getString(R.string.toast_fail)));
        assertEquals("+86" + number, app().getUserView().getPhone());
        assertEquals("Nam Ed", app().getUserView().getName());
        assertEquals("0", app().getUserView().getIsMobileChecked());
    }

    @Test
    public void forgetPasswordDialogSendsTheResetLink() throws Exception {
        // emailMember returns the address of a member created for this test, so the reset link has
        // an account to go to.
        String email = emailMember("Fo Rgot");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new ForgetPassword(screen).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("nobody@example.com");
        dialog.findViewById(R.id.button).performClick();
        // An unknown address keeps the dialog open with the server's message. The registered
        // address below closes it and shows the success alert.
        AppSteps.until(() -> "No account uses this e-mail address.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.findViewById(R.id.button).performClick();
        AppSteps.until(() -> !dialog.isShowing());
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_forget_edit_success_msg), shadowOf(sent).getMessage().toString());
        // A code recorded for the address shows that the server produced the reset mail.
        assertFalse(lastCode("email=" + email).isEmpty());
    }

    private static void fill(RegisterPasswordActivity details, String password, String confirm, String name) {
        ((EditText) details.findViewById(R.id.et_password)).setText(password);
        ((EditText) details.findViewById(R.id.et_confirm_password)).setText(confirm);
        ((EditText) details.findViewById(R.id.et_name)).setText(name);
    }

    /**
     * The nation screen is built from the details screen's request. Once its list is loaded, every
     * row whose name matches is clicked. Its result code and intent are then handed back to the
     * details screen, which must show the chosen name.
     */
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

    /**
     * The digits are typed into the second child of the code view, one character at a time, so
     * each character reaches the screen as separate typing would.
     */
    private static void typeCode(Activity screen, String code) {
        IdentifyingCodeView boxes = screen.findViewById(R.id.ppe_pwd);
        EditText digits = (EditText) boxes.getChildAt(1);
        for (char c : code.toCharArray()) {
            digits.append(String.valueOf(c));
        }
    }

    /**
     * The number is 13700000000 plus the microsecond count mod 100000000: 123456789 µs gives
     * 13723456789.
     */
    private static String newNumber() {
        return String.valueOf(13700000000L + System.nanoTime() / 1000 % 100000000L);
    }

    /** Where the register page's form sends the browser: the server's redirect. */
    private static String redirectOf(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setInstanceFollowRedirects(false);
        // A 302 is required. The Location header is resolved against SERVER, so a relative
        // redirect becomes a full URL like the ones the page would load.
        assertEquals(302, c.getResponseCode());
        return new URL(new URL(SERVER), c.getHeaderField("Location")).toString();
    }
}
