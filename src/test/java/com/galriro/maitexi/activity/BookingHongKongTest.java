/*
 * Drives the Hong Kong transfer flow under Robolectric. The main screen's city label opens the
 * city picker, a hot-city tap opens the route list, and a route's Book button then leads either to
 * the Hong Kong confirm screen or, when signed out, to the sign-in screen. Both tests share routes
 * and book. Both read intents through BookingTest.started, which drops any request it passes over.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.text;
import static com.galriro.maitexi.activity.BookingTest.CIVIC_CENTER;
import static com.galriro.maitexi.activity.BookingTest.next;
import static com.galriro.maitexi.activity.BookingTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Hong Kong airport transfers at fixed fares, reached through the city picker. */
@RunWith(RobolectricTestRunner.class)
public class BookingHongKongTest {

    /** The transfer routes, from the main screen's city, Hong Kong among the hot cities. */
    private static ListView routes(MainActivity main) {
        main.findViewById(R.id.tv_home_city).performClick();
        CheckCityActivity cities = next(main, CheckCityActivity.class);
        AppSteps.later(100);
        ((GridView) cities.findViewById(R.id.id_gv_remen)).performItemClick(null, 15, 15);
        assertTrue(cities.isFinishing());
        HongKongActivity hongKong = next(cities, HongKongActivity.class);
        AppSteps.later(100);
        return (ListView) hongKong.findViewById(R.id.lv_route);
    }

    /** The Book button of the route at that index. */
    private static View book(ListView routes, int route) {
        // getChildAt counts only the rows on screen, so the adapter position (headers plus route)
        // is shifted back by the first visible one: with one header, route 1 and no scrolling,
        // this is child 2.
        return routes.getChildAt(routes.getHeaderViewsCount() + route - routes.getFirstVisiblePosition()).findViewById(R.id.book);
    }

    @Test
    public void bookAnAirportTransferToTheIsland() throws Exception {
        ListView routes = routes(BookingTest.signedInMain(CIVIC_CENTER));
        // Before 06:00 local time the test books the second route and expects 220.00; at any other
        // hour it books the first and expects 200.00.
        boolean midnight = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6;
        book(routes, midnight ? 1 : 0).performClick();
        Intent[] order = {null};
        // A one-element array lets the polled lambda hand the found intent out.
        AppSteps.until(() -> (order[0] = started((Activity) routes.getContext(), ConfirmOrderHKActivity.class)) != null);
        ConfirmOrderHKActivity pay = Robolectric.buildActivity(ConfirmOrderHKActivity.class, order[0]).setup().get();
        assertEquals(midnight ? "220.00" : "200.00", text(pay, R.id.tv_price));
        assertEquals("Hong Kong International Airport", text(pay, R.id.tv_start_address));
        assertEquals("Hong Kong Island Hotels", text(pay, R.id.tv_end_address));
    }

    @Test
    public void rowsTapWithoutHarmAndBookingSignedOutOpensTheSignIn() throws Exception {
        ListView routes = routes(AppSteps.mainScreen(CIVIC_CENTER));
        // The position includes the header offset; the tap on row 5 must not crash or start
        // anything that breaks the Book tap that follows.
        routes.performItemClick(null, routes.getHeaderViewsCount() + 5, 5);
        book(routes, 0).performClick();
        assertNotNull(started((Activity) routes.getContext(), LoginActivity.class));
    }
}
