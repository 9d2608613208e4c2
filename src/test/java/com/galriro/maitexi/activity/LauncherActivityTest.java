/*
 * Drives the launcher's first start under Robolectric. Setup grants coarse location, builds the
 * launcher and lets the looper idle, so the privacy dialog fragment is attached before either test
 * looks it up by its "PrivacyDialog" tag. Accepting the dialog should store the agreement value,
 * start the guide once the delayed step runs, and finish the launcher. Declining should show a
 * plain alert whose negative button also finishes the launcher.
 */
package com.galriro.maitexi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start job: the launcher, its privacy dialog, and the way on to the guide. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private LauncherActivity mLauncher;

    @Before
    public void firstStart() {
        // The permission is granted before the build, so the launcher already sees it as held
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        mLauncher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Without this idle, posted work such as showing the dialog fragment would not have run,
        // and the tag lookups in the tests would return null.
        AppSteps.idle(50);
    }

    @Test
    public void agreeingStoresTheFlagAndOpensTheGuide() {
        assertEquals("Ver 2.7.6.396", ((TextView) mLauncher.findViewById(R.id.tv_version)).getText().toString());
        DialogFragment privacy = (DialogFragment) mLauncher.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
        assertTrue(privacy.getDialog().isShowing());

        privacy.getDialog().findViewById(R.id.tv_ok).performClick();
        // The agreement is kept under the "privacy" key of the "LanguageSetting" preferences, and
        // "1024" is the exact value the test expects there.
        assertEquals("1024", mLauncher.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE).getString("privacy", ""));
        // Moving the clock 2000 ms lets the launcher's delayed step run. AppSteps.started then
        // checks that the next started intent targets WelcomeActivity.
        AppSteps.later(2000);
        AppSteps.started(mLauncher, WelcomeActivity.class);
        assertTrue(mLauncher.isFinishing());
    }

    @Test
    public void decliningOffersExitOrLookAgain() {
        DialogFragment privacy = (DialogFragment) mLauncher.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
        privacy.getDialog().findViewById(R.id.tv_no).performClick();
        AppSteps.idle(50);
        // The answer to declining is not a fragment, so it is read from the latest dialog
        // Robolectric recorded rather than through the fragment manager.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mLauncher.getString(R.string.no_agree_tip), shadowOf(choice).getMessage().toString());
        assertEquals(mLauncher.getString(R.string.exit_app), choice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The negative button carries the exit_app label checked just above; tapping it must
        // finish the launcher.
        choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.idle(50);
        assertTrue(mLauncher.isFinishing());
    }
}
