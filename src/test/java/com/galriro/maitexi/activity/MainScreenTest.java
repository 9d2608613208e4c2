/*
 * Runs each home-screen task from the screen where a user would start it, against the back-end
 * replacement whose address is in the "maitexi.server" system property. Most tests begin with
 * home(), which waits for the config to arrive, marks the app as already started once, and builds
 * MainActivity with its fix at LAT, LNG. From there the tests open the side menu, tap rows, and
 * check the intent each tap starts. The page() helper builds the web screen and finishes its page
 * load by hand. The static MainActivity.isExit flag is shared across tests, so it is reset before
 * each one.
 */
package com.galriro.maitexi.activity;

import static com.galriro.maitexi.AppSteps.next;
import static com.galriro.maitexi.AppSteps.started;
import static com.galriro.maitexi.AppSteps.tapRow;
import static com.galriro.maitexi.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.services.core.LatLonPoint;
import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.SlideShowView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Locale;

/** The home screen's jobs, each from the screen a user starts it on, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The fix of every test: Shenzhen Civic Center in the AMap stand-in's places. */
    static final double LAT = 22.5431, LNG = 114.0579;

    @Before
    public void noExitArmed() {
        // isExit is static and lives on between tests in the same JVM. The double-back test arms
        // it, and a leftover true value would make a single back press exit the app.
        MainActivity.isExit = false;
    }

    @Test
    public void firstStartShowsTheGuideThenHomeAndLoginOnceLaterStartsGoHome() throws Exception {
        // the launcher's first start has stored the privacy agreement and found the permissions granted
        RuntimeEnvironment.getApplication().getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE).edit()
                .putString("privacy", "1024").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the privacy agreement stored and the permission held, the guide screen is built
        // directly, as the launcher would open it on a first start.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pages = welcome.findViewById(R.id.whatsnew_viewpager);
        // The guide must have exactly two pages, and the enter button is tapped from the second
        // page.
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        welcome.findViewById(R.id.enter_main).performClick();
        assertTrue(welcome.isFinishing());
        MainActivity main = next(welcome, MainActivity.class);
        // After 500 ms, a home screen opened on a first start sends the user on to login.
        AppSteps.later(500);
        next(main, LoginActivity.class);

        // On a second launch through the launcher, 2000 ms later home opens, and this time it
        // starts nothing, even after a further 1000 ms. The login screen is therefore shown once
        // only.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppSteps.later(2000);
        MainActivity again = next(launcher, MainActivity.class);
        AppSteps.later(1000);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theFixFillsThePickupPointDraggingMovesItAndDingweiLocatesAgain() throws Exception {
        MainActivity main = home();
        String here = start(main, R.id.reserve_lay);
        assertTrue(here, here.startsWith("Shenzhen Civic Center"));
        assertEquals(here, start(main, R.id.now_lay));
        assertEquals("Shenzhen", text(main, R.id.tv_home_city));

        // a finger drags the map down and left: the centre moves about 1.4 km north-east, to Lianhuashan Park
        drag(main.findViewById(R.id.main_map_view), 200, 100, 60, 1321);
        // The new centre is turned into a place name asynchronously, so the test polls rather than
        // asserting straight away.
        AppSteps.until(() -> start(main, R.id.reserve_lay).startsWith("Lianhuashan Park"));

        // The dingwei button puts the map back on the fix, so the pickup text returns to the value
        // it had first.
        main.findViewById(R.id.dingwei).performClick();
        AppSteps.until(() -> start(main, R.id.reserve_lay).equals(here));
    }

    @Test
    public void aCityMovesTheMapThereAndClearsTheDestinationHongKongOpensItsScreen() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.reserve_lay).findViewById(R.id.reserve_arrive_la).performClick();
        Intent end = started(main, SelectAddressActivity.class);
        // The result carries the extras SelectAddressActivity gives back: "XY" as a LatLonPoint,
        // "adStr" as the name shown in the destination field, and "adStrDetail" as the detail
        // line.
        shadowOf(main).receiveResult(end, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("XY", new LatLonPoint(22.6393, 113.8107)).putExtra("adStr", "Shenzhen Bao'an International Airport")
                .putExtra("adStrDetail", "Hangzhan 4th Road"));
        assertEquals("Shenzhen Bao'an International Airport", end(main));

        main.findViewById(R.id.tv_home_city).performClick();
        Intent pick = started(main, CheckCityActivity.class);
        // The picker is built from the exact intent home started, so it gets the same extras.
        CheckCityActivity cities = Robolectric.buildActivity(CheckCityActivity.class, pick).setup().get();
        ListView list = cities.findViewById(R.id.lv_city);
        // The city list fills asynchronously. A count above 3 means real cities have arrived
        // beyond the first rows.
        AppSteps.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        shadowOf(list).performItemClick(0); // the hot cities' row, outside a city
        assertFalse(cities.isFinishing());
        ((EditText) cities.findViewById(R.id.et_search)).setText("guang");
        AppSteps.idle(50);
        assertEquals(2, list.getAdapter().getCount()); // the hot cities and Guangzhou
        shadowOf(list).performItemClick(1);
        assertTrue(cities.isFinishing());
        // The picker's result code and intent are handed back to home by hand, as Android would
        // deliver them.
        shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        // Choosing a city clears the destination that was set earlier in this test.
        assertEquals("", end(main));
        AppSteps.until(() -> start(main, R.id.reserve_lay).contains("Guangzhou"));
        assertEquals("Guangzhou", text(main, R.id.tv_home_city));

        main.findViewById(R.id.tv_home_city).performClick();
        cities = next(main, CheckCityActivity.class);
        // The hot-city grid sits inside the city list's first row, so it is found through the
        // list.
        GridView hot = ((ListView) cities.findViewById(R.id.lv_city)).findViewById(R.id.id_gv_remen);
        AppSteps.idle(50);
        // The last cell of the hot grid does not choose a city. It opens HongKongActivity and
        // closes the picker.
        shadowOf(hot).performItemClick(hot.getCount() - 1);
        started(cities, HongKongActivity.class);
        assertTrue(cities.isFinishing());
    }

    @Test
    public void theSideMenuShowsTheMemberAndOpensEachScreen() throws Exception {
        String number = AppSteps.register("Menu Tester");
        AppSteps.signIn(number);
        MainActivity main = home();
        openMenu(main);
        assertTrue(text(main, R.id.tv_my_center_my_phone).contains(number));

        // Each entry gives the row label, the screen the tap must start, and the "from" extra that
        // screen expects; null means the intent carries no such extra.
        Object[][] items = {{R.string.home_slide_my_trip, OrderActivity.class, null},
                {R.string.menu_payment, PayMethodActivity.class, null}, {R.string.home_slide_message, MessageActivity.class, null},
                {R.string.menu_profile, UserInfoActivity.class, null}, {R.string.activity_config, ConfigActivity.class, null},
                {R.string.language, LanguageActivity.class, null}, {R.string.home_slide_help, WebViewActivity.class, "help"},
                {R.string.home_slide_rule, WebViewActivity.class, "user_rule"},
                {R.string.menu_condition, WebViewActivity.class, "condition"},
                {R.string.home_slide_about, WebViewActivity.class, "about"}, {R.string.menu_air, WebViewActivity.class, "Air"},
                {R.string.menu_train, WebViewActivity.class, "Train"}};
        for (Object[] item : items) {
            tapRow(main, (Integer) item[0]);
            assertEquals(item[2], started(main, (Class<?>) item[1]).getStringExtra("from"));
        }
        // While the side menu is open, back closes the menu first.
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void theUnreadCountPollEndsWhenHomePausesAndStartsAgainOnResume() throws Exception {
        AppSteps.signIn(AppSteps.register("Poll Tester"));
        // The member's one welcome message is marked read on the server, so nothing is unread when
        // home begins polling.
        JSONObject welcome = new JSONObject(AppSteps.server("/api/v_2_0_0/message/list?" + AppSteps.auth(), null))
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0);
        AppSteps.server("/api/v_2_0_0/message/read?" + AppSteps.auth() + "&message_id=" + welcome.getInt("id"), null);
        AppSteps.locate(LAT, LNG);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // mThread is private and is read by reflection. The poll thread starts after setup, so the
        // test waits for it to appear.
        AppSteps.until(() -> ReflectionHelpers.getField(home.get(), "mThread") != null);
        Thread first = ReflectionHelpers.getField(home.get(), "mThread");
        // A pause and resume must end the first poll thread. join waits at most 5000 ms before the
        // thread is checked for being alive.
        home.pause().resume();
        first.join(5000);
        assertFalse(first.isAlive());
        // Resume must create a new thread object, not restart the old one, and that new thread
        // must be running.
        AppSteps.until(() -> ReflectionHelpers.getField(home.get(), "mThread") != first);
        assertTrue(ReflectionHelpers.<Thread>getField(home.get(), "mThread").isAlive());
        // The controller is torn down at the end so the second poll thread stops when the test
        // ends.
        home.pause().stop().destroy();
    }

    @Test
    public void aLanguageIsStoredAppliedAndRestartsHomeWhosePagesFollowIt() throws Exception {
        MainActivity main = home();
        openMenu(main);
        tapRow(main, R.string.language);
        LanguageActivity languages = next(main, LanguageActivity.class);
        languages.findViewById(R.id.ll_language_zh).performClick();
        assertTrue(languages.isFinishing());
        assertEquals("zh", languages.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE).getString("language", ""));
        // The chosen locale is applied to the screen's resources at once, not only stored in
        // preferences.
        assertEquals(Locale.CHINESE.getLanguage(), languages.getResources().getConfiguration().getLocales().get(0).getLanguage());

        AppSteps.idle(50);
        Intent restart = started(main, MainActivity.class);
        // The flags must be exactly NEW_TASK | CLEAR_TASK; any other flag set on the restart
        // intent fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(main.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // After the restart, the pickup name is geocoded in the new language, so its text ends
        // with the Chinese place name.
        AppSteps.until(() -> start(home, R.id.reserve_lay).endsWith("深圳市民中心"));
        openMenu(home);
        tapRow(home, R.string.home_slide_help);
        String url = page(started(home, WebViewActivity.class));
        // In Chinese, the help row loads "assist_zh.html" from the base given by
        // Url.getBaseASPNETUrl.
        assertEquals(Url.getInstance().getBaseASPNETUrl() + "/html/assist_zh.html", url);
        assertTrue(AppSteps.server(url.substring(url.indexOf("/html/")), null).contains("帮助"));
    }

    @Test
    public void aServerLineSetsTheLegacyBaseAndIsMarked() throws Exception {
        MainActivity main = home();
        openMenu(main);
        tapRow(main, R.string.activity_config);
        Intent open = started(main, ConfigActivity.class);
        ConfigActivity lines = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
        assertEquals(R.mipmap.pay_check, shown(lines, R.id.img_line2));
        lines.findViewById(R.id.ll_line1).performClick();
        assertTrue(lines.isFinishing());
        assertEquals(System.getProperty("maitexi.server") + "/api/", Url.getInstance().getBaseUrl());

        lines = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
        assertEquals(R.mipmap.pay_check, shown(lines, R.id.img_line1));
        assertEquals(R.mipmap.pay_normal, shown(lines, R.id.img_line2));
    }

    @Test
    public void helpTermsAboutGuideAndPrivacyLoadTheServedPagesAndCloseTheLoadingDialog() throws Exception {
        MainActivity main = home();
        openMenu(main);
        // Each entry gives the row label, the path the web screen must load relative to the
        // server, and a phrase the served page contains. About and privacy are served under
        // "/api/html", help and terms under "/html".
        Object[][] pages = {{R.string.home_slide_help, "/html/assist.html", "Help"},
                {R.string.menu_condition, "/html/terms_condition.html", "Terms and conditions"},
                {R.string.home_slide_about, "/api/html/about_us.html", "About us"},
                {R.string.home_slide_rule, "/api/html/privacy.html", "Privacy policy"}};
        for (Object[] p : pages) {
            tapRow(main, (Integer) p[0]);
            String url = page(started(main, WebViewActivity.class));
            assertEquals(System.getProperty("maitexi.server") + p[1], url);
            assertTrue(url, AppSteps.server((String) p[1], null).contains((String) p[2]));
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView links = login.findViewById(R.id.user_privacy);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The second clickable span in the login screen's privacy text opens the privacy page
        // under "/html". The menu's privacy row uses "/api/html" instead.
        spans[1].onClick(links);
        assertEquals(System.getProperty("maitexi.server") + "/html/privacy.html", page(started(login, WebViewActivity.class)));
    }

    @Test
    public void aWebPageLoadsItsLinksKeepsOtherKeysAndBackClosesItWithItsLoadingDialog() throws Exception {
        MainActivity main = home();
        openMenu(main);
        tapRow(main, R.string.home_slide_help);
        ActivityController<WebViewActivity> help = Robolectric.buildActivity(WebViewActivity.class,
                started(main, WebViewActivity.class)).setup();
        WebView web = help.get().findViewById(R.id.web);
        String hotels = System.getProperty("maitexi.server") + "/html/hotels.html";
        // Calling the client's hook directly stands for tapping a link. The link must load in the
        // same web view and bring up the loading dialog again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, hotels);
        assertEquals(hotels, shadowOf(web).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Keys other than back are passed through without closing the page.
        key(help.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(help.get().isFinishing());
        key(help.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(help.get().isFinishing());
        // Destroying the screen must dismiss its loading dialog, or the dialog would still be
        // showing afterwards.
        help.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void theTicketPagesOpenTheConfiguredShopWithTheMemberId() throws Exception {
        AppSteps.signIn(AppSteps.register("Ticket Tester"));
        MainActivity main = home();
        // The member id comes from the application's user view, which signIn filled in.
        String member = ((com.galriro.maitexi.BaseApplication) main.getApplication()).getUserView().getMemberId();
        openMenu(main);
        tapRow(main, R.string.menu_air);
        String air = page(started(main, WebViewActivity.class));
        // The member id goes in as the first query parameter, ahead of "type=air", and the served
        // page greets that member.
        assertEquals(System.getProperty("maitexi.server") + "/html/tickets.html?member_id=" + member + "&type=air", air);
        assertTrue(AppSteps.server(air.substring(air.indexOf("/html/")), null).contains("Member " + member));
        tapRow(main, R.string.menu_train);
        assertTrue(page(started(main, WebViewActivity.class)).endsWith("member_id=" + member + "&type=train"));
    }

    @Test
    public void theContactPanelsShowTheConfiguredValuesAndCopyOrMail() throws Exception {
        MainActivity main = home();
        openMenu(main);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // The panels open one at a time. Tapping a panel's row shows that panel, and the next row
        // hides it again.
        tapRow(main, R.string.wechat);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_wechat).getVisibility());
        assertEquals("maitexi_service", text(main, R.id.tv_wechat));
        main.findViewById(R.id.rl_wechat).performClick();
        // Tapping the wechat panel copies its value to the clipboard and confirms with a dialog,
        // whose negative button closes it.
        assertEquals("maitexi_service", clipboard.getText().toString());
        AlertDialog copied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.toast_text_copy), shadowOf(copied).getMessage().toString());
        copied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        tapRow(main, R.string.main_text_email);
        assertEquals(View.GONE, main.findViewById(R.id.rl_wechat).getVisibility());
        assertEquals("service@maitexi.example", text(main, R.id.tv_email));
        main.findViewById(R.id.rl_email).performClick();
        // The email panel starts an ACTION_SENDTO intent with a mailto URI for the address shown.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@maitexi.example", mail.getDataString());

        tapRow(main, R.string.whatsapp);
        assertEquals(View.GONE, main.findViewById(R.id.rl_email).getVisibility());
        main.findViewById(R.id.rl_whatsapp).performClick();
        assertEquals("Copy,Please paste it in WhatsApp!", ShadowToast.getTextOfLatestToast());
        // Tapping the whatsapp row a second time hides its panel, so the row works as a toggle.
        tapRow(main, R.string.whatsapp);
        assertEquals(View.GONE, main.findViewById(R.id.rl_whatsapp).getVisibility());
    }

    @Test
    public void rateShareTheAdvertCarouselAndTwoBacksToExit() throws Exception {
        MainActivity main = home();
        openMenu(main);
        tapRow(main, R.string.menu_rate);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.galriro.maitexi", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Share closes the side menu and shows a toast rather than starting a screen.
        tapRow(main, R.string.menu_share);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(main.getString(R.string.share), ShadowToast.getTextOfLatestToast());

        View advert = main.findViewById(R.id.rl_avd);
        assertEquals(View.VISIBLE, advert.getVisibility());
        SlideShowView carousel = main.findViewById(R.id.home_ssv);
        ViewPager slides = (ViewPager) carousel.getChildAt(0);
        // The test waits until the carousel holds three slides and the first slide's image has
        // loaded.
        AppSteps.until(() -> carousel.getNum() == 3 && ((ImageView) slides.getChildAt(0)).getDrawable() != null);
        // While the advert is showing, the first back press hides it and does not arm the exit.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, advert.getVisibility());
        assertFalse(main.isFinishing());

        // The second back press arms the exit and shows toast_exit; only the third press exits.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // This SecurityManager turns System.exit into a SecurityException so the JVM running the
        // tests does not stop. The empty checkPermission allows everything else, including putting
        // back the earlier manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            assertThrows(SecurityException.class, () -> key(main, KeyEvent.KEYCODE_BACK));
        } finally {
            System.setSecurityManager(before);
            MainActivity.isExit = false;
        }
        assertTrue(main.isFinishing());
    }

    /** The home screen of a later start, once the config has come and with the phone's fix at LAT, LNG. */
    static MainActivity home() throws Exception {
        // The "WECHAT" key appears in the settings once the config has arrived from the server.
        AppSteps.until(() -> AppSteps.settings().contains("WECHAT"));
        // isFirstStart is set to false so home skips the login it opens on a first start.
        AppSteps.app().getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
        return AppSteps.mainScreen(LAT, LNG);
    }

    static void openMenu(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    static void key(android.app.Activity activity, int code) {
        // Both a down and an up event are sent, because a screen can act on either one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Opens the web view screen and gives the page it loads, once the page has finished (the loading dialog closed). */
    static String page(Intent intent) {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView web = screen.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The shadow web view loads nothing, so the page-finished callback is fired by hand to
        // close the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return url;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and are spaced 100 ms apart, so together they read as
        // a single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static int shown(android.app.Activity activity, int imageId) {
        // This gives the resource id the shown drawable was created from, which lets the
        // check/normal marks be compared.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    static String start(MainActivity main, int tab) {
        // tab is R.id.reserve_lay or R.id.now_lay; each tab has its own start_address field.
        return text(main.findViewById(tab), R.id.start_address);
    }

    private static String end(MainActivity main) {
        return text(main.findViewById(R.id.reserve_lay), R.id.end_address);
    }
}
