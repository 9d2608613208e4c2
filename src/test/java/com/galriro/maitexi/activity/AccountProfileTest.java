/*
 * Each test registers a fresh member through AppSteps, and openHub then signs in and opens
 * UserInfoActivity the way a user does, from MainActivity's side menu. openHub keeps the hub's
 * controller in mHub, and the helpers edit, open and shown all work on that hub. The edit screens,
 * the bind-phone and reset-password screens, and the avatar picker are driven from it. Each
 * outcome is checked twice: on screen, and on the back-end replacement through memberDetails or a
 * direct sign-in whose code field tells whether a password is accepted.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.app;
import static com.galriro.maitexi.AppSteps.lastCode;
import static com.galriro.maitexi.AppSteps.memberDetails;
import static com.galriro.maitexi.AppSteps.next;
import static com.galriro.maitexi.AppSteps.pictureCode;
import static com.galriro.maitexi.AppSteps.showing;
import static com.galriro.maitexi.AppSteps.signInByApi;
import static com.galriro.maitexi.AppSteps.started;
import static com.galriro.maitexi.AppSteps.tap;
import static com.galriro.maitexi.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The profile hub (UserInfoActivity, from the side menu) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    /**
     * This is kept as a controller rather than an activity so that edit and the bind test can
     * pause and resume the hub. openHub sets it, and every test calls openHub before using it.
     */
    private ActivityController<UserInfoActivity> mHub;

    @Test
    public void editNameEmailWhatsAppAndFacebookFromTheHub() throws Exception {
        // register returns the phone number, which serves both as the sign-in name (with 86) and
        // to make a unique e-mail address.
        String number = AppSteps.register("Pat Profile");
        JSONObject session = signInByApi(number);
        // This sets the e-mail, gender and nationality on the server with the API session's id and
        // token. The memberDetails checks after the rename can then show that renaming kept the
        // other fields rather than clearing them.
        AppSteps.server("/api/v_2_0_0/member/update", new JSONObject().put("member_id", session.getString("id"))
                .put("token", session.getString("token")).put("fullname", "Pat Profile").put("email", "pat" + number + "@example.com")
                .put("gender", "2").put("nationality", "Japan").toString());
        openHub(number);
        // The hub shows the number under the +86 area it was registered with, the same 86 the
        // direct sign-ins here put before the number.
        assertEquals("+86" + number, shown(R.id.tv_phone));
        assertEquals("Pat Profile", shown(R.id.tv_name));
        // the sign-in stored no e-mail: the hub loads it from the server
        AppSteps.until(() -> ("pat" + number + "@example.com").equals(shown(R.id.tv_email)));

        edit(R.id.tv_name, "Pat Renamed");
        assertEquals("Pat Renamed", shown(R.id.tv_name));
        // Reading the member back from the server proves the name change went through the API, not
        // only onto the screen.
        JSONObject details = memberDetails();
        assertEquals("Pat Renamed", details.getString("fullname"));
        assertEquals("pat" + number + "@example.com", details.getString("email"));
        assertEquals("Japan", details.getString("nationality"));

        edit(R.id.tv_email, "pat" + number + "@example.org");
        assertEquals("pat" + number + "@example.org", shown(R.id.tv_email));
        assertEquals("pat" + number + "@example.org", memberDetails().getString("email"));
        // WhatsApp and Facebook are checked only on the hub's rows, not on the server.
        edit(R.id.tv_whats_app, "85291234567");
        assertEquals("85291234567", shown(R.id.tv_whats_app));
        edit(R.id.tv_face_book, "pat.profile");
        assertEquals("pat.profile", shown(R.id.tv_face_book));
    }

    @Test
    public void bindAnotherPhoneByPictureAndSmsCode() throws Exception {
        openHub(AppSteps.register("Bo Bind"));
        tap(mHub.get().findViewById(R.id.tv_phone));
        BoundsPhoneActivity bind = next(mHub.get(), BoundsPhoneActivity.class);
        // The area picker is never built. Its start intent is answered with a result carrying
        // areaCode 852 and areaName, as if a row had been picked.
        tap(bind.findViewById(R.id.tv_area_name));
        Intent pick = shadowOf(bind).getNextStartedActivity();
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("areaCode", "852").putExtra("areaName", "Hong Kong"));
        // This gives an eight-digit number from 51000000 to 59999999 that changes between runs.
        // For example, nanoTime 123456789000 is 123456789 µs, mod 9000000 gives 6456789, and the
        // number is 57456789.
        String number = String.valueOf(51000000 + System.nanoTime() / 1000 % 9000000);
        bindPhone(bind, "852", number);

        // After binding, the stored user reports the mobile as checked ("1"). The name-step test
        // in the register tests sees "0" before a bind.
        assertEquals("1", app().getUserView().getIsMobileChecked());
        // Pausing and resuming takes the hub through the same lifecycle as returning from the bind
        // screen, before its phone row is read.
        mHub.pause().resume();
        assertEquals("+852" + number, shown(R.id.tv_phone));

        // binding again keeps the bound phone's area, as the screen shows it
        tap(mHub.get().findViewById(R.id.tv_phone));
        BoundsPhoneActivity again = next(mHub.get(), BoundsPhoneActivity.class);
        assertEquals("+852", text(again, R.id.tv_area));
        // The second bind uses the number plus one, so it binds a different number under the same
        // area.
        bindPhone(again, "852", String.valueOf(Long.parseLong(number) + 1));
        mHub.pause().resume();
        assertEquals("+852" + (Long.parseLong(number) + 1), shown(R.id.tv_phone));
    }

    /** Types the number and the picture code, asks for the SMS code, types it and binds. */
    private static void bindPhone(BoundsPhoneActivity bind, String area, String number) throws Exception {
        ((EditText) bind.findViewById(R.id.et_phone)).setText(number);
        ((EditText) bind.findViewById(R.id.et_img_code)).setText(pictureCode(bind));
        // Clearing toasts means the wait below can only match the success toast from this send,
        // not one left by an earlier step.
        ShadowToast.reset();
        bind.findViewById(R.id.btn_verification).performClick();
        // lastCode then finds the SMS code by the area and number joined with no separator, e.g.
        // phone=85251234567.
        AppSteps.until(() -> bind.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_code)).setText(lastCode("phone=" + area + number));
        tap(showing(bind, R.string.bind));
        // The bind counts as done when the screen closes; the test checks nothing else on this
        // screen.
        AppSteps.until(bind::isFinishing);
    }

    @Test
    public void changeThePasswordThenSignInAgain() throws Exception {
        // secret1 is the password each registered member starts with, as the sign-ins in these
        // tests show.
        String number = openHub(AppSteps.register("Cy Change"));
        tap(showing(mHub.get(), R.string.reset_password));
        ResetPasswordActivity reset = next(mHub.get(), ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) reset.findViewById(R.id.et_new_password)).setText("changed7");
        ((EditText) reset.findViewById(R.id.et_confirm_new_password)).setText("changed7");
        tap(showing(reset, R.string.submit_button));
        AppSteps.until(reset::isFinishing);
        // The password change ends the session: both the reset screen and the hub finish,
        // LoginActivity starts from the reset screen, and the stored member cid is emptied.
        assertTrue(mHub.get().isFinishing());
        started(reset, LoginActivity.class);
        assertEquals("", app().getUserView().getMemberCid());
        // Code 1 from a direct sign-in means the new password is accepted. The delete test gets 0
        // for the old one once the account is gone.
        assertEquals(1, new JSONObject(AppSteps.server("/api/v_2_0_0/member/signin",
                "{\"username\":\"86" + number + "\",\"password\":\"changed7\"}")).getInt("code"));
    }

    @Test
    public void aNewAvatarIsUploadedAndShownInTheSideMenu() throws Exception {
        openHub(AppSteps.register("Av Atar"));
        Uri picture = Uri.parse("content://media/external/images/1");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registering the stream on the resolver's shadow makes the app read a real 8x8 red PNG
        // when it opens this content URI.
        shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));

        tap(mHub.get().findViewById(R.id.img_avatar));
        // Tapping the avatar sends ACTION_GET_CONTENT. The result is fed back by hand with the
        // URI, as a picker would return it.
        Intent choose = shadowOf(mHub.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        shadowOf(mHub.get()).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(picture));
        // The test takes an avatar URL containing /face/ as the sign that the upload finished and
        // the new URL was stored.
        AppSteps.until(() -> app().getUserView().getAvatarUrl().contains("/face/"));

        // A new MainActivity draws the side menu from the stored user. getCreatedFromResId tells
        // whether its bitmap came from the default R.mipmap.avatar resource or from the uploaded
        // picture.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSlidingMenu().showMenu();
        AppSteps.idle(50);
        ImageView avatar = main.findViewById(R.id.iv_my_center_img);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.mipmap.avatar, shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void deleteTheAccountSignsOut() throws Exception {
        String number = openHub(AppSteps.register("Del Ete"));
        tap(showing(mHub.get(), R.string.delete_account));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion answers asynchronously, so the test waits for any started activity before
        // checking that it is LoginActivity.
        AppSteps.until(() -> shadowOf(mHub.get()).peekNextStartedActivity() != null);
        started(mHub.get(), LoginActivity.class);
        assertTrue(mHub.get().isFinishing());
        assertEquals("", app().getUserView().getMemberCid());
        // Code 0 for the old, still-correct password shows the account is gone on the server, not
        // just signed out.
        assertEquals(0, new JSONObject(AppSteps.server("/api/v_2_0_0/member/signin",
                "{\"username\":\"86" + number + "\",\"password\":\"secret1\"}")).getInt("code"));
    }

    @Test
    public void nameMustHaveLettersAndEmailItsForm() throws Exception {
        openHub(AppSteps.register("Ch Eck"));
        EditUserInfoActivity name = open(R.id.tv_name);
        View ok = okAction(name);
        // OK starts disabled while the field holds the current name. After setText it is enabled
        // and clicked, and the checks run in order: empty gives toast_input_name, and digits only
        // ("2024") give toast_name_fail.
        assertFalse(ok.isEnabled());
        ((EditText) name.findViewById(R.id.et_user_name)).setText("");
        ok.performClick();
        assertEquals(name.getString(R.string.toast_input_name), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.et_user_name)).setText("2024");
        ok.performClick();
        assertEquals(name.getString(R.string.toast_name_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        // The e-mail screen reuses the same et_user_name field and rejects text without an address
        // form. In both cases the screen stays open.
        EditUserInfoActivity email = open(R.id.tv_email);
        ((EditText) email.findViewById(R.id.et_user_name)).setText("not-an-address");
        okAction(email).performClick();
        assertEquals(email.getString(R.string.toast_email_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
    }

    @Test
    public void newPasswordMustHave6To15CharactersAndBeConfirmed() throws Exception {
        openHub(AppSteps.register("Pw Check"));
        tap(showing(mHub.get(), R.string.reset_password));
        ResetPasswordActivity reset = next(mHub.get(), ResetPasswordActivity.class);
        // Each row holds the current password, new, confirm and the expected toast's resource
        // name. Five and sixteen characters both fail, which brackets the accepted 6 to 15. The
        // last row fails only on confirmation.
        String[][] steps = {
                {"secret1", "", "", "toast_input_password"},
                {"secret1", "12345", "12345", "toast_password_fail"},
                {"secret1", "1234567890123456", "1234567890123456", "toast_password_fail"},
                {"secret1", "changed7", "changed8", "toast_confirm_password"},
        };
        for (String[] step : steps) {
            ((EditText) reset.findViewById(R.id.et_password)).setText(step[0]);
            ((EditText) reset.findViewById(R.id.et_new_password)).setText(step[1]);
            ((EditText) reset.findViewById(R.id.et_confirm_new_password)).setText(step[2]);
            tap(showing(reset, R.string.submit_button));
            // getIdentifier turns the resource name into its id. The new-password text is passed
            // as the assertion message, so a failure names its row.
            int message = reset.getResources().getIdentifier(step[3], "string", reset.getPackageName());
            assertEquals(step[1], reset.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(reset.isFinishing());
    }

    /** The member signed in, on the hub opened from the side menu; returns the number. */
    private String openHub(String number) throws Exception {
        // started returns the intent MainActivity sent. The hub is built from that intent, so it
        // gets whatever extras the app passes.
        AppSteps.signIn(number);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSlidingMenu().showMenu();
        tap(showing(main, R.string.menu_profile));
        mHub = Robolectric.buildActivity(UserInfoActivity.class, started(main, UserInfoActivity.class)).setup();
        return number;
    }

    /**
     * Tapping a row starts EditUserInfoActivity. next builds it from the started intent, which
     * removes that intent from the hub's queue.
     */
    private EditUserInfoActivity open(int row) {
        tap(mHub.get().findViewById(row));
        return next(mHub.get(), EditUserInfoActivity.class);
    }

    /** Opens the row's edit screen, types the value, taps OK and comes back to the hub. */
    private void edit(int row, String value) throws Exception {
        // Each edit waits for the edit screen to close, which confirms the save. It then pauses
        // and resumes the hub, as returning from the edit screen would, before rows are read.
        EditUserInfoActivity edit = open(row);
        ((EditText) edit.findViewById(R.id.et_user_name)).setText(value);
        okAction(edit).performClick();
        AppSteps.until(edit::isFinishing);
        mHub.pause().resume();
    }

    private String shown(int id) {
        return text(mHub.get(), id);
    }

    /**
     * The OK action is found by its dialog_ok text, not by an id.
     */
    private static View okAction(Activity edit) {
        return showing(edit, R.string.dialog_ok);
    }
}
