/*
 * Checks the guard cases that the home screen's actions depend on, each test in its own
 * Robolectric run. The tests cover a phone with no location fix, signed-out menu rows that must
 * route to login, ticket templates that lack the member mark, and a city picker opened after the
 * stored city config has been removed. Each test reuses the home, openMenu and start helpers from
 * MainScreenTest and the AppSteps helpers for building screens, tapping menu rows and polling
 * until a condition holds.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.config;
import static com.galriro.maitexi.AppSteps.next;
import static com.galriro.maitexi.AppSteps.started;
import static com.galriro.maitexi.AppSteps.tapRow;
import static com.galriro.maitexi.AppSteps.text;
import static com.galriro.maitexi.activity.MainScreenTest.home;
import static com.galriro.maitexi.activity.MainScreenTest.openMenu;
import static com.galriro.maitexi.activity.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks the home screen's jobs rest on: no fix, the ticket template, the login gate, no city config. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenChecksTest {

    @Test
    public void withoutAFixTheHomeScreenSaysItCannotLocate() {
        // Both location permissions are granted, but no fix is ever supplied through
        // AppSteps.locate, so the screen's location request never gets an answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moving the clock 31000 ms takes it past the screen's wait for a fix. After that, the
        // toast is the only sign of the failure, and the pickup field stays empty.
        AppSteps.later(31000);
        assertEquals(main.getString(R.string.toast_get_location), ShadowToast.getTextOfLatestToast());
        assertEquals("", start(main, R.id.reserve_lay));
    }

    @Test
    public void signedOutTheMemberItemsOpenLoginAndTheOthersTheirScreens() throws Exception {
        MainActivity main = home();
        openMenu(main);
        assertEquals(main.getString(R.string.home_slide_phone), text(main, R.id.tv_my_center_my_phone));
        // Each of these six rows needs a signed-in member. Because AppSteps.started takes the
        // intent it checks off the queue, each pass of the loop sees only the intent its own tap
        // produced.
        int[] gated = {R.string.home_slide_my_trip, R.string.menu_payment, R.string.home_slide_message, R.string.menu_profile,
                R.string.menu_air, R.string.menu_train};
        for (int item : gated) {
            tapRow(main, item);
            started(main, LoginActivity.class);
        }
        ((android.view.View) main.findViewById(R.id.tv_my_center_my_phone).getParent()).performClick();
        started(main, LoginActivity.class);
        // The config row is not gated, so it opens its own screen even when no one is signed in.
        tapRow(main, R.string.activity_config);
        started(main, ConfigActivity.class);
    }

    @Test
    public void aTicketTemplateWithoutTheMemberMarkIsNotOpened() throws Exception {
        AppSteps.signIn(AppSteps.register("Template Tester"));
        MainActivity main = home();
        // The air template is set to a page address that lacks the member mark, and the train
        // template is emptied. Tapping either row must then show open_no and start nothing.
        AppSteps.settings().edit()
                .putString("AT", System.getProperty("maitexi.server") + "/html/tickets.html?type=air").putString("TT", "").commit();
        openMenu(main);
        tapRow(main, R.string.menu_air);
        assertEquals(main.getString(R.string.open_no), ShadowToast.getTextOfLatestToast());
        // The toast record is reset so the second assertion cannot pass on the toast the air row
        // left behind.
        ShadowToast.reset();
        tapRow(main, R.string.menu_train);
        assertEquals(main.getString(R.string.open_no), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutTheCityConfigThePickerReloadsItAndCloses() throws Exception {
        MainActivity main = home();
        // The stored city config is removed before the picker opens. The picker should then finish
        // itself, show toast_fail, and fetch the config again in the background until the key is
        // back.
        config().edit().remove("MCT_CONFIG_CITY").commit();
        main.findViewById(R.id.tv_home_city).performClick();
        CheckCityActivity cities = next(main, CheckCityActivity.class);
        // AppSteps.until polls because the picker's attempt to load cities ends asynchronously.
        AppSteps.until(cities::isFinishing);
        AppSteps.idle(50);
        assertEquals(main.getString(R.string.toast_fail), ShadowToast.getTextOfLatestToast());
        AppSteps.until(() -> config().contains("MCT_CONFIG_CITY"));
    }
}
