/*
 * Tests of ConfirmCallCarActivity and the screens it opens. The screen is reached either through
 * BookingTest's picker helpers or, once, built directly with Begin, End and type extras. Failure
 * cases point the shared Url instance at OFFLINE, or at a start outside the served cities, and
 * check that the screen closes or its dialogs are dismissed. Tests that leave the screen's threads
 * waiting let them end through BookingTest.running before finishing.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.alert;
import static com.galriro.maitexi.AppSteps.scroll;
import static com.galriro.maitexi.AppSteps.text;
import static com.galriro.maitexi.AppSteps.toast;
import static com.galriro.maitexi.activity.BookingTest.CIVIC_CENTER;
import static com.galriro.maitexi.activity.BookingTest.book;
import static com.galriro.maitexi.activity.BookingTest.confirm;
import static com.galriro.maitexi.activity.BookingTest.next;
import static com.galriro.maitexi.activity.BookingTest.order;
import static com.galriro.maitexi.activity.BookingTest.pickTime;
import static com.galriro.maitexi.activity.BookingTest.signedInMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.maptool.JRouteSearch;
import com.galriro.maitexi.util.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The confirm screen: route, car types and their quotes, passengers, contact, and placing the order. */
@RunWith(RobolectricTestRunner.class)
public class BookingConfirmTest {
    /** A port nothing listens on: the server cannot be reached, as with no network. */
    private static final String OFFLINE = "http://127.0.0.1:1";

    /** A ride now from Window of the World to Coastal City, on the confirm screen. */
    private static ConfirmCallCarActivity rideNow(MainActivity main, String destination) throws Exception {
        // The now tab is chosen first, so the ride is for now and not reserved.
        main.findViewById(R.id.now).performClick();
        BookingTest.pickInto(main, R.id.reserve_form_la, "Window", "Window of the World");
        return confirm(main, R.id.reserve_arrive_la, destination, destination);
    }

    /** Clicks the view under root that shows the text (a title bar action). */
    private static boolean click(View root, String label) {
        // The search is depth first, and the first TextView whose text matches gets clicked.
        // performClick returns false when no listener ran, and the search then goes on with the
        // next sibling.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chooseACarTypeAndPassengersThenBook() throws Exception {
        ConfirmCallCarActivity confirm = rideNow(signedInMain(CIVIC_CENTER), "Coastal City");
        RecyclerView cars = (RecyclerView) confirm.findViewById(R.id.recycler_car_type);
        // The route gets four car types. The first price shown is kept so a later change can be
        // detected.
        assertEquals(4, cars.getAdapter().getItemCount());
        String economy = text(confirm, R.id.tv_price);

        // RecyclerView makes holders only for laid-out positions, so position 2 is scrolled into
        // view before its holder is fetched.
        cars.scrollToPosition(2);
        AppSteps.later(100);
        cars.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The wait ends only when the price is numeric again and differs from the first one, that
        // is, once the new quote has arrived.
        AppSteps.until(() -> text(confirm, R.id.tv_price).matches("[0-9.]+") && !economy.equals(text(confirm, R.id.tv_price)));
        assertTrue(text(confirm, R.id.tv_price_discount).matches("\\$[0-9.]+"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_desc).getVisibility());

        confirm.findViewById(R.id.tv_count).performClick();
        Dialog seats = ShadowDialog.getLatestDialog();
        // The chosen car seats at most 5, and the text reads 5 passengers after the picker is
        // scrolled.
        assertEquals(5, ((NumberPicker) seats.findViewById(R.id.np_count)).getMaxValue());
        scroll((NumberPicker) seats.findViewById(R.id.np_count), 4);
        seats.findViewById(R.id.tv_confirm).performClick();
        assertEquals("5 passenger(s)", text(confirm, R.id.tv_count));

        // Position 2 is the Business type, as the booked order shows.
        assertEquals("Business", text(book(confirm), R.id.tv_car_type));
    }

    @Test
    public void passengersAboveTheSeatsOfTheCarChosenWithTheArrowsAreAskedAgain() throws Exception {
        ConfirmCallCarActivity confirm = rideNow(signedInMain(CIVIC_CENTER), "Coastal City");
        // Two presses of the down arrow move to another car type, whose picker accepts 6
        // passengers.
        confirm.findViewById(R.id.down_btn).performClick();
        confirm.findViewById(R.id.down_btn).performClick();
        AppSteps.until(() -> confirm.findViewById(R.id.book).isEnabled() && text(confirm, R.id.tv_price).matches("[0-9.]+"));
        confirm.findViewById(R.id.tv_count).performClick();
        scroll((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_count), 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("6 passenger(s)", text(confirm, R.id.tv_count));

        confirm.findViewById(R.id.up_btn).performClick();
        AppSteps.until(() -> confirm.findViewById(R.id.book).isEnabled() && text(confirm, R.id.tv_price).matches("[0-9.]+"));
        // Back on a type that seats 3, booking with 6 resets the count to 1 and reopens the seat
        // picker capped at 3, and no order screen starts.
        confirm.findViewById(R.id.book).performClick();
        assertEquals("1 passenger(s)", text(confirm, R.id.tv_count));
        Dialog seats = ShadowDialog.getLatestDialog();
        assertTrue(seats.isShowing());
        assertEquals(3, ((NumberPicker) seats.findViewById(R.id.np_count)).getMaxValue());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void anotherContactIsCheckedOnTheContactScreen() throws Exception {
        ConfirmCallCarActivity confirm = rideNow(signedInMain(CIVIC_CENTER), "Coastal City");
        confirm.findViewById(R.id.select_other_book).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        OtherBookActivity contact = Robolectric.buildActivity(OtherBookActivity.class, request.intent).setup().get();
        EditText name = (EditText) contact.findViewById(R.id.et_contact_name);
        EditText phone = (EditText) contact.findViewById(R.id.et_contact_phone);
        String ok = contact.getString(R.string.dialog_ok);

        name.setText("");
        // The check runs on the title bar's OK action. An empty name and a digits-only name are
        // each refused with their own toast before a valid contact closes the screen.
        click(contact.findViewById(R.id.title_bar), ok);
        assertEquals(contact.getString(R.string.toast_input_name), toast());
        name.setText("12345");
        click(contact.findViewById(R.id.title_bar), ok);
        assertEquals(contact.getString(R.string.toast_name_fail), toast());
        name.setText("Wang Fang");
        phone.setText("13800138000");
        click(contact.findViewById(R.id.title_bar), ok);
        assertTrue(contact.isFinishing());

        shadowOf(confirm).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        // The returned contact shows as name/phone and sets the passenger name.
        assertEquals("Wang Fang/13800138000", text(confirm, R.id.tv_other_book));
        assertEquals("Wang Fang", text(confirm, R.id.tv_name));
        book(confirm);
    }

    @Test
    public void signedOutBookingOpensTheSignIn() throws Exception {
        // mainScreen is used without a sign-in, so booking asks for LoginActivity, with request
        // code 4321.
        ConfirmCallCarActivity confirm = rideNow(AppSteps.mainScreen(CIVIC_CENTER), "Coastal City");
        confirm.findViewById(R.id.book).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(4321, request.requestCode);
    }

    @Test
    public void aCityWithoutServiceClosesTheScreen() throws Exception {
        // The main screen is placed at a spot outside the served cities, with a destination picked
        // nearby.
        MainActivity main = AppSteps.mainScreen(22.2935, 114.1694);
        main.findViewById(R.id.reserve_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        BookingTest.pick(end, "Peak", "Victoria Peak");
        ConfirmCallCarActivity confirm = next(end, ConfirmCallCarActivity.class);
        try {
            AppSteps.until(confirm::isFinishing);
            assertEquals(confirm.getString(R.string.toast_city_no_service), toast());
        } finally {
            // Its threads wait for a car type, which never comes: let them end, and what they ask for answer here.
            ReflectionHelpers.setField(confirm, "mCarIndex", "1");
            AppSteps.until(() -> !BookingTest.running(confirm));
            AppSteps.answered();
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void aStartCityOutsideTheConfiguredOnesClosesTheScreenInChinese() throws Exception {
        // With the zh qualifier, the toast is checked against the Chinese string.
        MainActivity main = AppSteps.mainScreen(22.2935, 114.1694); // Hong Kong, none of the configured cities
        // The confirm screen as the address picker opens it for a ride to Victoria Peak.
        ConfirmCallCarActivity confirm = Robolectric.buildActivity(ConfirmCallCarActivity.class, new Intent(main, ConfirmCallCarActivity.class)
                .putExtra("Begin", new LatLonPoint(22.2935, 114.1694)).putExtra("End", new LatLonPoint(22.2759, 114.1455))
                .putExtra("type", "0")).setup().get();
        AppSteps.until(confirm::isFinishing);
        assertEquals(confirm.getString(R.string.toast_city_no_service), toast());
        AppSteps.until(() -> !BookingTest.running(confirm));
    }

    @Test
    public void peakAndNightFaresAskFirstAndASecondOrderAsksAboutTheSimilarOne() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        // A reserved ride on day 1 at 08:00 falls in peak hours, so booking first shows the peak
        // tip.
        main.findViewById(R.id.reserve).performClick();
        main.findViewById(R.id.time_la).performClick();
        pickTime(1, 8, 0);
        ConfirmCallCarActivity confirm = confirm(main, R.id.reserve_arrive_la, "Coastal", "Coastal City");
        String economy = text(confirm, R.id.tv_price);
        confirm.findViewById(R.id.book).performClick();
        AppSteps.until(() -> confirm.findViewById(R.id.rl_night_tip).getVisibility() == View.VISIBLE);
        assertEquals("Peak hours", text(confirm, R.id.title));
        // Cancelling the tip changes the quote, and the order then booked is for the Comfort type.
        confirm.findViewById(R.id.cancel).performClick();
        AppSteps.until(() -> confirm.findViewById(R.id.book).isEnabled() && text(confirm, R.id.tv_price).matches("[0-9.]+"));
        assertNotEquals(economy, text(confirm, R.id.tv_price));
        confirm.findViewById(R.id.book).performClick();
        AppSteps.until(() -> confirm.findViewById(R.id.rl_night_tip).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.agree).performClick();
        assertEquals("Comfort", text(order(confirm), R.id.tv_car_type));

        // Both ends are still set: a new time goes straight on to the confirm screen.
        main.findViewById(R.id.time_la).performClick();
        // Both ends are still set, so the new 23:30 time opens a confirm screen at once.
        pickTime(1, 23, 30);
        ConfirmCallCarActivity again = next(main, ConfirmCallCarActivity.class);
        BookingTest.settled(again);
        again.findViewById(R.id.book).performClick();
        // The second booking first asks about the similar order. Going on with it brings the night
        // service tip, and the order keeps 23:30.
        AppSteps.until(() -> alert() != null);
        AlertDialog similar = alert();
        assertEquals(again.getString(R.string.tip_text_copy_order), shadowOf(similar).getMessage().toString());
        similar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSteps.until(() -> again.findViewById(R.id.rl_night_tip).getVisibility() == View.VISIBLE);
        assertEquals("Night service", text(again, R.id.title));
        again.findViewById(R.id.agree).performClick();
        assertTrue(text(order(again), R.id.tv_time).endsWith(" 23:30"));
    }

    @Test
    public void aRideNowToAnAirportIsTurnedToTheAirportTab() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        ConfirmCallCarActivity confirm = rideNow(main, "Shenzhen Bao'an International Airport");
        confirm.findViewById(R.id.book).performClick();
        // Agrees to a fare tip whenever one shows, until the airport alert appears.
        AppSteps.until(() -> {
            if (confirm.findViewById(R.id.rl_night_tip).getVisibility() == View.VISIBLE) {
                confirm.findViewById(R.id.agree).performClick();
            }
            return alert() != null;
        });
        assertTrue(shadowOf(alert()).getMessage().toString().startsWith("Trips from or to an airport"));
        // The negative button closes the confirm screen and switches the main screen to the
        // airport layout without placing an order.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.idle(50);
        assertTrue(confirm.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.airport_layout).getVisibility());
        assertNull(BookingTest.started(confirm, ConfirmOrderActivity.class));
    }

    @Test
    public void aNewRouteTakesThePlaceOfTheRouteDrawnBefore() throws Exception {
        ConfirmCallCarActivity confirm = rideNow(AppSteps.mainScreen(CIVIC_CENTER), "Coastal City");
        // As the trip screens do each time the driver moves: the route is searched again, driving and walking.
        JRouteSearch routes = ReflectionHelpers.getField(confirm, "jRouteSearch");
        // Three more searches run on the same route search: one drive and two walks.
        LatLonPoint a = new LatLonPoint(22.5361, 113.9735), b = new LatLonPoint(22.5172, 113.9365);
        routes.calculateDriveRouteAsyn(b, a);
        routes.calculateWalkRouteAsyn(a, b);
        routes.calculateWalkRouteAsyn(b, a);
        BookingTest.settled(confirm);
        List<Polyline> lines = ReflectionHelpers.getField(((MapView) confirm.findViewById(R.id.call_map_view)).getMap(), "mPolylines");
        // Of all the polylines the map has held, only two remain unremoved after the searches.
        assertEquals(2, lines.stream().filter(line -> !line.isRemoved()).count());
    }

    @Test
    public void carTypesThatCannotBeLoadedCloseTheScreen() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.reserve_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        BookingTest.pick(end, "Coastal", "Coastal City");
        // The server is cut off after the pick but before the confirm screen is built, so its car
        // type request fails.
        Url.getInstance().setBaseASPNETUrl(OFFLINE);
        ConfirmCallCarActivity confirm = next(end, ConfirmCallCarActivity.class);
        AppSteps.until(confirm::isFinishing);
        assertEquals(confirm.getString(R.string.toast_fail), toast());
        AppSteps.until(() -> !BookingTest.running(confirm));
    }

    @Test
    public void aBookingCutOffByTheNetworkClosesTheSubmitDialog() throws Exception {
        ConfirmCallCarActivity confirm = rideNow(signedInMain(CIVIC_CENTER), "Coastal City");
        // Kept so the second half can reach the server again.
        String server = Url.getInstance().getBaseASPNETUrl();
        Url.getInstance().setBaseASPNETUrl(OFFLINE);
        confirm.findViewById(R.id.book).performClick();
        Dialog submit = ShadowDialog.getLatestDialog();
        AppSteps.answered();
        assertFalse(submit.isShowing());
        assertEquals(confirm.getString(R.string.toast_fail), toast());

        // The similar-order check is answered, then the network drops before the fare check is sent.
        Url.getInstance().setBaseASPNETUrl(server);
        // The xUtils HTTP pool's completed count shows when a request has been answered.
        ThreadPoolExecutor requests = ReflectionHelpers.<PriorityExecutor>getStaticField(HttpTask.class, "HTTP_EXECUTOR")
                .getThreadPoolExecutor();
        long done = requests.getCompletedTaskCount();
        confirm.findViewById(R.id.book).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Waits until one more request completes, the similar-order check. Only then is the server
        // cut off, so the next request fails.
        while (requests.getCompletedTaskCount() == done) {
            Thread.sleep(10);
        }
        Url.getInstance().setBaseASPNETUrl(OFFLINE);
        AppSteps.answered();
        assertFalse(again.isShowing());
        // The submit dialog closes and no order screen starts.
        assertNull(BookingTest.started(confirm, ConfirmOrderActivity.class));
    }
}
