/*
 * Pays unpaid trips end to end against the server named by the maitexi.server property, under
 * Robolectric. Each test registers and signs in a member, creates a trip with unpaidOrder and
 * reaches ConfirmOrderActivity by tapping the order's pay button in My trips; choose then picks a
 * method row, taps Pay and returns the intent for the next screen. Web pay pages are fetched and
 * submitted with OkHttp outside the WebView, and follow hands the resulting address to the
 * screen's WebViewClient. Results are read from toasts, dialogs, started activities and the
 * server's trip detail.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.alert;
import static com.galriro.maitexi.AppSteps.auth;
import static com.galriro.maitexi.AppSteps.createTrip;
import static com.galriro.maitexi.AppSteps.fillCard;
import static com.galriro.maitexi.AppSteps.idle;
import static com.galriro.maitexi.AppSteps.later;
import static com.galriro.maitexi.AppSteps.place;
import static com.galriro.maitexi.AppSteps.register;
import static com.galriro.maitexi.AppSteps.server;
import static com.galriro.maitexi.AppSteps.signIn;
import static com.galriro.maitexi.AppSteps.start;
import static com.galriro.maitexi.AppSteps.text;
import static com.galriro.maitexi.AppSteps.toast;
import static com.galriro.maitexi.AppSteps.tripDetail;
import static com.galriro.maitexi.AppSteps.until;
import static com.galriro.maitexi.AppSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.util.Url;
import com.google.android.material.tabs.TabLayout;
import com.paypal.android.sdk.payments.PayPalAnswer;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Paying an unpaid trip from My trips: the pay screen, the card form, PayPal, Alipay, iPayLinks with cash, the legacy pay page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The number the payment tests pay with; the same digits ending in 2 are the refused number.
     */
    private static final String CARD = "4111111111111111";

    @Test
    public void waitPayRowOpensPayScreenWithOrderAndServersMethods() throws Exception {
        signIn(register("Pay Screen"));
        JSONObject order = unpaidOrder();
        ConfirmOrderActivity pay = payScreen(order.getString("order_number"));

        // Each shown field is compared with the server's answer from unpaidOrder, not with the
        // values the test sent.
        assertEquals(order.getString("vehicle"), text(pay, R.id.tv_car_type));
        assertEquals(order.getString("start_time"), text(pay, R.id.tv_time));
        assertEquals(order.getString("use_type"), text(pay, R.id.tv_server_type));
        assertEquals("Window of the World", text(pay, R.id.tv_start_address));
        assertEquals("Shenzhen Bay Park", text(pay, R.id.tv_end_address));
        assertEquals(order.getString("total_currency_fee"), text(pay, R.id.tv_price));
        // payList answers DH, PP, EECPay, PW-WX, PW-ZFB; no WeChat app is installed here
        for (int row : new int[]{R.id.ll_pay_dh, R.id.ll_pay_pal, R.id.ll_pay_master, R.id.ll_pay_ali}) {
            assertEquals(View.VISIBLE, pay.findViewById(row).getVisibility());
        }
        for (int row : new int[]{R.id.ll_pay_wx, R.id.ll_pay_visa, R.id.ll_pay_union}) {
            assertEquals(View.GONE, pay.findViewById(row).getVisibility());
        }
    }

    @Test
    public void payingAfterSigningInElsewhereAsksToSignInAgain() throws Exception {
        String number = register("Pay Stale");
        signIn(number);
        ConfirmOrderActivity pay = payScreen(unpaidOrder().getString("order_number"));
        // A second sign-in made straight against the API, outside the app, for the same number;
        // after it the Pay tap gives the logout_text dialog and starts no screen.
        server("/api/v_2_0_0/member/signin", "username=86" + number + "&password=secret1");

        pay.findViewById(R.id.confirm).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(pay.getString(R.string.logout_text), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void cardFormPaysTheOrderAndIsPrefilledNextTime() throws Exception {
        signIn(register("Card Payer"));
        String order = unpaidOrder().getString("order_number");
        // The ll_pay_master row leads to JCBCardActivity; its fillCard takes the number, month and
        // year spinner positions and the CVV.
        JCBCardActivity form = start(JCBCardActivity.class, choose(payScreen(order), R.id.ll_pay_master));
        fillCard(form, CARD, 3, 2, "123");
        form.findViewById(R.id.btn_submit).performClick();

        // A paid order shows the success screen, is recorded as EECPay and moves to the first tab
        // of My trips.
        assertEquals(OrderPaySuccessActivity.class.getName(), started(form).getComponent().getClassName());
        assertEquals("EECPay", tripDetail(order).getString("pay_method"));
        assertListed(0, order);

        // A second unpaid order opens the same form, to check what was kept from the first
        // payment.
        JCBCardActivity next = start(JCBCardActivity.class, choose(payScreen(unpaidOrder().getString("order_number")), R.id.ll_pay_master));
        assertEquals("", text(next, R.id.et_card_number)); // the expiry is kept, the card number is not
        assertEquals(3, ((Spinner) next.findViewById(R.id.moth)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) next.findViewById(R.id.year)).getSelectedItemPosition());
    }

    @Test
    public void cardFormChecksNumberExpiryCvvAndShowsRefusals() throws Exception {
        signIn(register("Card Checks"));
        String order = unpaidOrder().getString("order_number");
        JCBCardActivity form = start(JCBCardActivity.class, choose(payScreen(order), R.id.ll_pay_master));
        View submit = form.findViewById(R.id.btn_submit);

        // An empty form fails on the number first; each step below fills one more field, so the
        // checks run as number, expiry, CVV.
        submit.performClick();
        assertEquals(form.getString(R.string.toast_credit_num), toast());
        // Year position 0 means no year chosen; the empty CVV is not reached because expiry is
        // checked before it.
        fillCard(form, CARD, 3, 0, "");
        submit.performClick();
        assertEquals(form.getString(R.string.toast_credit_expire), toast());
        fillCard(form, CARD, 3, 2, "");
        submit.performClick();
        assertEquals(form.getString(R.string.toast_credit_cvv), toast());

        // This refusal comes back as a dialog with the server's reason, and the order's pay_state
        // stays 0.
        fillCard(form, "4111111111111112", 3, 2, "123");
        submit.performClick();
        assertEquals("The card was declined: The card number is not valid.", dialogText());
        assertEquals(0, tripDetail(order).getInt("pay_state"));

        fillCard(form, CARD, 3, 2, "123");
        submit.performClick();
        // started consumes the success intent; the second submit for the same order is refused as
        // already paid.
        started(form);
        submit.performClick();
        assertEquals("This order has already been paid.", dialogText());

        // the server cannot be reached
        try (ServerSocket closed = new ServerSocket(0)) {
            Url.getInstance().setBaseASPNETUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        submit.performClick();
        until(() -> form.getString(R.string.toast_fail).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weChatRefusedClosesItsSpinnerAndSaysWhy() throws Exception {
        // Registering this package makes the ll_pay_wx row usable, which stays hidden when it is
        // absent.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        signIn(register("WeChat Paid"));
        String order = unpaidOrder().getString("order_number");
        ConfirmOrderActivity pay = payScreen(order);
        // Marks the order paid through the API before Pay is tapped, so the request is refused
        // with the already-paid toast.
        server("/api/v_2_1_0/HandPaySuccess", "orderNumber=" + order);
        pay.findViewById(R.id.ll_pay_wx).performClick();
        pay.findViewById(R.id.confirm).performClick();

        until(() -> "This order has already been paid.".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payPalCancelledLeavesTheOrderUnpaid() throws Exception {
        signIn(register("PayPal Cancel"));
        JSONObject order = unpaidOrder();
        ConfirmOrderActivity pay = payScreen(order.getString("order_number"));
        // Opening the pay screen starts PayPalService.
        assertEquals(PayPalService.class.getName(), shadowOf(pay).getNextStartedService().getComponent().getClassName());
        Intent request = choose(pay, R.id.ll_pay_pal);
        // The payment built for the order carries its total as the amount and its number as the
        // short description.
        JSONObject payment = ((PayPalPayment) request.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT)).toJSONObject();
        assertEquals(order.getString("total_currency_fee"), payment.getString("amount"));
        assertEquals(order.getString("order_number"), payment.getString("short_description"));

        // The PayPal screen is started and its result code and data are fed back without any user
        // input, which the pay screen treats as a failure.
        PaymentActivity payPal = start(PaymentActivity.class, request);
        shadowOf(pay).receiveResult(request, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        assertEquals(pay.getString(R.string.pay_fail), toast());
        assertEquals(0, tripDetail(order.getString("order_number")).getInt("pay_state"));
    }

    @Test
    public void payPalConfirmedTellsTheServerAndOpensTheWaitingScreen() throws Exception {
        signIn(register("PayPal Paid"));
        String order = unpaidOrder().getString("order_number");
        ConfirmOrderActivity pay = payScreen(order);
        Intent request = choose(pay, R.id.ll_pay_pal);

        // A confirmed answer built for this request is delivered with RESULT_OK, as after a
        // completed PayPal payment.
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, PayPalAnswer.confirmed(request));
        assertEquals(OrderPaySuccessActivity.class.getName(), started(pay).getComponent().getClassName());
        assertEquals("PayPal", tripDetail(order).getString("pay_method"));
    }

    @Test
    public void alipayWithoutItsAppLeavesTheOrderUnpaid() throws Exception {
        signIn(register("Alipay Unpaid"));
        String order = unpaidOrder().getString("order_number");
        ConfirmOrderActivity pay = payScreen(order);
        pay.findViewById(R.id.ll_pay_ali).performClick();
        pay.findViewById(R.id.confirm).performClick();

        // The failure arrives after an attempt of unknown length, so the loop polls every 200 ms
        // for up to 60000 ms for any toast.
        for (long end = System.currentTimeMillis() + 60000; toast() == null && System.currentTimeMillis() < end; ) {
            idle(200);
        }
        assertEquals(pay.getString(R.string.pay_fail), toast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, tripDetail(order).getInt("pay_state"));
    }

    @Test
    public void alipayPaidOpensTheSuccessScreen() throws Exception {
        signIn(register("Alipay Paid"));
        ConfirmOrderActivity pay = payScreen(unpaidOrder().getString("order_number"));
        // What PayTask.payV2 hands the screen once Alipay's app, which this machine lacks, has paid.
        Handler handler = ReflectionHelpers.getField(pay, "mHandler");
        // Message what 1 carries the result map the handler reads; later gives its follow-up time
        // to start the success screen.
        handler.obtainMessage(1, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        later(2000);
        assertEquals(OrderPaySuccessActivity.class.getName(), started(pay).getComponent().getClassName());
    }

    @Test
    public void iPayLinksWithoutACardBindsOneThenPaysOnItsPage() throws Exception {
        signIn(register("IPay Binder"));
        String order = unpaidOrder().getString("order_number");
        // With no bound card, the ll_pay_dh row opens PayMethodActivity; binding a card there
        // continues to the pay page.
        PayMethodActivity method = start(PayMethodActivity.class, choose(payScreen(order), R.id.ll_pay_dh));
        until(() -> method.findViewById(R.id.lay_unbound).getVisibility() == View.VISIBLE);
        method.findViewById(R.id.lay_unbound).performClick();
        CreditCardActivity card = start(CreditCardActivity.class, shadowOf(method).getNextStartedActivity());
        fillCard(card, CARD, 3, 2, "123", "Ada", "Binder");
        card.findViewById(R.id.btn_submit).performClick();

        // After binding, the card form itself starts the web pay screen.
        iPayActivity web = start(iPayActivity.class, started(card));
        pressVolume(web);
        // The pay page loads from the server's /ipaylinks/payment_new path, and a volume key does
        // not close it.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl()
                .startsWith(System.getProperty("maitexi.server") + "/ipaylinks/payment_new?"));
        follow(web, submitPage(web));
        assertEquals(web.getString(R.string.toast_pay_success), toast());
        assertEquals(OrderPaySuccessActivity.class.getName(), started(web).getComponent().getClassName());
        assertEquals("iPayLinks", tripDetail(order).getString("pay_method"));
        assertListed(0, order);
    }

    @Test
    public void iPayLinksRefusedAsksAboutCashWhoseYesPays() throws Exception {
        signIn(register("IPay Cash"));
        // With a card bound before the order exists, the ll_pay_dh row goes straight to the web
        // pay screen.
        bindCard();
        String order = unpaidOrder().getString("order_number");
        Intent request = choose(payScreen(order), R.id.ll_pay_dh);
        iPayActivity web = start(iPayActivity.class, request);
        // Cancelling the card through the API before the page is submitted makes the redirect the
        // refused one.
        server("/api/v_2_0_0/trip/cancel_card", auth());
        String refused = submitPage(web);

        follow(web, refused);
        AlertDialog cash = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(web.getString(R.string.xianjinzhifu), shadowOf(cash).getMessage().toString());
        // The neutral button declines cash: failure toast, screen closed and order still unpaid.
        cash.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(50);
        assertEquals(web.getString(R.string.toast_pay_fail), toast());
        assertTrue(web.isFinishing());
        assertEquals(0, tripDetail(order).getInt("pay_state"));

        // The same request and refused address are replayed, and the negative button accepts cash,
        // which pays the order.
        iPayActivity again = start(iPayActivity.class, request);
        follow(again, refused);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertEquals(OrderPaySuccessActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals("cash", tripDetail(order).getString("pay_method"));
        assertListed(0, order);
    }

    @Test
    public void legacyPayScreenShowsTheOrderAndPaysItWithTheBoundCard() throws Exception {
        signIn(register("Legacy Pay"));
        bindCard();
        String order = unpaidOrder().getString("order_number");
        // The legacy screen takes the order number and title as extras and loads the server's
        // /api/zhif_dh.asp page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("ordernumber", order).putExtra("title", "Pay");
        PayActivity back = start(PayActivity.class, intent);
        String url = shadowOf((WebView) back.findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("maitexi.server") + "/api/zhif_dh.asp?"));
        String page = get(url);
        assertTrue(page.contains("Order " + order));
        // The first href containing pay-ok is resolved against the page address, so relative links
        // work; following it gives toast_pay_fail and closes the screen.
        Matcher link = Pattern.compile("href=\"([^\"]*pay-ok[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        follow(back, HttpUrl.parse(url).resolve(link.group(1)).toString());
        assertEquals(back.getString(R.string.toast_pay_fail), toast());
        assertTrue(back.isFinishing());

        PayActivity legacy = start(PayActivity.class, intent);
        pressVolume(legacy);
        // Submitting the page's form instead pays the order: pay_state becomes 1.
        follow(legacy, submitPage(legacy));
        assertEquals(legacy.getString(R.string.toast_pay_success), toast());
        assertEquals(1, tripDetail(order).getInt("pay_state"));
    }

    // ---- steps ----

    /** An unpaid ride "now" of the signed-in member, created as the booking screen sends it; the server's answer. */
    private static JSONObject unpaidOrder() throws Exception {
        // Fields as the booking screen sends them: use_type 0 for a ride now, start_time to the
        // minute, origin and destination from place with latitude and longitude, and empty
        // passenger, flight and train objects.
        JSONObject trip = new JSONObject().put("member_id", user().getMemberId()).put("token", user().getMemberCid())
                .put("use_type", "0").put("vehicle", "2").put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("kilo", "4.2").put("minute", "12").put("days", "0.0").put("passenger_count", "1")
                .put("origin", place("Window of the World", 22.5348, 113.9738))
                .put("destination", place("Shenzhen Bay Park", 22.5098, 113.9546)).put("passenger", new JSONObject())
                .put("flight", new JSONObject()).put("train", new JSONObject());
        return createTrip(trip);
    }

    /** Binds a card to the signed-in member through the API, as the card form does. */
    private static void bindCard() throws Exception {
        // Expiry month 03 and year 40 are sent as two-digit strings along with the member's auth
        // fields.
        server("/api/v_2_0_0/trip/bind_card", auth() + "&card_holder_number=" + CARD
                + "&card_expirationmonth=03&card_expirationyear=40&security_code=123&card_holder_firstname=Ada&card_holder_lastname=Card");
    }

    /** My trips, the wait-pay tab, the order's pay button: the pay screen it opens, its methods loaded. */
    private static ConfirmOrderActivity payScreen(String order) throws Exception {
        OrderActivity trips = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ((TabLayout) trips.findViewById(R.id.tab)).getTabAt(2).view.performClick();
        // A one-element array lets the lambda store the row it finds, since a captured local must
        // be effectively final.
        View[] row = new View[1];
        until(() -> (row[0] = row(trips, order)) != null);
        row[0].findViewById(R.id.tv_pay).performClick();
        ConfirmOrderActivity pay = start(ConfirmOrderActivity.class, shadowOf(trips).getNextStartedActivity());
        // ll_pay becomes visible once the pay methods have loaded, which choose relies on.
        until(() -> pay.findViewById(R.id.ll_pay).getVisibility() == View.VISIBLE);
        return pay;
    }

    /** My trips lists the order on the given tab (0: arranging, the paid ones). */
    private static void assertListed(int tab, String order) throws Exception {
        OrderActivity trips = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ((TabLayout) trips.findViewById(R.id.tab)).getTabAt(tab).view.performClick();
        until(() -> row(trips, order) != null);
    }

    /** The row of the shown trip list that carries the order number. */
    private static View row(OrderActivity trips, String order) {
        for (androidx.fragment.app.Fragment f : trips.getSupportFragmentManager().getFragments()) {
            // Only fragments marked visible to the user and already holding a view are searched,
            // so the row comes from the tab now shown; a number matches if the row's text contains
            // it.
            if (f.getUserVisibleHint() && f.getView() != null) {
                ViewGroup list = f.getView().findViewById(R.id.lv_route);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView number = list.getChildAt(i).findViewById(R.id.tv_trip_num);
                    if (number != null && number.getText().toString().contains(order)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /** Chooses a method's row, taps Pay: what the pay screen starts. */
    private static Intent choose(ConfirmOrderActivity pay, int row) throws Exception {
        pay.findViewById(row).performClick();
        pay.findViewById(R.id.confirm).performClick();
        return started(pay);
    }

    private static Intent started(Activity activity) throws Exception {
        // peek waits without consuming; get then takes the intent, so each started screen is
        // returned once.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page the web view shows, as a browser fetches it. */
    private static String get(String url) throws Exception {
        // A plain fetch with no cookies or session; the body is read whole as a string.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Submits the form of the pay page the web view shows: the address the server redirects to. */
    private static String submitPage(Activity screen) throws Exception {
        String page = shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
        // The page is read with regular expressions: the first form action and every name/value
        // pair in that attribute order, names of word characters only.
        Matcher form = Pattern.compile("<form action=\"([^\"]*)\"").matcher(get(page));
        assertTrue(form.find());
        // Fields are sent as query parameters on the action resolved against the page address.
        HttpUrl.Builder submit = HttpUrl.parse(page).resolve(form.group(1)).newBuilder();
        for (Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(get(page)); field.find(); ) {
            submit.addQueryParameter(field.group(1), field.group(2));
        }
        // Redirects are not followed so the Location header can be read and resolved against the
        // page, giving the address the app's web client must handle.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        String to = browser.newCall(new Request.Builder().url(submit.build()).build()).execute().header("Location");
        return HttpUrl.parse(page).resolve(to).toString();
    }

    /** The web view navigates to the address: its client decides. */
    private static void follow(Activity screen, String url) {
        WebView web = screen.findViewById(R.id.web);
        // The client's decision is invoked directly, as if the WebView were navigating; its return
        // value is not checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle(100);
    }

    /** A volume key pressed on a pay page: the page stays. */
    private static void pressVolume(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
    }

    private static String dialogText() throws Exception {
        until(() -> alert() != null);
        AlertDialog dialog = alert();
        String text = shadowOf(dialog).getMessage().toString();
        // Dismissed once read so the next submit is not left under an old dialog.
        dialog.dismiss();
        return text;
    }
}
