package com.galriro.maitexi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.fragment.ArrangingFragment;
import com.galriro.maitexi.fragment.WaitPayFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The trips jobs, each from the screen a user reaches it from. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private MainActivity mMain;

    @Before
    public void signedIn() throws Exception {
        AppSteps.locate(22.5361, 113.9735);
        AppSteps.signIn(AppSteps.register("Trip Tester"));
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSteps.idle(300);
    }

    @Test
    public void myTripsListsTheTripsByStateTenAPage() throws Exception {
        String paid = trip("5", true);
        for (int i = 0; i < 11; i++) {
            trip("5", false);
        }
        OrderActivity orders = myTrips();
        ListView arranging = list(orders, ArrangingFragment.class);
        AppSteps.until(() -> rows(arranging) == 1);
        assertEquals(paid, text(arranging, 0, R.id.tv_trip_num));
        String later = trip("5", true);
        pullDown(arranging);
        AppSteps.until(() -> rows(arranging) == 2);
        assertEquals(later, text(arranging, 0, R.id.tv_trip_num));

        orders.findViewById(R.id.tab_wait_pay).performClick();
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
        ListView unpaid = list(orders, WaitPayFragment.class);
        AppSteps.until(() -> rows(unpaid) == 10);
        footer(unpaid).performClick();
        AppSteps.until(() -> rows(unpaid) == 11);
        footer(unpaid).performClick();
        assertEquals(orders.getString(R.string.xlistview_footer_hint_no_data), ShadowToast.getTextOfLatestToast());

        orders.findViewById(R.id.tab_complete).performClick();
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
    }

    // ---- steps ----

    /** A trip of the signed-in member, booked (and paid by cash) as the app sends it: use type, from Window of the World. */
    private String trip(String useType, boolean paid) throws Exception {
        UserView user = ((BaseApplication) RuntimeEnvironment.getApplication()).getUserView();
        JSONObject origin = new JSONObject().put("city_pyname", "Shenzhen").put("address", "Window of the World")
                .put("position", new JSONObject().put("latitude", 22.5361).put("longitude", 113.9735));
        JSONObject destination = new JSONObject().put("city_pyname", "Shenzhen").put("address", "Shenzhen Civic Center")
                .put("position", new JSONObject().put("latitude", 22.5431).put("longitude", 114.0579));
        long start = System.currentTimeMillis() + ("5".equals(useType) ? 0 : 3 * 3600000L);
        JSONObject create = new JSONObject().put("member_id", user.getMemberId()).put("token", user.getMemberCid())
                .put("use_type", useType).put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)))
                .put("vehicle", "2").put("kilo", "11.2").put("minute", "22").put("days", "0")
                .put("origin", origin).put("destination", destination).put("passenger_count", "1");
        JSONObject data = new JSONObject(AppSteps.server("/api/v_2_0_0/trip/create_new", create.toString())).getJSONObject("data");
        if (paid) {
            AppSteps.server("/api/v_2_0_0/pay/cashpayment", "ordernumber=" + data.getString("order_number")
                    + "&total_fee=" + data.getString("total_currency_fee"));
        }
        return data.getString("order_number");
    }

    /** The side menu's "My trips". */
    private OrderActivity myTrips() {
        ((View) byText(mMain.getWindow().getDecorView(), mMain.getString(R.string.home_slide_my_trip)).getParent()).performClick();
        return Robolectric.buildActivity(OrderActivity.class, next(mMain, OrderActivity.class)).setup().get();
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        assertTrue(screen.getSimpleName() + " not started", intent != null);
        return intent;
    }

    private static ListView list(OrderActivity orders, Class<? extends Fragment> page) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.lv_route);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
    }

    private static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int index, int id) {
        return ((TextView) row(list, index).findViewById(id)).getText().toString();
    }

    private static void pullDown(ListView list) {
        long t = System.currentTimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    private static View footer(ListView list) {
        return (View) list.findViewById(R.id.xlistview_footer_hint).getParent();
    }

    private static TextView byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
