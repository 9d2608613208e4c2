/*
 * Tests the messaging features reached from the main screen against the back-end replacement,
 * which also plays the IM cloud. Covered are the system inbox and its paging, the chats and unread
 * badges, trip pushes that arrive as IM messages with a PushFlag extra, and the IM connection
 * status. Most tests start from signedIn, which registers and signs in a member and builds the
 * main screen. Screens are built through build, which records each controller so closeScreens can
 * stop their polls after the test. Messages reach the member through imFrom, and started chats are
 * resolved through the manifest by route.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.view.TitleBar;
import com.galriro.maitexi.view.xlistview.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;

/**
 * Issue 10 from the main screen: the system inbox, the chats, the unread badges, the trip pushes
 * and the IM connection, against the back-end replacement that plays the IM cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Fields are filled per test: mMainController and mMain by signedIn or by the connection
     * tests, and mBadge as the main screen's chat badge.
     */
    private final BaseApplication mApp = AppSteps.app();
    private ActivityController<MainActivity> mMainController;
    private MainActivity mMain;
    private View mBadge;
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    // ---- system messages ----

    @Test
    public void aMessageOpenedFromTheMenuIsReadAndTheDotGoes() throws Exception {
        signedIn("Ada Inbox");
        View dot = mMain.findViewById(R.id.tv_system_message_num);
        // The dot appears once the unread count has arrived from the server.
        AppSteps.until(() -> dot.getVisibility() == View.VISIBLE);

        ((View) dot.getParent()).performClick();
        MessageActivity list = next(mMain, MessageActivity.class);
        XListView rows = list.findViewById(R.id.lv_route);
        // The adapter count includes the header and the footer, so 3 means one message, and row 1
        // is the newest one.
        AppSteps.until(() -> rows.getAdapter().getCount() == 3);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Welcome", text(row, R.id.tv_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tip).getVisibility());

        // Opening a message hides its row's tip at once and sets the server's unread count to
        // zero.
        rows.performItemClick(row, 1, 0);
        MessageDetailActivity detail = next(list, MessageDetailActivity.class);
        assertTrue(text(detail, R.id.tv_content).startsWith("Welcome to MaiTexi"));
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.tip).getVisibility());
        AppSteps.until(() -> new JSONObject(AppSteps.server("/api/v_2_0_0/message/unread_count?" + auth(), null)).getInt("data") == 0);

        // The main screen reads the count again on resume, and only then does the dot go.
        mMainController.pause().resume();
        AppSteps.until(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void theInboxLoadsTenAPageAndSaysWhenNoMoreAreLeft() throws Exception {
        signedIn("Ben Pages");
        // Eleven notices plus the welcome message make twelve, which is more than one page of ten.
        for (int i = 1; i <= 11; i++) {
            AppSteps.server("/dispatch/inbox", "member_id=" + memberId() + "&title=Notice+" + i + "&content=Text+" + i);
        }
        ((View) mMain.findViewById(R.id.tv_system_message_num).getParent()).performClick();
        MessageActivity list = next(mMain, MessageActivity.class);
        XListView rows = list.findViewById(R.id.lv_route);
        ListAdapter adapter = rows.getAdapter();
        // Twelve rows means ten messages plus the header and the footer, with the newest notice in
        // row 1.
        AppSteps.until(() -> adapter.getCount() == 12);
        assertEquals("Notice 11", text(adapter.getView(1, null, rows), R.id.tv_title));
        View footer = rows.findViewById(R.id.xlistview_footer_hint);
        assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());

        ((View) footer.getParent()).performClick();
        // The second page adds the last two messages, so row 12 holds the oldest, "Welcome".
        AppSteps.until(() -> adapter.getCount() == 14);
        assertEquals("Welcome", text(adapter.getView(12, null, rows), R.id.tv_title));

        ((View) footer.getParent()).performClick();
        // A third load finds nothing more, shows fragment_message2 and hides the footer.
        assertEquals(list.getString(R.string.fragment_message2), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());

        // the screen's delayed reload of the first page, after the user has paged on: paging starts again
        AppSteps.later(4500);
        AppSteps.answered();
        // The reload goes back to the first page (ten messages plus two) instead of adding to what
        // was already shown.
        assertEquals(12, adapter.getCount());
        assertEquals("Notice 11", text(adapter.getView(1, null, rows), R.id.tv_title));
        ((View) footer.getParent()).performClick();
        AppSteps.until(() -> adapter.getCount() == 14);
    }

    // ---- chat and the unread badge ----

    @Test
    public void chatWithNoConversationOpensCustomerService() throws Exception {
        signedIn("Cai Chat");
        ((ViewGroup) mBadge.getParent()).getChildAt(0).performClick();
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // a phone in Turkish, where "i" upper-cases to "İ"
        try {
            Activity conversation = route(mMain);
            assertEquals(ConversationActivity.class, conversation.getClass());
            assertEquals("Customer_Service1", title(conversation));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the test fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void anAgentsMessagesAreListedThenReadAndAnsweredInTheChat() throws Exception {
        signedIn("Cy Answer");
        imFrom("Customer_Service1", "How can we help?", "");
        // last is the id of the agent's second message, used below to fetch only messages sent
        // after it.
        long last = imFrom("Customer_Service1", "Are you there?", "");
        AppSteps.until(() -> "2".equals(((TextView) mBadge).getText().toString()));

        ((ViewGroup) mBadge.getParent()).getChildAt(0).performClick();
        FragmentActivity list = (FragmentActivity) route(mMain);
        assertEquals(ConversationListActivity.class, list.getClass());
        ListView rows = (ListView) list.getSupportFragmentManager().findFragmentById(R.id.conversationlist).getView();
        AppSteps.until(() -> rows.getAdapter().getCount() == 1);
        // A list row shows the sender with the unread count in brackets, then the last message on
        // a new line.
        assertEquals("Customer_Service1 (2)\nAre you there?", rows.getAdapter().getItem(0));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        FragmentActivity chat = (FragmentActivity) route(list);
        assertEquals("Customer_Service1", title(chat));
        ViewGroup messages = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ListAdapter shown = ((ListView) messages.getChildAt(0)).getAdapter();
        assertEquals("Customer_Service1: How can we help?", shown.getItem(0));
        assertEquals("Customer_Service1: Are you there?", shown.getItem(1));
        // Opening the chat clears the main screen's badge.
        assertEquals(View.GONE, mBadge.getVisibility());

        // The Send button is found by its text; the input field is the first child of the same
        // parent.
        View send = AppSteps.byText(messages, "Send");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("A taxi to the airport");
        send.performClick();
        AppSteps.until(() -> shown.getCount() == 3);
        assertEquals(memberId() + ": A taxi to the airport", shown.getItem(2));
        // The first message after last must be the member's reply, with the member id as sender.
        JSONObject answer = new JSONObject(AppSteps.server("/im/messages?userId=Customer_Service1&after=" + last, null))
                .getJSONArray("data").getJSONObject(0);
        assertEquals(memberId(), answer.getString("senderUserId"));
        assertEquals("A taxi to the airport", answer.getString("content"));
    }

    @Test
    public void theChatBadgeCountsUnreadMessagesUpTo99Plus() throws Exception {
        signedIn("Dee Badge");
        // After 700 ms with nothing sent, the badge is still hidden.
        AppSteps.idle(700);
        assertEquals(View.GONE, mBadge.getVisibility());
        imFrom("Customer_Service1", "One", "");
        AppSteps.until(() -> mBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) mBadge).getText().toString());
        // Ninety-eight messages from three drivers bring the total to 99. The next one makes 100,
        // which the badge shows as "99+".
        for (int i = 0; i < 98; i++) {
            imFrom("driver" + (i % 3), "Hello " + i, "");
        }
        AppSteps.until(() -> "99".equals(((TextView) mBadge).getText().toString()));
        imFrom("Customer_Service1", "Hundredth", "");
        AppSteps.until(() -> "99+".equals(((TextView) mBadge).getText().toString()));
    }

    // ---- trip pushes ----

    @Test
    public void aDsPushClosesTheWaitingScreenAndOpensTracking() throws Exception {
        signedIn("Eve Push");
        String order = paidTrip();
        Activity waiting = waiting(order);
        // Earlier starts are cleared so that the intent checked next is the one the push produced.
        shadowOf(mMain).clearNextStartedActivities();

        // AppSteps.dispatch returns the push content; its PushFlag must be "DS".
        assertEquals("DS", AppSteps.dispatch(order).getString("PushFlag"));
        AppSteps.until(() -> shadowOf(mMain).peekNextStartedActivity() != null);
        assertTrue(waiting.isFinishing());
        OrderDetailIngActivity tracking = next(mMain, OrderDetailIngActivity.class);
        assertEquals(order, ((OrderBean) tracking.getIntent().getSerializableExtra("order")).getOrderNum());
        assertEquals("ing", tracking.getIntent().getStringExtra("from"));
    }

    @Test
    public void theTrackingScreenCountsTheDriversMessagesAndChatsWithTheDriver() throws Exception {
        OrderDetailIngActivity tracking = tracking("Fay Driver");
        View badge = tracking.findViewById(R.id.tv_message_num);
        imFrom("Customer_Service1", "Not the driver", "");
        imFrom("driver1", "I am on my way", "");
        long last = imFrom("driver1", "Two minutes", "");
        // the IM stand-in has handed the app all three
        AppSteps.until(() -> ReflectionHelpers.<Long>getField(RongIM.getInstance(), "mLastId") >= last);
        // The tracking badge counts only the driver's messages, so it shows 2 and not 3.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());

        ((ViewGroup) badge.getParent()).getChildAt(0).performClick();
        // Tapping the chat button hides the badge before the conversation screen is built.
        assertEquals(View.GONE, badge.getVisibility());
        Activity conversation = route(tracking);
        assertEquals("driver1", title(conversation));
    }

    @Test
    public void eachPushFlagMovesTheTrackingScreenOn() throws Exception {
        OrderDetailIngActivity tracking = tracking("Gus Flags");
        String order = ((OrderBean) tracking.getIntent().getSerializableExtra("order")).getOrderNum();
        TextView tip = tracking.findViewById(R.id.tv_eta_da_tip);

        // On the tracking screen, DS changes only the tip text and starts no further screen.
        push("DS", order);
        AppSteps.until(() -> "ETA:".contentEquals(tip.getText()));
        assertNull(shadowOf(mMain).getNextStartedActivity());
        push("DA", order);
        AppSteps.until(() -> tracking.getString(R.string.da).contentEquals(tip.getText()));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.ll_navi).getVisibility());
        // The flags go DS, DA, CS, CA in turn. CA ends with a dialog that holds the unbind button.
        push("CS", order);
        AppSteps.until(() -> tracking.getString(R.string.car_up).contentEquals(tip.getText()));
        push("CA", order);
        AppSteps.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_unbind) != null);
    }

    @Test
    public void aHoPushOnTheWaitingScreenOpensTheChatWithTheOrdersAgent() throws Exception {
        signedIn("Hugo Handover");
        String order = paidTrip();
        Activity waiting = waiting(order);
        // Outstanding requests are allowed to settle before the push, so the handover is not
        // handled before the waiting screen is ready.
        AppSteps.answered();
        push("HO", order);
        Activity conversation = route(waiting);
        assertEquals("Customer_Service1", title(conversation));
        assertTrue(waiting.isFinishing());
    }

    // ---- the connection ----

    @Test
    public void aStoredTokenConnectsWhileAScreenIsShown() throws Exception {
        // Here the stored user is set directly on the application, with no login screen involved.
        storedUser(AppSteps.register("Hal Stored"));
        mMainController = build(MainActivity.class, null);
        mMain = mMainController.get();
        mBadge = mMain.findViewById(R.id.tv_message_num);
        AppSteps.until(() -> statuses().endsWith("Connect success."));

        // Stopping the screen disconnects IM, so a message sent while it is stopped does not show
        // on the badge.
        mMainController.pause().stop();
        assertTrue(statuses().endsWith("Disconnected."));
        imFrom("Customer_Service1", "While away", "");
        AppSteps.idle(1200);
        assertEquals(View.GONE, mBadge.getVisibility());

        // After a restart the app connects again, and the message sent while away is counted.
        mMainController.restart().resume();
        AppSteps.until(() -> mBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) mBadge).getText().toString());
    }

    @Test
    public void anUnknownStoredTokenLeavesTheAppUnconnected() throws Exception {
        UserView user = storedUser(AppSteps.register("Ivy Stale"));
        // Prefixing the token makes it unknown to the IM cloud, so connecting ends with "Token
        // incorrect."
        user.setRcToken("revoked" + user.getRcToken());
        mApp.setUserView(user);
        mMain = build(MainActivity.class, null).get();
        AppSteps.until(() -> statuses().endsWith("Token incorrect."));
        imFrom("Customer_Service1", "Anyone there?", "");
        AppSteps.idle(1200);
        assertEquals(View.GONE, mMain.findViewById(R.id.tv_message_num).getVisibility());
        assertFalse(mMain.isFinishing());
    }

    // ---- steps ----

    /** A new member signed in through the login screen, on the main screen. */
    private void signedIn(String name) throws Exception {
        AppSteps.signIn(AppSteps.register(name));
        mMainController = build(MainActivity.class, null);
        mMain = mMainController.get();
        mBadge = mMain.findViewById(R.id.tv_message_num);
        // Starts triggered by the sign-in are cleared once the pending requests have been
        // answered, so tests see only their own starts.
        AppSteps.answered();
        shadowOf(mMain).clearNextStartedActivities();
    }

    /** A member who signed in before: the app starts with the stored user and IM token. */
    private UserView storedUser(String number) throws Exception {
        // The member signs in on the server directly, and the returned id, token and IM token fill
        // the user view.
        JSONObject data = new JSONObject(AppSteps.server("/api/v_2_0_0/member/signin",
                "username=86" + number + "&password=secret1")).getJSONObject("data");
        UserView user = new UserView();
        user.setMemberId(data.getString("id"));
        user.setMemberCid(data.getString("token"));
        user.setRcToken(data.getString("ry_token"));
        user.setName(data.getString("fullname"));
        user.setPhone(number);
        mApp.setUserView(user);
        return user;
    }

    /** The tracking screen of a paid trip, opened by its DS push. */
    private OrderDetailIngActivity tracking(String name) throws Exception {
        signedIn(name);
        String order = paidTrip();
        AppSteps.dispatch(order);
        AppSteps.until(() -> shadowOf(mMain).peekNextStartedActivity() != null);
        OrderDetailIngActivity tracking = next(mMain, OrderDetailIngActivity.class);
        AppSteps.answered();
        return tracking;
    }

    /** A paid ride-now trip of the signed-in member, as booking and payment leave it. */
    private String paidTrip() throws Exception {
        // A ride-now trip for one passenger, starting at the current minute, between two fixed
        // places.
        JSONObject trip = new JSONObject().put("member_id", memberId()).put("token", token())
                .put("use_type", "0").put("vehicle", "1").put("kilo", "4").put("minute", "12").put("passenger_count", "1")
                .put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("origin", AppSteps.place("Window of the World", 22.5361, 113.9735))
                .put("destination", AppSteps.place("Shenzhen Bay Park", 22.5120, 113.9490));
        String order = AppSteps.createTrip(trip).getString("order_number");
        // The trip is marked paid on the server so it can be dispatched.
        AppSteps.server("/api/v_2_1_0/HandPaySuccess?orderNumber=" + order, null);
        return order;
    }

    /** The waiting screen of a paid order, as payment opens it. */
    private Activity waiting(String order) {
        OrderBean paid = new OrderBean();
        paid.setOrderNum(order);
        paid.setServerType("0");
        // The waiting screen gets an order bean with only the order number and server type "0"
        // set.
        return build(OrderPaySuccessActivity.class,
                new Intent(mMain, OrderPaySuccessActivity.class).putExtra("order", paid)).get();
    }

    private void push(String flag, String order) throws Exception {
        // A trip push is an IM message from "system" whose text is the flag and whose extra JSON
        // holds PushFlag and order_number.
        imFrom("system", flag, new JSONObject().put("PushFlag", flag).put("order_number", order).toString());
    }

    /** Sends the member an IM message through the IM cloud: its id. */
    private long imFrom(String sender, String text, String extra) throws Exception {
        // The text and the extra are URL-encoded because they are sent as form fields.
        String sent = AppSteps.server("/im/send", "fromUserId=" + sender + "&toUserId=" + memberId() + "&content="
                + URLEncoder.encode(text, "UTF-8") + "&extra=" + URLEncoder.encode(extra, "UTF-8"));
        return new JSONObject(sent).getJSONObject("data").getLong("id");
    }

    /** The screen the activity started, which must be the given one, built. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // AppSteps.started asserts which screen the intent targets and takes the intent off the
        // queue before the screen is built.
        return build(screen, AppSteps.started(from, screen)).get();
    }

    /** Builds a screen as Android starts it; it is closed after the test, so its polls stop. */
    private <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        return controller;
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> screen : mOpened) {
            screen.pause().stop().destroy();
        }
        // Requests still in flight are allowed to end before the next test starts.
        AppSteps.answered();
    }

    /** The IM route the activity started, resolved through the manifest's intent filters. */
    private Activity route(Activity from) throws Exception {
        AppSteps.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent may not name a class, so the target is resolved through the manifest's intent
        // filters before the screen is built.
        ResolveInfo target = from.getPackageManager().resolveActivity(next, 0);
        return build(Class.forName(target.activityInfo.name).asSubclass(Activity.class), next).get();
    }

    private static String title(Activity activity) {
        // The title text is the second child of the TitleBar.
        return ((TextView) ((TitleBar) activity.findViewById(R.id.title_bar)).getChildAt(1)).getText().toString();
    }

    private String statuses() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("======STATUS====")) {
            out.append(item.msg).append('\n');
        }
        // The log lines for the IM status tag are joined in order, and trim drops the last newline
        // so endsWith checks the latest status.
        return out.toString().trim();
    }

    private String memberId() {
        // The member id and token are read from the "UserView" preferences, which signing in
        // fills; both are empty if no one is signed in.
        return prefs().getString("memberid", "");
    }

    private String token() {
        return prefs().getString("membercid", "");
    }

    private String auth() {
        return "member_id=" + memberId() + "&token=" + token();
    }

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences("UserView", Context.MODE_PRIVATE);
    }
}
