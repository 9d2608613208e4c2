/*
 * Robolectric tests that drive the app's trip screens the way a member reaches them, checking each
 * screen's views, toasts and dialogs and the trip state stored on the server. Each test creates
 * trips with trip, moves them along with AppSteps.dispatch or direct server calls, and then opens
 * the screens. Screens are built with open, which records each controller in mOpened so that
 * closeScreens can pause, stop and destroy it after the test. Started intents are taken from the
 * application's shadow by next. List rows are reached by laying out the ListView in row, and map
 * overlays are read by reflection from the map's private lists. signedIn sets the location and
 * signs in before it builds MainActivity, which then serves as the context for the intents the
 * tests build.
 */
package com.galriro.maitexi.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.fragment.ArrangingFragment;
import com.galriro.maitexi.fragment.CompleteFragment;
import com.galriro.maitexi.fragment.DriverArrangingFragment;
import com.galriro.maitexi.fragment.RefundedFragment;
import com.galriro.maitexi.fragment.WaitPayFragment;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.Url;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The trips jobs, each from the screen a user reaches it from. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * The main screen built in signedIn; it is the context for intents the tests build themselves
     * and the screen whose side menu myTrips taps.
     */
    private MainActivity mMain;

    @Before
    public void signedIn() throws Exception {
        // These coordinates are the same as the origin trip gives every trip, so the member starts
        // at the pick-up point unless a test moves them.
        AppSteps.locate(22.5361, 113.9735);
        AppSteps.signIn(AppSteps.register("Trip Tester"));
        // setup() takes MainActivity through create, start and resume; it is not added to mOpened,
        // so closeScreens leaves it alone.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the answers to requests made while MainActivity started land before the test body
        // runs.
        AppSteps.answered();
    }

    /**
     * One paid and eleven unpaid ride-now trips: the arranging tab should show exactly one row and
     * the wait-pay tab eleven, one more than its first page of ten.
     */
    @Test
    public void myTripsListsTheTripsByStateTenAPage() throws Exception {
        // paid is the only paid trip; oldest is the first unpaid one, and it is deleted later on
        // the server so that page two becomes empty.
        String paid = trip("5", true), oldest = trip("5", false);
        for (int i = 0; i < 10; i++) {
            trip("5", false);
        }
        OrderActivity orders = myTrips();
        ListView arranging = list(orders, ArrangingFragment.class);
        // rows leaves out the list's header and footer, so 1 here means one trip row.
        AppSteps.until(() -> rows(arranging) == 1);
        assertEquals(paid, text(arranging, 1, R.id.tv_trip_num));
        // A trip paid after the list has loaded shows up only after the pull-down refresh, and at
        // row 1, so the newest trip comes first.
        String later = trip("5", true);
        pullDown(arranging);
        AppSteps.until(() -> rows(arranging) == 2);
        assertEquals(later, text(arranging, 1, R.id.tv_trip_num));

        orders.findViewById(R.id.tab_wait_pay).performClick();
        // Tapping the wait-pay tab must move the ViewPager to page 2; the complete tab is page 1
        // (checked below).
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
        ListView unpaid = list(orders, WaitPayFragment.class);
        // Ten of the eleven unpaid trips: the first page.
        AppSteps.until(() -> rows(unpaid) == 10);
        // Kept so the address can be put back after the simulated outage.
        String server = Url.getInstance().getBaseASPNETUrl();
        Url.getInstance().setBaseASPNETUrl("http://127.0.0.1:1"); // the network is down: page 2 is asked for again later
        // The footer click asks for page two while the address is unreachable, which must end in
        // the toast_fail toast and leave page two to be asked for again.
        footer(unpaid).performClick();
        AppSteps.until(() -> orders.getString(R.string.toast_fail).equals(ShadowToast.getTextOfLatestToast()));
        Url.getInstance().setBaseASPNETUrl(server);
        // With the address restored, the same page two is requested: 10 rows plus the one
        // remaining unpaid trip gives 11.
        footer(unpaid).performClick();
        AppSteps.until(() -> rows(unpaid) == 11);
        // A third footer click finds nothing more and shows the no-data hint as a toast.
        footer(unpaid).performClick();
        assertEquals(orders.getString(R.string.xlistview_footer_hint_no_data), ShadowToast.getTextOfLatestToast());

        orders.findViewById(R.id.tab_complete).performClick();
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
        orders.findViewById(R.id.tab_wait_pay).performClick(); // back: from the first page again
        AppSteps.until(() -> rows(unpaid) == 10);
        // After this deletion the server holds ten unpaid trips, so the first page is full and
        // page two is empty.
        AppSteps.server("/api/v_2_0_0/trip/Userdelete", AppSteps.auth() + "&order_number=" + oldest); // on another phone
        footer(unpaid).performClick(); // page 2 is empty now
        // The empty answer to the page-two request must have landed before the count is checked,
        // and the list must still have its ten rows.
        AppSteps.answered();
        assertEquals(10, rows(unpaid));
        // The top row's number, which should be gone once that row is deleted.
        String newest = text(unpaid, 1, R.id.tv_trip_num);
        row(unpaid, 1).findViewById(R.id.tv_delete).performClick(); // deleting reloads the first page
        // The delete confirmation is accepted with BUTTON_NEGATIVE, as every confirming press in
        // these tests is.
        press(orders.getString(R.string.toast_delete_message), AlertDialog.BUTTON_NEGATIVE);
        // 11 unpaid trips, minus the one deleted on the other phone, minus the one deleted here,
        // leaves 9 rows after the reload.
        AppSteps.until(() -> rows(unpaid) == 9);
        assertNotEquals(newest, text(unpaid, 1, R.id.tv_trip_num));
    }

    /**
     * A reservation (use type 6) followed on OrderDetailIngActivity through the pushes that each
     * dispatch call sends: assigned, DS, DA and CS.
     */
    @Test
    public void anArrangingTripFollowsTheDriverThroughItsPushes() throws Exception {
        String no = trip("6", true);
        AppSteps.dispatch(no); // a car is assigned to the reservation
        OrderActivity orders = myTrips();
        ListView arranging = list(orders, ArrangingFragment.class);
        AppSteps.until(() -> rows(arranging) == 1);
        // Position 1 is the first trip row, because the header sits at position 0.
        arranging.performItemClick(row(arranging, 1), 1, 0);
        OrderDetailIngActivity detail = open(OrderDetailIngActivity.class, next(OrderDetailIngActivity.class));
        // The distance comes from the trip's kilo value of 11.2.
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_km_min).startsWith("11.2"));
        // The plate and the car text must match what the dispatch step assigned to the trip.
        assertEquals("\u7ca4B\u00b7D2048", AppSteps.text(detail, R.id.tv_plate));
        assertEquals("Toyota Camry-Black", AppSteps.text(detail, R.id.tv_car_detail));
        // Once the car is assigned, at least one marker must be on the map.
        AppSteps.until(() -> !markers(detail).isEmpty());

        AppSteps.dispatch(no); // DS: the driver sets off
        // At DS the ETA is shown in minutes, inside rl_eta, which must become visible.
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta).endsWith(detail.getString(R.string.minutes)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_eta).getVisibility());

        AppSteps.dispatch(no); // DA: the driver is at the pick-up point
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta_da_tip).equals(detail.getString(R.string.da)));
        // At DA both the count and the navigation row are shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_count).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_navi).getVisibility());
        AppSteps.later(2000);
        // Two seconds after DA the count must begin with 09:5.
        assertTrue(AppSteps.text(detail, R.id.tv_count).startsWith("09:5"));

        AppSteps.dispatch(no); // CS: on board
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta_da_tip).equals(detail.getString(R.string.car_up)));
        // Once the member is on board the count is hidden again.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_count).getVisibility());
    }

    /**
     * With the driver at the pick-up point and the member 430 m away, the navigation entry must
     * open a walking route to the car.
     */
    @Test
    public void arrivedDriverCanBeWalkedTo() throws Exception {
        String no = trip("6", true);
        AppSteps.dispatch(no);
        AppSteps.locate(22.5400, 113.9735); // the member is 430 m north of the pick-up point
        OrderActivity orders = myTrips();
        ListView arranging = list(orders, ArrangingFragment.class);
        AppSteps.until(() -> rows(arranging) == 1);
        arranging.performItemClick(row(arranging, 1), 1, 0);
        OrderDetailIngActivity detail = open(OrderDetailIngActivity.class, next(OrderDetailIngActivity.class));
        // Together with the dispatch above, these give the assigned, DS and DA pushes, in the same
        // order as in the previous test.
        AppSteps.dispatch(no);
        AppSteps.dispatch(no); // the driver has arrived
        AppSteps.until(() -> detail.findViewById(R.id.ll_navi).getVisibility() == View.VISIBLE);

        // byText looks inside ll_navi for the view whose text is the navi label, and that view is
        // tapped.
        AppSteps.byText(detail.findViewById(R.id.ll_navi), detail.getString(R.string.navi)).performClick();
        WalkRouteCalculateActivity walk = open(WalkRouteCalculateActivity.class, next(WalkRouteCalculateActivity.class));
        // The walking screen's title shows the plate text followed by the car's colour.
        assertTrue(AppSteps.byText(walk.findViewById(R.id.title_bar), "\u7ca4B\u00b7D2048\u00b7Black") != null);
        // The route text is the navi label, then ": 0.4"; 430 m read as kilometres gives 0.4.
        AppSteps.until(() -> AppSteps.text(walk, R.id.tv_route).startsWith(walk.getString(R.string.navi) + ": 0.4"));
    }

    /**
     * A trip with no car is cancelled after two confirmations, while an assigned one first goes
     * through CancelTextActivity to choose a reason.
     */
    @Test
    public void aTripNotDispatchedIsCancelledAtOnceADispatchedOneWithAReason() throws Exception {
        // waiting is a ride-now trip that is never dispatched; assigned is a reservation that gets
        // a car.
        String waiting = trip("5", true);
        String assigned = trip("6", true);
        AppSteps.dispatch(assigned); // a car is assigned
        OrderActivity orders = myTrips();
        ListView arranging = list(orders, ArrangingFragment.class);
        AppSteps.until(() -> rows(arranging) == 2);
        // waiting was created first but sits in row 2, so the rows are listed newest first.
        assertEquals(waiting, text(arranging, 2, R.id.tv_trip_num));
        row(arranging, 2).findViewById(R.id.tv_delete).performClick();
        // First the full-refund question, then the notice naming the cancelled order.
        press("will be refunded in full. Cancel this trip?", AlertDialog.BUTTON_NEGATIVE);
        press("Order " + waiting + " has been cancelled", AlertDialog.BUTTON_NEGATIVE);
        AppSteps.until(() -> rows(arranging) == 1);
        assertEquals(assigned, text(arranging, 1, R.id.tv_trip_num));

        arranging.performItemClick(row(arranging, 1), 1, 0);
        OrderDetailIngActivity detail = open(OrderDetailIngActivity.class, next(OrderDetailIngActivity.class));
        // The detail screen's cancel entry is found by its label inside title_bar.
        AppSteps.byText(detail.findViewById(R.id.title_bar), detail.getString(R.string.cancel_car)).performClick();
        press("Cancel this trip?", AlertDialog.BUTTON_NEGATIVE);
        Intent reasons = next(CancelTextActivity.class);
        // The reason screen is started with from = "2", the value the direct start in
        // aCancelReasonMustBeChosenAndOtherMustBeWritten also uses.
        assertEquals("2", reasons.getStringExtra("from"));
        CancelTextActivity cancel = open(CancelTextActivity.class, reasons);
        ListView list = cancel.findViewById(R.id.lv_cancel);
        // The reasons list has no header, so its five rows are at positions 0 to 4 and row 4 is
        // the last one, "other".
        AppSteps.until(() -> list.getAdapter().getCount() == 5);
        assertEquals(cancel.getString(R.string.other), text(list, 4, R.id.tv_content));
        row(list, 2).findViewById(R.id.tv_content).performClick();
        AppSteps.byText(cancel.getWindow().getDecorView(), cancel.getString(R.string.cancel_car)).performClick();
        press("Order " + assigned + " has been cancelled", AlertDialog.BUTTON_NEGATIVE);
        // The reason screen reports RESULT_OK and closes itself once the cancellation is
        // confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertTrue(cancel.isFinishing());
        // Robolectric does not pass a result back to the caller, so the test hands it to the
        // detail screen, using the same intent.
        shadowOf(detail).receiveResult(reasons, Activity.RESULT_OK, null);
        assertEquals(detail.getString(R.string.cancelled_tip), ShadowToast.getTextOfLatestToast());
        // The detail screen must close within a second of showing the cancelled tip.
        AppSteps.later(1000);
        assertTrue(detail.isFinishing());
        assertEquals("I waited too long", AppSteps.tripDetail(assigned).getString("cancel_reason"));
    }

    /**
     * A completed trip is rated from the complete tab's review entry, and the server must store
     * the ratings and reason indexes that were chosen.
     */
    @Test
    public void aCompletedTripIsRated() throws Exception {
        String no = completed();
        OrderActivity orders = myTrips();
        orders.findViewById(R.id.tab_complete).performClick();
        ListView complete = list(orders, CompleteFragment.class);
        AppSteps.until(() -> rows(complete) == 1);
        // tv_review is the row's own review entry, not a click on the whole row.
        row(complete, 1).findViewById(R.id.tv_review).performClick();
        ReviewActivity review = open(ReviewActivity.class, next(ReviewActivity.class));
        ListView service = review.findViewById(R.id.ll_kf_list), driver = review.findViewById(R.id.ll_sj_list);
        // Four service reasons and five driver reasons must load before anything is tapped.
        AppSteps.until(() -> service.getAdapter().getCount() == 4 && driver.getAdapter().getCount() == 5);

        review.findViewById(R.id.ll_kf_bmy).performClick(); // service: unsatisfied
        row(service, 1).findViewById(R.id.tv_content).performClick(); // "Unfriendly staff"
        review.findViewById(R.id.ll_sj_fcmy).performClick(); // driver: very satisfied
        // btn_unbind is the submit button on the review screen.
        review.findViewById(R.id.btn_unbind).performClick();
        AppSteps.until(() -> review.getString(R.string.tip_text_review_result).equals(ShadowToast.getTextOfLatestToast()));
        AppSteps.later(2000);
        assertTrue(review.isFinishing());
        // The stored values show the mapping: unsatisfied gives 3 and very satisfied gives 1; the
        // reason in service row 1 is stored as 2, so reasons are counted from 1, and a rating with
        // no reason stores an empty string.
        JSONObject assess = new JSONObject(AppSteps.server("/api/v_2_0_0/trip/get_assess?order_number=" + no, null)).getJSONObject("data");
        assertEquals("3|2|1|", assess.getString("AssessmentService") + "|" + assess.getString("ReasonService") + "|"
                + assess.getString("AssessmentCar") + "|" + assess.getString("ReasonCar"));
    }

    /**
     * A completed trip, a refunded trip and an unpaid trip each open their own detail screen;
     * deleting the completed one empties the complete tab.
     */
    @Test
    public void pastAndUnpaidTripsShowTheirDetailsAndADeletedOneLeavesTheHistory() throws Exception {
        String done = trip("5", true);
        for (int i = 0; i < 4; i++) {
            // Four dispatches take a ride-now trip through DS, DA, CS and CA, the same steps
            // completed runs.
            AppSteps.dispatch(done);
        }
        String refunded = trip("5", true);
        // Cancelling this paid trip on the server puts it in the refunded tab.
        AppSteps.server("/api/v_2_0_0/trip/cancel_real_trip", AppSteps.auth() + "&order_number=" + refunded);
        String unpaid = trip("5", false);
        OrderActivity orders = myTrips();

        orders.findViewById(R.id.tab_complete).performClick();
        ListView complete = list(orders, CompleteFragment.class);
        AppSteps.until(() -> rows(complete) == 1);
        complete.performItemClick(row(complete, 1), 1, 0);
        detailShowsItsRoute(open(OrderDetailCompleteRefundedActivity.class, next(OrderDetailCompleteRefundedActivity.class)), done);
        row(complete, 1).findViewById(R.id.tv_delete).performClick();
        press(orders.getString(R.string.toast_delete_message), AlertDialog.BUTTON_NEGATIVE);
        // The completed trip's row is gone after deletion.
        AppSteps.until(() -> rows(complete) == 0);

        ((TabLayout) orders.findViewById(R.id.tab)).getTabAt(3).select();
        // The TabLayout tab selected above is index 3, which must show RefundedFragment.
        ListView refunds = list(orders, RefundedFragment.class);
        AppSteps.until(() -> rows(refunds) == 1);
        refunds.performItemClick(row(refunds, 1), 1, 0);
        detailShowsItsRoute(open(OrderDetailCompleteRefundedActivity.class, next(OrderDetailCompleteRefundedActivity.class)), refunded);

        orders.findViewById(R.id.tab_wait_pay).performClick();
        ListView unpaids = list(orders, WaitPayFragment.class);
        AppSteps.until(() -> rows(unpaids) == 1);
        unpaids.performItemClick(row(unpaids, 1), 1, 0);
        // Unpaid trips open OrderDetailUnPayActivity; completed and refunded trips both open
        // OrderDetailCompleteRefundedActivity.
        detailShowsItsRoute(open(OrderDetailUnPayActivity.class, next(OrderDetailUnPayActivity.class)), unpaid);
    }

    /**
     * The full ride-now path: the waiting screen after payment, the detail screen from DS on, and
     * the review sheet shown at CA and again at HO.
     */
    @Test
    public void afterPayingTheMemberWaitsForTheDriverWhoTakesThemToTheEndAndIsRated() throws Exception {
        String no = trip("5", true);
        OrderPaySuccessActivity waiting = waiting(no);
        // The route is drawn on the waiting screen's map before any driver is found.
        AppSteps.until(() -> !polylines(waiting).isEmpty());
        assertEquals("We are finding a driver for you.", AppSteps.text(waiting, R.id.t1));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.rl_details_parent).getVisibility());
        AppSteps.later(3000);
        // After three seconds the timer reads "3s", so it counts up from zero.
        assertEquals("3s", AppSteps.text(waiting, R.id.time_count));

        AppSteps.dispatch(no); // DS: a driver is on the way
        // The DS push must close the waiting screen and start the detail screen.
        AppSteps.until(waiting::isFinishing);
        OrderDetailIngActivity detail = open(OrderDetailIngActivity.class, next(OrderDetailIngActivity.class));
        assertEquals("\u7ca4B\u00b7D2048", AppSteps.text(detail, R.id.tv_plate));
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta).endsWith(detail.getString(R.string.minutes)));
        AppSteps.dispatch(no); // DA
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta_da_tip).equals(detail.getString(R.string.da)));
        AppSteps.dispatch(no); // CS
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta_da_tip).equals(detail.getString(R.string.car_up)));
        AppSteps.dispatch(no); // CA: the review sheet
        AppSteps.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_unbind).performClick();
        // Submitting with nothing chosen asks for the service rating first.
        assertEquals(detail.getString(R.string.tip_text_review_kf), ShadowToast.getTextOfLatestToast());
        // Very satisfied and satisfied, stored below as 1 and 2.
        sheet.findViewById(R.id.ll_kf_fcmy).performClick();
        sheet.findViewById(R.id.ll_sj_my).performClick();
        sheet.findViewById(R.id.btn_unbind).performClick();
        // A review the server accepts closes the sheet.
        AppSteps.until(() -> !sheet.isShowing());
        JSONObject assess = new JSONObject(AppSteps.server("/api/v_2_0_0/trip/get_assess?order_number=" + no, null)).getJSONObject("data");
        assertEquals("1", assess.getString("AssessmentService"));
        assertEquals("2", assess.getString("AssessmentCar"));

        // HO, the handover, opens the sheet again; the server refuses a second review
        AppSteps.server("/im/send", "fromUserId=system&toUserId=" + AppSteps.user().getMemberId() + "&content=HO&extra="
                + URLEncoder.encode("{\"PushFlag\":\"HO\",\"order_number\":\"" + no + "\"}", "UTF-8"));
        // The HO push shows the same sheet object again.
        AppSteps.until(sheet::isShowing);
        sheet.findViewById(R.id.btn_unbind).performClick();
        AppSteps.until(() -> "This trip has already been rated.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast the sheet must stay open.
        assertTrue(sheet.isShowing());
    }

    /**
     * The trip is rated elsewhere while ReviewActivity is open, so submitting there must show the
     * refusal and leave the screen open.
     */
    @Test
    public void aReviewTheServerRefusesIsNotShownAsSaved() throws Exception {
        String no = completed();
        ReviewActivity review = review(no);
        // meanwhile the trip is rated on the trip's screen
        AppSteps.server("/api/v_2_0_0/trip/assess_one", "order_number=" + no + "&rank_service=1&rank_car=1&reason_service=&reason_car=");
        review.findViewById(R.id.ll_kf_fcmy).performClick();
        review.findViewById(R.id.ll_sj_fcmy).performClick();
        review.findViewById(R.id.btn_unbind).performClick();
        AppSteps.until(() -> "This trip has already been rated.".equals(ShadowToast.getTextOfLatestToast()));
        // A saved review closes the screen within two seconds (see aCompletedTripIsRated); two
        // seconds after a refusal the screen must still be open.
        AppSteps.later(2000);
        assertFalse(review.isFinishing());
    }

    /**
     * Day charters (use type 7) are followed first on OrderDetailIngActivity and then on
     * OrderDetailActivity, which shows and hides ll_car as the pushes arrive.
     */
    @Test
    public void aDayCharterIsFollowedThroughItsPushesWithoutARoute() throws Exception {
        String no = trip("7", true);
        AppSteps.dispatch(no); // a car is assigned
        OrderActivity orders = myTrips();
        ListView arranging = list(orders, ArrangingFragment.class);
        AppSteps.until(() -> rows(arranging) == 1);
        arranging.performItemClick(row(arranging, 1), 1, 0);
        OrderDetailIngActivity detail = open(OrderDetailIngActivity.class, next(OrderDetailIngActivity.class));
        // Lets the detail screen's first answers land before the DS push.
        AppSteps.answered();
        AppSteps.dispatch(no); // DS
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta).endsWith(detail.getString(R.string.minutes)));
        AppSteps.dispatch(no); // DA
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta_da_tip).equals(detail.getString(R.string.da)));
        AppSteps.dispatch(no); // CS
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_eta_da_tip).equals(detail.getString(R.string.car_up)));

        String other = trip("7", true);
        AppSteps.dispatch(other);
        // The second charter is opened with from = "ing", the same extra detailFails passes.
        OrderDetailActivity legacy = open(OrderDetailActivity.class, new Intent(mMain, OrderDetailActivity.class)
                .putExtra("order", order(other, "7")).putExtra("from", "ing"));
        AppSteps.answered();
        AppSteps.dispatch(other); // DS
        AppSteps.answered();
        AppSteps.dispatch(other); // DA
        // ll_car becomes visible at DA and disappears at CS.
        AppSteps.until(() -> legacy.findViewById(R.id.ll_car).getVisibility() == View.VISIBLE);
        AppSteps.dispatch(other); // CS
        AppSteps.until(() -> legacy.findViewById(R.id.ll_car).getVisibility() == View.GONE);
    }

    /**
     * The detail screen is opened while no driver has been found; after DS it must place the car
     * and then hide the first marker when a poll moves it.
     */
    @Test
    public void aTripOpenedBeforeItsDriverIsFoundFollowsTheCarOnceFound() throws Exception {
        String no = trip("5", true);
        // Opened directly with just the number and type, as a list row would hand it over.
        OrderDetailIngActivity detail = open(OrderDetailIngActivity.class, new Intent(mMain, OrderDetailIngActivity.class)
                .putExtra("order", order(no, "5")));
        AppSteps.until(() -> !polylines(detail).isEmpty());
        AppSteps.answered(); // no driver yet: no position
        AppSteps.dispatch(no); // DS
        // the car's first place, then a poll's: the first marker is hidden
        AppSteps.until(() -> markers(detail).stream().anyMatch(m -> !m.isVisible() && !m.isRemoved()));
    }

    /**
     * Both ride detail screens must draw the route from a location fix while the default locale
     * writes decimals with a comma.
     */
    @Test
    public void aLocationFixIsReadWhereTheDecimalPointIsAComma() throws Exception {
        // The trip is created before the locale changes, so its start time is formatted under the
        // original locale.
        String no = trip("5", true);
        Locale locale = Locale.getDefault();
        // Locale.GERMANY uses a comma as the decimal separator; the finally block restores the old
        // default so that later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (Class<? extends Activity> screen : Arrays.asList(OrderDetailIngActivity.class, OrderDetailActivity.class)) {
                Activity detail = open(screen, new Intent(mMain, screen).putExtra("order", order(no, "5")));
                AppSteps.until(() -> !polylines(detail).isEmpty()); // the fix came first
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Each of the four detail screens is checked twice: first with an order number the server
     * rejects, then with the address unreachable.
     */
    @Test
    public void aTripDetailThatCannotLoadClosesItsLoadingDialogAndSaysWhy() throws Exception {
        String server = Url.getInstance().getBaseASPNETUrl();
        for (Class<? extends Activity> screen : Arrays.asList(OrderDetailActivity.class, OrderDetailIngActivity.class,
                OrderDetailCompleteRefundedActivity.class, OrderDetailUnPayActivity.class)) {
            detailFails(screen, "Order not found."); // an order the server does not know
            Url.getInstance().setBaseASPNETUrl("http://127.0.0.1:1"); // the network is down
            try {
                detailFails(screen, mMain.getString(R.string.toast_fail));
            } finally {
                // Restored in finally so that a failed check does not leave the next screen, or
                // the next test, pointed at the unreachable address.
                Url.getInstance().setBaseASPNETUrl(server);
            }
        }
    }

    /**
     * Clearing the toasts first stops an earlier toast from satisfying the wait. The latest dialog
     * right after open is taken as the screen's loading dialog, and it must be closed when the
     * expected message appears.
     */
    private void detailFails(Class<? extends Activity> screen, String message) throws Exception {
        ShadowToast.reset();
        open(screen, new Intent(mMain, screen).putExtra("order", order("MT000000000000", "5")).putExtra("from", "ing"));
        Dialog loading = ShadowDialog.getLatestDialog();
        AppSteps.until(() -> message.equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing());
    }

    /**
     * OrderDetailActivity, opened with an arranging state, shows the route and the cancel button;
     * cancelling through the two dialogs closes it and changes the trip's trip_code on the server.
     */
    @Test
    public void orderDetailShowsAnOrderWithItsRouteAndCancelsIt() throws Exception {
        String no = trip("5", true);
        OrderBean order = new OrderBean();
        order.setOrderNum(no);
        order.setServerType("5");
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent(mMain, OrderDetailActivity.class)
                .putExtra("order", order).putExtra("from", "ing").putExtra("orderState", mMain.getString(R.string.order_state_arranging)));
        // Both the distance text and the drawn route must appear, since the map and the text are
        // filled separately.
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_min).startsWith("11.2" + detail.getString(R.string.km)) && !polylines(detail).isEmpty());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cancel).getVisibility());
        detail.findViewById(R.id.tv_cancel).performClick();
        press("will be refunded in full. Cancel this trip?", AlertDialog.BUTTON_NEGATIVE);
        press("Order " + no + " has been cancelled", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());
        // 13 is also the trip_code that cancelling from the waiting screen produces.
        assertEquals("13", AppSteps.tripDetail(no).getString("trip_code"));
    }

    /**
     * DriverArrangingFragment, attached by hand to OrderActivity's content, must list only the
     * paid trip and open OrderDetailActivity with that trip's OrderBean.
     */
    @Test
    public void driverArrangingFragmentListsTheTripsInProgressThroughTheLegacyList() throws Exception {
        String paid = trip("5", true);
        trip("5", false);
        OrderActivity host = myTrips();
        // commitNow attaches the fragment at once, so list can find it right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DriverArrangingFragment()).commitNow();
        ListView trips = list(host, DriverArrangingFragment.class);
        AppSteps.until(() -> rows(trips) == 1);
        assertEquals(paid, text(trips, 1, R.id.tv_trip_num));
        trips.performItemClick(row(trips, 1), 1, 0);
        // The started intent carries the row's OrderBean under "order".
        assertEquals(paid, ((OrderBean) next(OrderDetailActivity.class).getSerializableExtra("order")).getOrderNum());
    }

    // ---- the checks and paths the jobs rest on ----

    @Test
    public void aCancelReasonMustBeChosenAndOtherMustBeWritten() throws Exception {
        // The cancel button checks its input in order: no reason chosen, then "other" chosen with
        // an empty text. Only after both pass does the cancellation go through, and the text typed
        // is stored as the reason.
        String no = trip("6", true);
        AppSteps.dispatch(no);
        CancelTextActivity cancel = open(CancelTextActivity.class, new Intent(mMain, CancelTextActivity.class)
                .putExtra("from", "2").putExtra("id", no));
        ListView reasons = cancel.findViewById(R.id.lv_cancel);
        AppSteps.until(() -> reasons.getAdapter().getCount() == 5);
        View send = AppSteps.byText(cancel.getWindow().getDecorView(), cancel.getString(R.string.cancel_car));
        send.performClick();
        assertEquals(cancel.getString(R.string.please_select_cancel_reason), ShadowToast.getTextOfLatestToast());
        // Choosing "other" (the last of the five rows) reveals the et_reason field.
        row(reasons, 4).findViewById(R.id.tv_content).performClick(); // other
        EditText reason = cancel.findViewById(R.id.et_reason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        send.performClick();
        assertEquals(cancel.getString(R.string.please_input_cancel_reason), ShadowToast.getTextOfLatestToast());
        reason.setText("My flight was delayed");
        send.performClick();
        press("Order " + no + " has been cancelled", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("My flight was delayed", AppSteps.tripDetail(no).getString("cancel_reason"));
    }

    /**
     * Submitting checks, in order: the service rating, a service reason if unsatisfied, the driver
     * rating, and a driver reason if unsatisfied; each step here fixes the last failure.
     */
    @Test
    public void aReviewNeedsBothRatingsAndAReasonForEachUnsatisfiedOne() throws Exception {
        ReviewActivity review = review(completed());
        ListView service = review.findViewById(R.id.ll_kf_list), driver = review.findViewById(R.id.ll_sj_list);
        View submit = review.findViewById(R.id.btn_unbind);
        submit.performClick();
        assertEquals(review.getString(R.string.tip_text_review_kf), ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.ll_kf_bmy).performClick();
        submit.performClick();
        assertEquals(review.getString(R.string.tip_text_review_kf_yy), ShadowToast.getTextOfLatestToast());
        // Service reasons fill rows 0 to 3 and driver reasons rows 0 to 4; this list has no
        // header, unlike the trip lists.
        row(service, 0).findViewById(R.id.tv_content).performClick();
        submit.performClick();
        assertEquals(review.getString(R.string.tip_text_review_sj), ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.ll_sj_bmy).performClick();
        submit.performClick();
        assertEquals(review.getString(R.string.tip_text_review_sj_yy), ShadowToast.getTextOfLatestToast());
        row(driver, 3).findViewById(R.id.tv_content).performClick();
        submit.performClick();
        AppSteps.until(() -> review.getString(R.string.tip_text_review_result).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A trip already rated (driver unsatisfied, reasons 2 and 4) opens read-only: no submit
     * button, only the chosen rating shown, and the chosen reasons stay highlighted when tapped.
     */
    @Test
    public void anExistingReviewIsShownReadOnly() throws Exception {
        String no = completed();
        // rank_car 3 is unsatisfied, the same mapping as in aCompletedTripIsRated; reason 4 is
        // driver row 3, because the reasons are counted from 1.
        AppSteps.server("/api/v_2_0_0/trip/assess_one", "order_number=" + no + "&rank_service=1&rank_car=3&reason_service=&reason_car=2|4");
        ReviewActivity review = review(no);
        ListView driver = review.findViewById(R.id.ll_sj_list);
        AppSteps.until(() -> review.findViewById(R.id.btn_unbind).getVisibility() == View.GONE);
        assertEquals(View.GONE, review.findViewById(R.id.ll_sj_fcmy).getVisibility());
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_sj_bmy).getVisibility());
        int checked = review.getResources().getColor(R.color.text_check_color);
        TextView detour = row(driver, 3).findViewById(R.id.tv_content);
        assertEquals(checked, detour.getCurrentTextColor());
        detour.performClick();
        // The row is looked up again after the click, in case it was redrawn, and it must still
        // have the checked colour.
        assertEquals(checked, ((TextView) row(driver, 3).findViewById(R.id.tv_content)).getCurrentTextColor());
    }

    /**
     * The waiting screen's jump link starts OrderActivity, and its cancel asks first, then cancels
     * the order and closes.
     */
    @Test
    public void theWaitingScreenOpensMyTripsAndCancelsAfterAsking() throws Exception {
        String no = trip("5", true);
        OrderPaySuccessActivity waiting = waiting(no);
        waiting.findViewById(R.id.tv_jump).performClick();
        // next only has to find the started intent; the screen is not built.
        next(OrderActivity.class);
        waiting.findViewById(R.id.tv_cancel).performClick();
        press("Cancel this order?", AlertDialog.BUTTON_NEGATIVE);
        press("Order " + no + " has been cancelled", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(waiting.isFinishing());
        assertEquals("13", AppSteps.tripDetail(no).getString("trip_code"));
    }

    /**
     * With the alert-message setting missing, the waiting screen reloads its settings, restarts
     * itself once with the same intent, and then shows its text and route.
     */
    @Test
    public void theWaitingScreenWithoutItsTextsReloadsThemAndKeepsTheOrder() throws Exception {
        String no = trip("5", true);
        // Removing this key before the screen opens is what makes it restart.
        AppSteps.settings().edit().remove("MCT_CONFIG_ALERT_MESSAGE").commit();
        OrderPaySuccessActivity first = waiting(no);
        assertTrue(first.isFinishing());
        Intent again = next(OrderPaySuccessActivity.class);
        assertNull(shadowOf(first).getNextStartedActivity()); // one restart, not one a label
        // The reload writes the key back before the restarted screen is built.
        AppSteps.until(() -> AppSteps.settings().contains("MCT_CONFIG_ALERT_MESSAGE"));
        OrderPaySuccessActivity waiting = open(OrderPaySuccessActivity.class, again);
        assertEquals("We are finding a driver for you.", AppSteps.text(waiting, R.id.t1));
        AppSteps.until(() -> !polylines(waiting).isEmpty());
    }

    /**
     * An unknown order number on the waiting screen must give a toast and leave no dialog showing.
     */
    @Test
    public void theWaitingScreenForAnOrderTheServerDoesNotKnowSaysSoAndClosesItsSpinner() throws Exception {
        waiting("20990101000000");
        AppSteps.until(() -> "Order not found.".equals(AppSteps.toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- steps ----

    /** A ride-now trip, paid and driven to its end. */
    private String completed() throws Exception {
        // For a use type 5 trip the four dispatches are DS, DA, CS and CA, the sequence shown in
        // afterPayingTheMemberWaitsForTheDriverWhoTakesThemToTheEndAndIsRated.
        String no = trip("5", true);
        for (int i = 0; i < 4; i++) {
            AppSteps.dispatch(no);
        }
        return no;
    }

    /** The order as a list row hands it to a detail screen. */
    private static OrderBean order(String no, String serverType) {
        // Only the number and the server type are set; the detail screens load everything else
        // themselves.
        OrderBean order = new OrderBean();
        order.setOrderNum(no);
        order.setServerType(serverType);
        return order;
    }

    /** ReviewActivity as a completed row's review opens it, with its reasons loaded. */
    private ReviewActivity review(String no) throws Exception {
        OrderBean order = new OrderBean();
        order.setOrderNum(no);
        // Only the order number is set, which is all the review screen is given here.
        ReviewActivity review = open(ReviewActivity.class, new Intent(mMain, ReviewActivity.class).putExtra("order", order));
        AppSteps.until(() -> ((ListView) review.findViewById(R.id.ll_kf_list)).getAdapter().getCount() == 4
                && ((ListView) review.findViewById(R.id.ll_sj_list)).getAdapter().getCount() == 5);
        return review;
    }

    /** The waiting screen as a payment screen opens it. */
    private OrderPaySuccessActivity waiting(String no) throws Exception {
        OrderBean paid = new OrderBean();
        paid.setOrderNum(no);
        paid.setServerType("5");
        // IntentUtils starts the screen from mMain; next then takes that intent from the queue and
        // open builds the screen from it.
        IntentUtils.jumpOrderPaySuccessActivity(mMain, paid);
        return open(OrderPaySuccessActivity.class, next(OrderPaySuccessActivity.class));
    }

    /** A past or unpaid trip's detail: its number, distance and time, and the route on the map. */
    private static void detailShowsItsRoute(Activity detail, String no) throws Exception {
        // For example, with a "km" label and a "minutes" label the text is 11.2km/22minutes, built
        // from the kilo and minute values trip sends.
        AppSteps.until(() -> AppSteps.text(detail, R.id.tv_km_min).equals("11.2" + detail.getString(R.string.km) + "/22"
                + detail.getString(R.string.minutes)) && !polylines(detail).isEmpty());
        assertEquals(no, AppSteps.text(detail, R.id.tv_trip_num));
    }

    /**
     * Controllers built by open during one test; JUnit creates a fresh test instance for each
     * test, so this list starts empty every time.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> screen : mOpened) {
            // Each screen goes through pause, stop and destroy, in the order it was opened.
            screen.pause().stop().destroy();
        }
        // Runs after the screens are closed, so the answers they were waiting for land with no
        // screen left to update.
        AppSteps.answered(); // answers still on their way land before the next test
    }

    /** Builds a started screen as Android would, closed after the test (its polls stop). */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible, as a
        // launch would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /** Waits for the alert dialog whose message holds the text. */
    private static AlertDialog dialog(String text) throws Exception {
        // Only the latest alert dialog is looked at, so an earlier one still on screen is never
        // matched. String.valueOf turns a null message into "null" instead of throwing.
        AppSteps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the alert dialog whose message holds the text. */
    private static void press(String text, int button) throws Exception {
        dialog(text).getButton(button).performClick();
        // Gives the button's handler 50 ms through AppSteps.idle before the caller goes on.
        AppSteps.idle(50);
    }

    private static List<Polyline> polylines(Activity screen) {
        // Reads the private mPolylines list of the map inside the screen's map_view by reflection;
        // the screen must have a map_view.
        return ReflectionHelpers.getField(((MapView) screen.findViewById(R.id.map_view)).getMap(), "mPolylines");
    }

    private static List<Marker> markers(Activity screen) {
        // The same reflective read for the mMarkers list.
        return ReflectionHelpers.getField(((MapView) screen.findViewById(R.id.map_view)).getMap(), "mMarkers");
    }

    /**
     * A trip of the signed-in member from Window of the World to the Civic Center, 11.2 km and 22
     * minutes, created (and paid in cash) as the app sends it; use type 5 rides now, 6 in three hours,
     * 7 (a day charter) tomorrow.
     */
    private String trip(String useType, boolean paid) throws Exception {
        // The signed-in member's id and cid are sent as member_id and token.
        UserView user = AppSteps.user();
        // Ride-now (5) starts now, a day charter (7) 25 hours on, and any other type 3 hours on;
        // for type 7 that is 25 × 3,600,000 = 90,000,000 ms added to the current time.
        long start = System.currentTimeMillis() + ("5".equals(useType) ? 0 : "7".equals(useType) ? 25 : 3) * 3600000L;
        JSONObject create = new JSONObject().put("member_id", user.getMemberId()).put("token", user.getMemberCid())
                .put("use_type", useType).put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)))
                .put("vehicle", "2").put("kilo", "11.2").put("minute", "22").put("days", "0")
                .put("origin", AppSteps.place("Window of the World", 22.5361, 113.9735))
                .put("destination", AppSteps.place("Shenzhen Civic Center", 22.5431, 114.0579)).put("passenger_count", "1");
        JSONObject data = AppSteps.createTrip(create);
        // Paid trips are settled in cash for the exact total_currency_fee returned on creation.
        if (paid) {
            AppSteps.server("/api/v_2_0_0/pay/cashpayment", "ordernumber=" + data.getString("order_number")
                    + "&total_fee=" + data.getString("total_currency_fee"));
        }
        return data.getString("order_number");
    }

    /** The side menu's "My trips". */
    private OrderActivity myTrips() throws Exception {
        // Taps the side-menu row labelled with the my-trips string on mMain.
        AppSteps.tapRow(mMain, R.string.home_slide_my_trip);
        return open(OrderActivity.class, next(OrderActivity.class));
    }

    /** Waits for the app to start the screen (its class name, or the start of its address). */
    private static Intent next(String screen) throws Exception {
        // A one-element array lets the lambda hand the matching intent back out.
        Intent[] found = new Intent[1];
        AppSteps.until(() -> {
            // Drains the application's queue of started intents; each non-matching intent is
            // consumed and dropped, so a later next call cannot find it.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // An intent matches on its component's class name, or else on its data URI
                // beginning with the given text; an intent with no component compares against "".
                if (screen.equals(i.getComponent() != null ? i.getComponent().getClassName() : "")
                        || String.valueOf(i.getData()).startsWith(screen)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Intent next(Class<?> screen) throws Exception {
        return next(screen.getName());
    }

    /**
     * Finds the attached fragment of the given class and returns its lv_route list; if that page's
     * fragment is not attached the test fails with an AssertionError.
     */
    private static ListView list(OrderActivity orders, Class<? extends Fragment> page) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.lv_route);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static int rows(ListView list) {
        // Every trip list has a header and a footer, so an empty list gives 2 − 2 = 0.
        return list.getAdapter().getCount() - 2;
    }

    /** The row view at the list position (an XListView's first row is at 1, after its header). */
    private static View row(ListView list, int position) {
        // Measuring and laying the list out 1080 × 20000 px makes it create child views for its
        // rows; getChildAt counts from the first visible position, so the position is shifted by
        // it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position, int id) {
        // Reads the text of the view with the given id inside that row through AppSteps.text.
        return AppSteps.text(row(list, position), id);
    }

    private static void pullDown(ListView list) {
        // Every event shares one timestamp; only the positions change.
        long t = System.currentTimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twelve moves from y = 60 to 610 in 50 px steps after a down at y = 10: a 600 px drag
        // that triggers the list's pull-to-refresh.
        for (int y = 60; y <= 610; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    private static View footer(ListView list) {
        // The clickable footer is the parent of the footer's hint text view, so that parent is
        // returned for performClick.
        return (View) list.findViewById(R.id.xlistview_footer_hint).getParent();
    }
}
