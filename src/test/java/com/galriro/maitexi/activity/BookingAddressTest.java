/*
 * Tests for the address picker, the home and company address screens, and how their picks reach
 * MainActivity or the confirm screen. They lean on helpers in BookingTest. Each test starts from a
 * signed-in main screen at CIVIC_CENTER. A pick is made by tapping the list row with a given text.
 * A start pick returns a result intent, which the test hands back to MainActivity with
 * receiveResult. A destination pick goes straight on to ConfirmCallCarActivity. A home or company
 * address picked as the destination before any start is set is instead returned as the adStr
 * extra.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.alert;
import static com.galriro.maitexi.AppSteps.text;
import static com.galriro.maitexi.activity.BookingTest.CIVIC_CENTER;
import static com.galriro.maitexi.activity.BookingTest.book;
import static com.galriro.maitexi.activity.BookingTest.confirm;
import static com.galriro.maitexi.activity.BookingTest.next;
import static com.galriro.maitexi.activity.BookingTest.pickInto;
import static com.galriro.maitexi.activity.BookingTest.signedInMain;
import static com.galriro.maitexi.activity.BookingTest.started;
import static com.galriro.maitexi.activity.BookingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.SearchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address picker (nearby, keyword, saved and common places) and the home and company addresses. */
@RunWith(RobolectricTestRunner.class)
public class BookingAddressTest {

    /**
     * findViewById returns a View here, so the cast is needed to use the list's adapter.
     */
    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    @Test
    public void pickNearbySavedAndCommonPlaces() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        // A first booking from Window of the World to Coastal City puts both places into the
        // member's history for the picker to offer later.
        pickInto(main, R.id.reserve_form_la, "Window", "Window of the World");
        book(confirm(main, R.id.reserve_arrive_la, "Coastal", "Coastal City"));

        main.findViewById(R.id.reserve_form_la).performClick();
        Intent request = started(main, SelectAddressActivity.class);
        SelectAddressActivity start = Robolectric.buildActivity(SelectAddressActivity.class, request).setup().get();
        ListView nearby = list(start, R.id.lv_tip_list);
        // The previous start comes first in the nearby list.
        AppSteps.until(() -> nearby.getAdapter().getCount() > 0);
        assertEquals("Window of the World", ((SearchData) nearby.getAdapter().getItem(0)).getName());
        start.findViewById(R.id.tv_common).performClick();
        assertEquals(View.VISIBLE, list(start, R.id.lv_common_list).getVisibility());
        // A common row's name is the address with the place name joined on without a space, for
        // example "9037 Shennan Avenue" followed by "Window of the World".
        tap(list(start, R.id.lv_common_list), "9037 Shennan AvenueWindow of the World");
        // Hands the start pick back to the main screen, whose start field then shows the joined
        // name.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(start).getResultIntent());
        assertEquals("9037 Shennan AvenueWindow of the World", text(main.findViewById(R.id.reserve_lay), R.id.start_address));

        main.findViewById(R.id.reserve_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        // The destination picker opens on the recommended list, lv_list.
        AppSteps.until(() -> list(end, R.id.lv_list).getVisibility() == View.VISIBLE);
        end.findViewById(R.id.tv_common).performClick();
        AppSteps.until(() -> list(end, R.id.lv_common_list).getAdapter().getCount() > 0);
        assertEquals("33 Wenxin 5th RoadCoastal City", ((SearchData) list(end, R.id.lv_common_list).getAdapter().getItem(0)).getName());
        // tv_default switches from the common places back to the recommended list.
        end.findViewById(R.id.tv_default).performClick();
        tap(list(end, R.id.lv_list), "Shenzhen North Railway Station");
        // Picking a destination closes the picker and starts the confirm screen directly. Its End
        // point is the station's position, checked to within 1e-6 degrees.
        assertTrue(end.isFinishing());
        Intent onward = started(end, ConfirmCallCarActivity.class);
        assertEquals(22.6094, ((LatLonPoint) onward.getParcelableExtra("End")).getLatitude(), 1e-6);
    }

    @Test
    public void aHomeAddressIsSavedAndUsedAsTheDestination() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.reserve_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        end.findViewById(R.id.tv_common).performClick();
        ((View) end.findViewById(R.id.tv_home_address).getParent()).performClick();
        SearchHomeAddressActivity home = next(end, SearchHomeAddressActivity.class);

        ((EditText) home.findViewById(R.id.et_input_keywords)).setText("Coastal");
        // Searching and tapping a suggestion saves it as a home row, and tapping that row
        // ("Home1") opens the confirm screen.
        tap(list(home, R.id.lv_tip_list), "Coastal City");
        tap(list(home, R.id.lv_home), "Home1");
        ConfirmCallCarActivity confirm = next(home, ConfirmCallCarActivity.class);
        BookingTest.settled(confirm);
        assertTrue(text(book(confirm), R.id.tv_end_address).endsWith("Coastal City"));

        main.findViewById(R.id.reserve_arrive_la).performClick();
        // The picker opened next shows the saved home place on its home row.
        assertEquals("Coastal City", text(next(main, SelectAddressActivity.class), R.id.tv_home_address));
    }

    @Test
    public void aCompanyAddressIsDeletedOnlyOnceConfirmed() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.reserve_form_la).performClick();
        SelectAddressActivity start = next(main, SelectAddressActivity.class);
        start.findViewById(R.id.tv_common).performClick();
        ((View) start.findViewById(R.id.tv_company_address).getParent()).performClick();
        SearchCompanyAddressActivity company = next(start, SearchCompanyAddressActivity.class);
        ((EditText) company.findViewById(R.id.et_input_keywords)).setText("Finance");
        tap(list(company, R.id.lv_tip_list), "Ping An Finance Centre");
        ListView saved = list(company, R.id.lv_home);
        // The company search has saved exactly one address.
        AppSteps.until(() -> saved.getAdapter().getCount() == 1);

        AppSteps.later(100);
        saved.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // The neutral button cancels, so the row stays once the answers are in. Only the negative
        // button confirms and empties the list.
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppSteps.answered();
        assertEquals(1, saved.getAdapter().getCount());
        saved.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.until(() -> saved.getAdapter().getCount() == 0);
    }

    @Test
    public void typingOverTheRecommendedPlacesShowsTheResultsAlone() throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.reserve_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        // The recommended list has rows before any typing starts.
        AppSteps.until(() -> list(end, R.id.lv_list).getAdapter().getCount() > 0);
        ((EditText) end.findViewById(R.id.et_input_keywords)).setText("Coastal");
        // Typing hides the recommended list and shows only the keyword results.
        assertEquals(View.GONE, list(end, R.id.lv_list).getVisibility());
        assertEquals(View.VISIBLE, list(end, R.id.lv_tip_list).getVisibility());
    }

    @Test
    public void aRefusedDestinationListClosesTheLoadingDialog() throws Exception {
        String number = AppSteps.register("Lin Mei");
        AppSteps.signIn(number);
        MainActivity main = AppSteps.mainScreen(CIVIC_CENTER);
        AppSteps.signInByApi(number); // the member signs in on another phone
        main.findViewById(R.id.reserve_arrive_la).performClick();
        next(main, SelectAddressActivity.class);
        // The loading dialog shown for the destination list must close once the server refuses the
        // replaced token.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppSteps.answered();
        assertFalse(loading.isShowing());
    }

    @Test
    public void aHomeOrCompanyAddressPickedAsTheDestinationBeforeAnyStartIsHandedBack() throws Exception {
        // Runs the same steps for the company row and then for the home row, each from a new main
        // screen.
        pickSavedDestinationBeforeAnyStart(R.id.tv_company_address, SearchCompanyAddressActivity.class);
        pickSavedDestinationBeforeAnyStart(R.id.tv_home_address, SearchHomeAddressActivity.class);
    }

    /**
     * Only a destination is set on the airport tab: a flight number, a day-1 11:00 time and the
     * airport destination row. With no start, the saved-address screen ends with an adStr result
     * instead of opening the confirm screen.
     */
    private void pickSavedDestinationBeforeAnyStart(int row, Class<? extends Activity> screen) throws Exception {
        MainActivity main = signedInMain(CIVIC_CENTER);
        main.findViewById(R.id.airport).performClick();
        ((EditText) main.findViewById(R.id.et_airport_num)).setText("CZ3101");
        main.findViewById(R.id.tv_airport_time).performClick();
        BookingTest.pickTime(1, 11, 0);
        main.findViewById(R.id.airport_arrive_la).performClick();
        SelectAddressActivity end = next(main, SelectAddressActivity.class);
        end.findViewById(R.id.tv_common).performClick();
        ((View) end.findViewById(row).getParent()).performClick();
        Activity saved = next(end, screen);
        ((EditText) saved.findViewById(R.id.et_input_keywords)).setText("Finance");
        tap(list(saved, R.id.lv_tip_list), "Ping An Finance Centre");
        ListView rows = list(saved, R.id.lv_home);
        AppSteps.until(() -> rows.getAdapter().getCount() == 1);
        // Clicking the single saved row is what finishes the screen with the chosen address.
        rows.performItemClick(null, 0, 0);
        assertTrue(saved.isFinishing());
        assertTrue(shadowOf(saved).getResultIntent().getStringExtra("adStr").contains("Ping An Finance Centre"));
    }
}
