/*
 * Drives booking through each tab of the main screen under Robolectric and checks what reaches the
 * confirm and order screens. Screens never start each other here: a tap leaves an intent in the
 * sender's shadow queue, started reads it, and the test builds the target activity itself and
 * hands picker results back with receiveResult. started consumes the intents it passes over, so
 * the order in which a test looks for screens matters. settled and order poll through
 * AppSteps.until, which lets the confirm screen's background threads and requests finish before
 * the test reads or taps anything.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.scroll;
import static com.galriro.maitexi.AppSteps.text;
import static com.galriro.maitexi.AppSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.SearchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Booking from the main screen's tabs: now, reserve, airport, train and day charter, with their checks. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Passed as the varargs location to mainScreen, so every test starts from the same place.
     */
    static final double[] CIVIC_CENTER = {22.5431, 114.0579};

    /** The main screen of a new signed-in member whose phone is at the given place. */
    static MainActivity signedInMain(double... at) throws Exception {
        // Registers a fresh member each time; tests then expect that name in the contact field of
        // the confirm screen.
        AppSteps.signIn(AppSteps.register("Lin Mei"));
        return AppSteps.mainScreen(at);
    }

    /** The activity's next request for the given screen, other requests passed over; null if none. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            // Each call removes one intent from the shadow's queue, so an intent skipped here for
            // another screen cannot be read again later.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The given screen, built from the activity's next request for it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        // setup() runs the full create-to-resume lifecycle, so views and their listeners exist
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the keyword into the address picker and taps the result of that name. */
    static void pick(SelectAddressActivity select, String keyword, String name) throws Exception {
        ((EditText) select.findViewById(R.id.et_input_keywords)).setText(keyword);
        tap((ListView) select.findViewById(R.id.lv_tip_list), name);
    }

    /** Taps the row of the list whose SearchData has that name, once it is there. */
    static void tap(ListView list, String name) throws Exception {
        // -1 means not found yet. If several rows share the name, the last match wins.
        int[] row = {-1};
        AppSteps.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The cast assumes every adapter item is a SearchData.
                if (name.equals(((SearchData) list.getAdapter().getItem(i)).getName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // The position is passed as both position and id, which fits a list without header rows.
        list.performItemClick(null, row[0], row[0]);
    }

    /** Taps a start or end row of the main screen, picks the place and hands the result back. */
    static void pickInto(MainActivity main, int row, String keyword, String name) throws Exception {
        main.findViewById(row).performClick();
        Intent request = started(main, SelectAddressActivity.class);
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, request).setup().get();
        pick(select, keyword, name);
        // The picker must finish itself after a pick; otherwise its result intent would not be
        // final.
        assertTrue(select.isFinishing());
        // Hands the picker's result to the main screen as onActivityResult would, using the same
        // request intent it started.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** Picks the destination on the main screen: the picker hands it back and goes on to the confirm screen, quoted. */
    static ConfirmCallCarActivity confirm(Activity main, int row, String keyword, String name) throws Exception {
        main.findViewById(row).performClick();
        Intent request = started(main, SelectAddressActivity.class);
        SelectAddressActivity end = Robolectric.buildActivity(SelectAddressActivity.class, request).setup().get();
        // Unlike pickInto, this picker also starts the confirm screen, so that screen is read from
        // the picker's queue, not from the main screen's.
        pick(end, keyword, name);
        // The result reaches the main screen before the confirm screen is built, the same order as
        // on a device.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(end).getResultIntent());
        ConfirmCallCarActivity confirm = next(end, ConfirmCallCarActivity.class);
        settled(confirm);
        return confirm;
    }

    /**
     * Waits, as a user does while the confirm screen shows its loading dialog, until a quote has
     * enabled Book, the threads that wait for the car types have handed on, and every request has
     * answered (the member's details that fill the contact, the second quote the route's thread asks for).
     */
    static void settled(ConfirmCallCarActivity confirm) throws Exception {
        // Book enabled alone is not enough: a quote can enable it while the screen's threads still
        // run and can change the fields afterwards.
        AppSteps.until(() -> confirm.findViewById(R.id.book).isEnabled() && !running(confirm));
        // Waits for the remaining requests, such as the member details and the second quote,
        // before the caller reads any field.
        AppSteps.answered();
    }

    /** True while a thread that the screen started still runs. */
    static boolean running(Activity screen) {
        // Thread.enumerate silently drops threads that do not fit, so the array gets headroom of
        // 16 for any threads started between the count and the copy.
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        // Only the first enumerate-count slots are filled; walking down from there skips the null
        // tail.
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            // The thread's class must be declared inside the screen's class. The this$0 field,
            // which holds an inner class's enclosing instance, must also be this exact screen
            // object, so threads of another screen of the same type do not count.
            if (threads[i].getClass().getEnclosingClass() == screen.getClass()
                    && ReflectionHelpers.getField(threads[i], "this$0") == screen) {
                return true;
            }
        }
        return false;
    }

    /** Books on the confirm screen (going on at a night or peak fare) and opens the order screen. */
    static ConfirmOrderActivity book(ConfirmCallCarActivity confirm) throws Exception {
        confirm.findViewById(R.id.book).performClick();
        return order(confirm);
    }

    /** The order screen once the confirm screen opens it (going on at a night or peak fare). */
    static ConfirmOrderActivity order(ConfirmCallCarActivity confirm) throws Exception {
        Intent[] order = {null};
        AppSteps.until(() -> {
            // The night or peak notice can appear on any poll, so each pass agrees to it before
            // looking for the order screen again.
            if (confirm.findViewById(R.id.rl_night_tip).getVisibility() == View.VISIBLE) {
                confirm.findViewById(R.id.agree).performClick();
            }
            // Every pass drains the confirm screen's queue up to a ConfirmOrderActivity request,
            // so unrelated intents are lost.
            order[0] = started(confirm, ConfirmOrderActivity.class);
            return order[0] != null;
        });
        return Robolectric.buildActivity(ConfirmOrderActivity.class, order[0]).setup().get();
    }

    /** Picks day (0 the first offered), hour and minute in the time picker shown and confirms. */
    static void pickTime(int day, int hour, int minute) {
        // Acts on whatever dialog was shown last, so the caller must have just opened the time
        // picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Values are offsets into what each picker offers: day 1 is the second day offered, while
        // hour 11 and minute 0 give the time 11:00 checked by the tests.
        scroll((NumberPicker) dialog.findViewById(R.id.np_day), day);
        scroll((NumberPicker) dialog.findViewById(R.id.np_hour), hour);
        scroll((NumberPicker) dialog.findViewById(R.id.np_minute), minute);
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppSteps.idle(50);
    }

    /** Confirms the time picker shown at its first time. */
    static void firstTime() {
        // Takes the earliest day and time the picker offers, which the lead-time tests rely on
        // being too soon.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppSteps.idle(50);
    }

    @Test
    public void bookNowFromAPickedStartToAPickedDestination() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.now).performClick();
        pickInto(main, R.id.reserve_form_la, "Window", "Window of the World");
        // The start address is read from inside reserve_lay, since other tabs hold views with the
        // same id.
        assertEquals("Window of the World", text(main.findViewById(R.id.reserve_lay), R.id.start_address));

        ConfirmCallCarActivity confirm = confirm(main, R.id.reserve_arrive_la, "Coastal", "Coastal City");
        // Distance must start with a non-zero digit and time must be a whole number of minutes, so
        // a zero or missing route fails.
        assertTrue(text(confirm, R.id.tv_route_km).matches("[1-9][0-9.]* km"));
        assertTrue(text(confirm, R.id.tv_route_time).matches("[1-9][0-9]* min"));
        String price = text(confirm, R.id.tv_price);
        // The price needs exactly two decimals, for example 38.50; it is kept to compare with the
        // order screen.
        assertTrue(price.matches("[0-9]+\\.[0-9]{2}"));
        assertEquals("Lin Mei", text(confirm, R.id.tv_name));

        ConfirmOrderActivity order = book(confirm);
        assertEquals(price, text(order, R.id.tv_price));
        // endsWith allows text placed before the address on the order screen.
        assertTrue(text(order, R.id.tv_start_address).endsWith("Window of the World"));
        assertTrue(text(order, R.id.tv_end_address).endsWith("Coastal City"));
    }

    @Test
    public void destinationBeforeStartAndTheSameAddressAtBothEndsAreRefused() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        // Clearing the start first makes the destination tap hit the rule that a start comes
        // first.
        main.findViewById(R.id.img_start_del).performClick();
        main.findViewById(R.id.reserve_arrive_la).performClick();
        assertEquals(main.getString(R.string.toast_select_begin_point), toast());
        // The refused tap must leave no picker request behind.
        assertNull(started(main, SelectAddressActivity.class));

        pickInto(main, R.id.reserve_form_la, "Window", "Window of the World");
        main.findViewById(R.id.reserve_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        pick(end, "Window", "Window of the World");
        // Picking the start address again as destination gives the address_faile toast. The picker
        // still finishes but starts no confirm screen.
        assertEquals(main.getString(R.string.address_faile), toast());
        assertTrue(end.isFinishing());
        assertNull(started(end, ConfirmCallCarActivity.class));
    }

    @Test
    public void reserveForLaterAtAPickedTime() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.reserve).performClick();
        main.findViewById(R.id.reserve_arrive_la).performClick();
        // In reserve mode a time is required before a destination.
        assertEquals(main.getString(R.string.toast_select_time), toast());
        pickTime(1, 11, 0);
        String time = text(main.findViewById(R.id.reserve_lay), R.id.tv_reserve_time);
        // Only the hour and minute are checked, since the date part depends on the day the test
        // runs.
        assertTrue(time.endsWith(" 11:00"));

        ConfirmCallCarActivity confirm = confirm(main, R.id.reserve_arrive_la, "Coastal", "Coastal City");
        assertEquals(time, text(confirm, R.id.tv_reserve_time));
        ConfirmOrderActivity order = book(confirm);
        assertEquals(time, text(order, R.id.tv_time));
    }

    @Test
    public void aReservationSoonerThanTheCarsLeadTimeIsRefused() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.reserve).performClick();
        main.findViewById(R.id.time_la).performClick();
        // The earliest offered time must fall within the car's lead time, so Book is refused with
        // the toast below and nothing starts.
        firstTime();
        ConfirmCallCarActivity confirm = confirm(main, R.id.reserve_arrive_la, "Coastal", "Coastal City");
        confirm.findViewById(R.id.book).performClick();
        // The refusal comes after a short wait rather than at once, so the test idles before
        // reading the toast.
        AppSteps.idle(500);
        assertEquals("Please book day use car at least 30m earlier.", toast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void airportPickupTakesTheFlightNumberThenTheTimeThenAnAirport() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.airport).performClick();
        main.findViewById(R.id.tv_airport_time).performClick();
        // A flight number is required before the time picker opens.
        assertEquals(main.getString(R.string.toast_input_flight_number), toast());
        ((EditText) main.findViewById(R.id.et_airport_num)).setText("CZ3101");
        main.findViewById(R.id.tv_airport_time).performClick();
        pickTime(1, 11, 0);

        main.findViewById(R.id.airport_form_la).performClick();
        Intent request = started(main, SelectAddressActivity.class);
        SelectAddressActivity start = Robolectric.buildActivity(SelectAddressActivity.class, request).setup().get();
        ListView airports = (ListView) start.findViewById(R.id.lv_tip_list);
        tap(airports, "Shenzhen Bao'an International Airport");
        // After the tap, the airport list must hold exactly one entry, the airport just chosen.
        assertEquals(1, airports.getAdapter().getCount());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(start).getResultIntent());

        ConfirmCallCarActivity confirm = confirm(main, R.id.airport_arrive_la, "Window", "Window of the World");
        assertEquals("CZ3101", text(confirm, R.id.et_num));
        ConfirmOrderActivity order = book(confirm);
        assertEquals("Airport pick-up", text(order, R.id.tv_server_type));
    }

    @Test
    public void trainDropOffPicksAStationInTheTrainTab() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.trian).performClick();
        // Switches the train tab to drop-off; the order screen is then expected to say Station
        // drop-off.
        main.findViewById(R.id.lay_train_down).performClick();
        main.findViewById(R.id.tv_train_time).performClick();
        assertEquals(main.getString(R.string.toast_input_train_number), toast());
        ((EditText) main.findViewById(R.id.et_train_num)).setText("G6011");
        main.findViewById(R.id.tv_train_time).performClick();
        pickTime(1, 11, 0);

        pickInto(main, R.id.train_form_la, "Window", "Window of the World");
        // An empty keyword is enough, since the station list is expected without typing.
        ConfirmCallCarActivity confirm = confirm(main, R.id.train_arrive_la, "", "Shenzhen North Railway Station");
        assertEquals("G6011", text(confirm, R.id.et_num));
        ConfirmOrderActivity order = book(confirm);
        assertEquals("Station drop-off", text(order, R.id.tv_server_type));
    }

    @Test
    public void dayCharterFromAPickedStartAndItsDayLeadTime() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.half_day).performClick();
        main.findViewById(R.id.baoche_form_la).performClick();
        assertEquals(main.getString(R.string.toast_select_time), toast());
        main.findViewById(R.id.alltime_lay).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        // Sets the charter length picker to its second value, which the checks below expect to
        // show as an 8h charter with 100.0 km.
        scroll((NumberPicker) days.findViewById(R.id.np_count), 1);
        days.findViewById(R.id.tv_confirm).performClick();
        main.findViewById(R.id.baoche_time_la).performClick();
        pickTime(1, 11, 0);

        main.findViewById(R.id.baoche_form_la).performClick();
        SelectAddressActivity start = next(main, SelectAddressActivity.class);
        pick(start, "Window", "Window of the World");
        // In the charter tab the start pick opens the confirm screen directly; no destination is
        // asked for.
        ConfirmCallCarActivity confirm = next(start, ConfirmCallCarActivity.class);
        settled(confirm);
        assertEquals("Charter distance 100.0 km", text(confirm, R.id.tv_route_km));
        assertEquals("8h charter", text(confirm, R.id.tv_route_time));

        // A time earlier than a day ahead, picked again on the confirm screen, is refused.
        confirm.findViewById(R.id.tv_reserve_time).performClick();
        // Re-picks the earliest offered time on the confirm screen; settled waits for the new
        // quote before Book is tapped.
        firstTime();
        settled(confirm);
        confirm.findViewById(R.id.book).performClick();
        confirm.findViewById(R.id.book).performClick();
        // The charter's lead time is a full day, so this earliest time is refused and no order
        // screen starts.
        assertEquals("Please book day use car at least 1d earlier.", toast());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        confirm.findViewById(R.id.tv_reserve_time).performClick();
        // Day offset 2 lies beyond the one-day lead time, so booking goes through.
        pickTime(2, 11, 0);
        settled(confirm);
        confirm.findViewById(R.id.book).performClick();
        ConfirmOrderActivity order = book(confirm);
        assertTrue(text(order, R.id.tv_start_address).endsWith("Window of the World"));
        // The order screen shows its charter section for this booking type.
        assertEquals(View.VISIBLE, order.findViewById(R.id.lay_baoche).getVisibility());
    }
}
