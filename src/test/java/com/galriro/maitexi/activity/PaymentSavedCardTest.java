/*
 * Drives the saved-card flow through the UI under Robolectric, with each test registering and
 * signing in a fresh member first. The first test goes from the side menu to PayMethodActivity,
 * binds a card in CreditCardActivity, comes back to the masked number and unbinds it. The second
 * exercises CreditCardActivity's field checks and year list, and the third skips the card screen
 * as after sign-up.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.byText;
import static com.galriro.maitexi.AppSteps.fillCard;
import static com.galriro.maitexi.AppSteps.idle;
import static com.galriro.maitexi.AppSteps.register;
import static com.galriro.maitexi.AppSteps.signIn;
import static com.galriro.maitexi.AppSteps.start;
import static com.galriro.maitexi.AppSteps.started;
import static com.galriro.maitexi.AppSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriro.maitexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The saved card: the side menu's payment row, PayMethodActivity and the card form that binds. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSavedCardTest {

    @Test
    public void sideMenuShowsBindsAndUnbindsTheCard() throws Exception {
        signIn(register("Card Keeper"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main, main.getString(R.string.menu_payment));
        // PayMethodActivity is built here from the intent main started, so the test keeps its
        // controller and can pause and resume it around the card form.
        ActivityController<PayMethodActivity> screen = Robolectric.buildActivity(PayMethodActivity.class,
                started(main, PayMethodActivity.class)).setup();
        PayMethodActivity method = screen.get();
        until(() -> method.findViewById(R.id.lay_unbound).getVisibility() == View.VISIBLE);

        method.findViewById(R.id.lay_unbound).performClick();
        // Pausing before the card form and resuming afterwards mirrors leaving this screen and
        // coming back; the bound layout is only awaited after the resume.
        screen.pause();
        CreditCardActivity card = start(CreditCardActivity.class, shadowOf(method).getNextStartedActivity());
        // The two numbers are spinner positions for month and year, not calendar values.
        fillCard(card, "4111111111111111", 5, 3, "321", "Ada", "Keeper");
        card.findViewById(R.id.btn_submit).performClick();
        until(card::isFinishing);
        assertEquals("Your card has been bound.", ShadowToast.getTextOfLatestToast());

        screen.resume();
        until(() -> method.findViewById(R.id.lay_bound).getVisibility() == View.VISIBLE);
        // Only the last four digits of the bound number stay readable.
        assertEquals("**** **** **** 1111", ((TextView) method.findViewById(R.id.car_num)).getText().toString());
        assertEquals(View.GONE, method.findViewById(R.id.lay_unbound).getVisibility());

        method.findViewById(R.id.btn_unbind).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(method.getString(R.string.unbind_tip), shadowOf(ask).getMessage().toString());
        // The negative button is the one that removes the card; afterwards the unbound row returns
        // and the unbind button is hidden.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> method.findViewById(R.id.lay_unbound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, method.findViewById(R.id.btn_unbind).getVisibility());
        assertEquals("Your card has been removed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardFormChecksItsFieldsAndOffersYearsFromThisOne() throws Exception {
        signIn(register("Card Checker"));
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class).setup().get();
        Spinner years = card.findViewById(R.id.year);
        // Position 1 holds the current two-digit year and the last position that year plus 30: in
        // 2031, yy is 31, so the items run from "31" to "61". Position 0 is not checked.
        int yy = Calendar.getInstance().get(Calendar.YEAR) % 100;
        assertEquals(String.valueOf(yy), years.getItemAtPosition(1));
        assertEquals(String.valueOf(yy + 30), years.getItemAtPosition(years.getCount() - 1));

        // Each row breaks one field and names the toast it expects: number, month, year, CVV,
        // first name, last name, message. A month position of 0 counts as no expiry. The toasts
        // are read right after the click, so these checks answer during it.
        String[][] tries = {{"", "5", "3", "321", "Ada", "Lee", card.getString(R.string.toast_credit_num)},
                {"4111111111111111", "0", "3", "321", "Ada", "Lee", card.getString(R.string.toast_credit_expire)},
                {"4111111111111111", "5", "3", "", "Ada", "Lee", card.getString(R.string.toast_credit_cvv)},
                {"4111111111111111", "5", "3", "321", "Ada", "", card.getString(R.string.toast_redit_name)}};
        for (String[] t : tries) {
            fillCard(card, t[0], Integer.parseInt(t[1]), Integer.parseInt(t[2]), t[3], t[4], t[5]);
            card.findViewById(R.id.btn_submit).performClick();
            assertEquals(t[6], ShadowToast.getTextOfLatestToast());
        }
        // Differs from the accepted number only in its last digit and passes the local checks, so
        // its refusal is waited for and the form must stay open.
        fillCard(card, "4111111111111112", 5, 3, "321", "Ada", "Lee");
        card.findViewById(R.id.btn_submit).performClick();
        until(() -> "The card number is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());
    }

    @Test
    public void afterRegistrationTheCardMayBeSkipped() throws Exception {
        signIn(register("Card Skipper"));
        // Opened with from=register, as after sign-up, the screen shows the skip text, and tapping
        // it finishes the screen.
        Intent afterSignUp = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class).putExtra("from", "register");
        PayMethodActivity method = start(PayMethodActivity.class, afterSignUp);
        clickText(method, method.getString(R.string.skip));
        assertTrue(method.isFinishing());
    }

    /** Taps the control that shows the text (or the row that holds it), as a user does. */
    private static void clickText(Activity screen, String text) {
        View found = byText(screen.getWindow().getDecorView(), text);
        // The text often sits in a plain label inside a row, so parents are climbed until one
        // takes clicks; the assertion message is the text sought.
        while (found != null && !found.isClickable()) {
            found = (View) found.getParent();
        }
        assertTrue(text, found != null && found.performClick());
        idle(50);
    }
}
