/*
 * Holds app-wide state and wiring for a ride app on top of Android's Application lifecycle.
 * onCreate sets the two base URLs from stored preferences, starts xUtils and the image loader, and
 * launches the chained config download. It then builds the unread badge view and initialises
 * RongIM with a receive listener and activity-lifecycle tracking. Incoming IM text messages carry
 * a JSON extra whose PushFlag chooses which registered listener is told; a DS flag may trigger an
 * order-detail request whose result goes to the start-activity listener. User data lives both in
 * the UserView preferences and in the cached baseUser, which getUserView, setUserView, updateUser
 * and cancelUser keep in step.
 */
package com.galriro.maitexi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.bean.CarBean;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.HttpASPNETUrl;
import com.galriro.maitexi.http.Location;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.PathUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.MyMsgBox;
import com.galriro.maitexi.view.badge.BGABadgeView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Process-wide state for the app. It keeps the stored user in the "UserView" preferences, pulls
 * the server config into the "GalriRoTaxi_Config" and "setting" preferences, and opens or closes
 * the RongIM connection as activities come and go. It also reports the unread count of group and
 * private chats to a badge.
 */
public class BaseApplication extends MultiDexApplication implements UnReadMessageManager.IUnReadMessageObserver {

    private Context context;
    /**
     * Cached user object. getUserView refills it from preferences on each call, updateUser patches
     * it, and cancelUser replaces it with an empty UserView. The DS order-detail request reads its
     * member id and cid straight from this field, so it uses whatever the last of those calls
     * left.
     */
    private UserView baseUser;
    /**
     * Badge inside the message_tip layout inflated in onCreate; onCountChanged sets its text and
     * visibility.
     */
    private BGABadgeView number;
    /**
     * Preferences named isFirstStart; onCreate reads only the stored baseurl key from it.
     */
    private SharedPreferences preference;
    /**
     * Order held for other screens through getmOrder and setmOrder; nothing in this class assigns
     * it except setmOrder.
     */
    private OrderBean mOrder;
    /**
     * The setting preferences. The full-config downloads write the WeChat, email, share text,
     * order-state and alert-message values here through mEditor, not into GalriRoTaxi_Config.
     */
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;
    private Date mLastUpdateTime;
    /**
     * Number of activities started but not yet stopped. The lifecycle callbacks connect RongIM
     * when it steps from 0 to 1 and disconnect when it steps from 1 to 0.
     */
    private int count = 0;
    /**
     * At zero, a DS push fetches the order detail and hands the built order to startActListener;
     * any other value sends the push to messageListener.onDS instead.
     */
    private int isRunOrderDetailAct = 0;

    public void setIsRunOrderDetailAct(int isRunOrderDetailAct) {
        this.isRunOrderDetailAct = isRunOrderDetailAct;
    }

    //监听接收消息
    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Callbacks for incoming IM text messages. onMessageCount gets every text message's sender id,
     * and one of the other five runs when the message's JSON extra carries the matching PushFlag;
     * onDS only runs while isRunOrderDetailAct is nonzero.
     */
    public interface MessageListener {
        void onMessageCount(String senderUserId);

        void onDS();

        void onCS();

        void onDA();

        void onCA();

        void onHO();
    }

    private StartActivityListener startActListener;

    public StartActivityListener getStartActListener() {
        return startActListener;
    }

    public void setStartActListener(StartActivityListener startActListener) {
        this.startActListener = startActListener;
    }

    /**
     * Receives the OrderBean built from a code 1 order-detail reply after a DS push.
     */
    public interface StartActivityListener {
        void onStartOrderDetailActivity(OrderBean orderBean);
    }

    private StartIMActivityListener startIMActListener;

    public void setStartIMActListener(StartIMActivityListener startIMActListener) {
        this.startIMActListener = startIMActListener;
    }

    /**
     * Called when the inflated badge layout is clicked.
     */
    public interface StartIMActivityListener {
        void onStartIMActivity();
    }

    private FinishActivityListener finishActListener;

    public void setFinishActListener(FinishActivityListener finishActListener) {
        this.finishActListener = finishActListener;
    }

    /**
     * Called first on every DS push, before the order detail is fetched or onDS is sent.
     */
    public interface FinishActivityListener {
        void onFinishActivity();
    }

    /**
     * Receives the unread total across group and private chats, the two conversation types
     * registered in initRongIM. The text is capped: 7 shows "7", 150 shows "99+", and a count of 0
     * or below hides the badge rather than showing a zero.
     */
    @Override
    public void onCountChanged(int count) {
        if (count > 0) {
            if (count > 99) {
                number.showTextBadge("99+");
            } else {
                number.showTextBadge("" + count);
            }
            number.setVisibility(View.VISIBLE);
        } else {
            number.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preference = getSharedPreferences("isFirstStart", MODE_PRIVATE);

        SharedPreferences configUrlPreferences = getSharedPreferences("GalriRoTaxi_Config",
                Context.MODE_PRIVATE);
        // isFirstStart's baseurl supplies the general base URL and GalriRoTaxi_Config's
        // MCT_CONFIG_BASEURL supplies the ASP.NET one. A stored value wins; the default passed
        // through Url.server applies only when the key is absent.
        String baseurl = preference.getString("baseurl", Url.server("https://www.taxi-service.example/api/"));
        String baseASPNETUrl = configUrlPreferences.getString("MCT_CONFIG_BASEURL",
                Url.server("http://203.0.113.10:1001"));
        // Both URLs are set on the Url singleton before config() sends its first request. config
        // may later replace the ASP.NET one when the server reports a new base URL version.
        Url.getInstance().setBaseUrl(baseurl);
        Url.getInstance().setBaseASPNETUrl(baseASPNETUrl);

        x.Ext.init(this);
        initImageLoader(this);
        // config only starts asynchronous requests; every result, including the preference writes,
        // arrives later through callbacks.
        config();
        initData();
        // The badge layout is inflated without a parent, so it is attached to no window here.
        // number keeps its badge for onCountChanged, which can fire once initRongIM registers this
        // object as the observer.
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater
                .inflate(R.layout.message_tip, null);
        number = (BGABadgeView) relativeLayout.findViewById(R.id.tv_message_num);

        // mSp and mEditor form one shared editor for the setting preferences; config, configLoad
        // and reloadConfig all commit through it.
        context = this;
        // 初始化 SharedPreferences
        mSp = getSharedPreferences("setting", MODE_PRIVATE);
        // 获取编辑器
        mEditor = mSp.edit();
        // Runs after number is assigned, because the unread observer it registers is this object
        // and its callback writes to number.
        initRongIM();
        // A click anywhere on the badge layout only forwards to startIMActListener; with no
        // listener set the click does nothing.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startIMActListener != null) {
                    startIMActListener.onStartIMActivity();
                }
            }
        });


    }

    public void initData() {

    }

    /**
     * Configures the global ImageLoader singleton. Thread priority is NORM_PRIORITY minus 2, that
     * is 5 - 2 = 3, so loading threads run below normal. LIFO loads the most recently queued image
     * first, the memory cache holds weak references, only one size per image is kept in memory,
     * and disk-cache file names are MD5 hashes.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache()).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Logs each RongIM connection status change; setIMStatusListener registers it.
     */
    private RongIMClient.ConnectionStatusListener connectionStatusListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
            Log.d("======STATUS====", connectionStatus.getMessage());
        }
    };

    public OrderBean getmOrder() {
        return mOrder;
    }

    public void setmOrder(OrderBean mOrder) {
        this.mOrder = mOrder;
    }

    /**
     * Rebuilds the user from the UserView preferences on every call and writes into the same
     * cached object, so a caller holding an earlier result sees it change.
     */
    @SuppressWarnings("static-access")
    public UserView getUserView() {
        SharedPreferences preferences = getSharedPreferences("UserView",
                this.MODE_PRIVATE);

        if (baseUser == null) {
            baseUser = new UserView();
        }
        // memberid defaults to "0", the same value cancelUser writes on logout, while every other
        // key defaults to an empty string.
        baseUser.setMemberId(preferences.getString("memberid", "0"));
        baseUser.setMemberCid(preferences.getString("membercid", ""));
        baseUser.setIsMobileChecked(preferences.getString("ismobile_checked", ""));
        baseUser.setPhone(preferences.getString("phone", ""));
        baseUser.setName(preferences.getString("name", ""));
        baseUser.setEmail(preferences.getString("email", ""));
        baseUser.setGender(preferences.getString("gender", ""));
        baseUser.setAvatarUrl(preferences.getString("avatar_url", ""));
        baseUser.setWhatsAppId(preferences.getString("whats_app", ""));
        baseUser.setFaceBookId(preferences.getString("face_book", ""));
        baseUser.setCountry(preferences.getString("country_name", ""));
        baseUser.setMobileNoarea(preferences.getString("mobile_no_area", ""));
        baseUser.setAreaCode(preferences.getString("area_code", ""));
        baseUser.setAlias(preferences.getString("alias", ""));
        baseUser.setRcToken(preferences.getString("rc_token", ""));

        return baseUser;
    }

    /**
     * Replaces the cached user with the given object and overwrites twelve keys. whats_app,
     * face_book and country_name are not written, so they keep their earlier stored values, and
     * the next getUserView puts those back on the object.
     */
    public void setUserView(UserView baseUser) {
        this.baseUser = baseUser;
        SharedPreferences preferences = getSharedPreferences("UserView",
                MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器

        // A null getter value makes putString remove that key, so the next getUserView read falls
        // back to the default, "0" for memberid and an empty string for the rest.
        editor.putString("memberid", baseUser.getMemberId());
        editor.putString("membercid", baseUser.getMemberCid());
        editor.putString("ismobile_checked", baseUser.getIsMobileChecked());
        editor.putString("gender",baseUser.getGender());
        editor.putString("email",baseUser.getEmail());
        editor.putString("alias",baseUser.getAlias());
        editor.putString("avatar_url", baseUser.getAvatarUrl());
        editor.putString("name",baseUser.getName());
        editor.putString("area_code",baseUser.getAreaCode());
        editor.putString("phone",baseUser.getPhone());
        editor.putString("mobile_no_area", baseUser.getMobileNoarea()); // 电话（无国别区号）
        editor.putString("rc_token", baseUser.getRcToken()); // RC_Token
        // commit writes synchronously, so a getUserView right after this returns the new values.
        editor.commit();// 提交修改
    }

    /**
     * Merges only the non-null fields of user into both the preferences and the cached baseUser; a
     * field left null keeps its stored value. Unlike setUserView, it also covers whats_app,
     * face_book and country_name. A null user changes nothing, though an empty cached user is
     * still created first.
     */
    public void updateUser(UserView user) {
        if (baseUser == null) {
            baseUser = new UserView();

        }
        if (user == null) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("UserView",
                Context.MODE_APPEND);

        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        if (user.getName() != null) {
            editor.putString("name", user.getName()); // 用户名
            baseUser.setName(user.getName());
        }

        if (user.getMemberId() != null) {
            editor.putString("memberid", user.getMemberId()); // 用户ID
            baseUser.setMemberId(user.getMemberId());
        }

        if (user.getMemberCid() != null) {
            editor.putString("membercid", user.getMemberCid());
            baseUser.setMemberCid(user.getMemberCid());
        }

        if (user.getPhone() != null) {
            editor.putString("phone", user.getPhone()); // 用户手机号码
            baseUser.setPhone(user.getPhone());
        }

        if (user.getIsMobileChecked() != null) {
            editor.putString("ismobile_checked", user.getIsMobileChecked()); // 用户是否已验证手机号
            baseUser.setIsMobileChecked(user.getIsMobileChecked());
        }

        if (user.getEmail() != null) {
            editor.putString("email", user.getEmail()); // 用户邮箱
            baseUser.setEmail(user.getEmail());
        }

        if (user.getAvatarUrl() != null) {
            editor.putString("avatar_url", user.getAvatarUrl()); // 用户头像
            baseUser.setAvatarUrl(user.getAvatarUrl());
        }

        if (user.getWhatsAppId() != null) {
            editor.putString("whats_app", user.getWhatsAppId());
            baseUser.setWhatsAppId(user.getWhatsAppId());
        }

        if (user.getFaceBookId() != null) {
            editor.putString("face_book", user.getFaceBookId());
            baseUser.setFaceBookId(user.getFaceBookId());
        }

        if (user.getAreaCode() != null) {
            editor.putString("area_code", user.getAreaCode());// 国别区号
            baseUser.setAreaCode(user.getAreaCode());
        }

        if (user.getMobileNoarea() != null) {
            editor.putString("mobile_no_area", user.getMobileNoarea());// 电话（无国别区号）
            baseUser.setMobileNoarea(user.getMobileNoarea());
        }

        if (user.getCountry() != null) {
            editor.putString("country_name", user.getCountry());
            baseUser.setCountry(user.getCountry());
        }

        if (user.getRcToken() != null) {
            editor.putString("rc_token", user.getRcToken());
            baseUser.setRcToken(user.getRcToken());
        }

        if (user.getGender() != null) {
            editor.putString("gender", user.getGender());
            baseUser.setGender(user.getGender());
        }

        if (user.getAlias() != null) {
            editor.putString("alias", user.getAlias());
            baseUser.setAlias(user.getAlias());
        }

        // One commit for all the fields, so the stored user changes in a single write.
        editor.commit();// 提交修改
    }

    /**
     * Logs the user out by writing memberid "0" and empty strings to the stored user, then
     * replaces the cache with an empty UserView.
     */
    public void cancelUser() {
        SharedPreferences preferences = getSharedPreferences("UserView",
                Context.MODE_APPEND);

        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器

        editor.putString("memberid", "0"); // 用户ID
        editor.putString("membercid", "");
        editor.putString("ismobile_checked", ""); // 用户是否已验证手机号
        editor.putString("phone", ""); // 用户手机号码
        // email, area_code and mobile_no_area are copied back from the cached user instead of
        // being cleared, so they survive logout. The next getUserView reloads them into the new
        // empty cache.
        editor.putString("email", baseUser.getEmail()); // 用户邮箱
        editor.putString("name", ""); // 用户名
        editor.putString("avatar_url", ""); // 用户头像
        editor.putString("gender", "");
        editor.putString("whats_app", "");
        editor.putString("face_book", "");
        editor.putString("country_name", "");
        editor.putString("area_code", baseUser.getAreaCode()); // 国别区号
        editor.putString("mobile_no_area", baseUser.getMobileNoarea());// 电话（无国别区号）
        editor.putString("alias", ""); // 用户昵称
        editor.putString("rc_token", ""); // RC_Token

        baseUser = new UserView();

        editor.commit();// 提交修改
    }

    // 获取网络Bitmap
    private Bitmap getHttpBitmap(String url) {
        // Opens a blocking HTTP connection, so it has to run off the main thread; the vehicle-icon
        // loop in config calls it on its own thread. It returns null when the URL is malformed,
        // when the connection or read fails, or when the stream does not decode to an image.
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            try {
                HttpURLConnection conn = (HttpURLConnection) myFileURL
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    //融云连接
    public void connect(String token) {

        // Connects RongIM with the given token. On success the user id comes from the server
        // reply, while the name and avatar come from the stored preferences.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                Log.d("com.maitexi.rc", "userid:" + userId + "链接成功");
                // Each getUserView call rereads preferences. An empty avatar_url parses to an
                // empty Uri, not null.
                UserInfo realUser = new UserInfo(userId, getUserView().getName(), Uri.parse(getUserView().getAvatarUrl()));
                RongUserInfoManager.getInstance().setCurrentUserInfo(realUser);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {

                if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE)) {
                } else if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONNECT_TIMEOUT)) {
                    //连接融云失败
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                if (RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(code)) {
                }


            }
        });
    }

    /**
     * Registers connectionStatusListener; initRongIM calls this before the SDK init calls.
     */
    public void setIMStatusListener() {
        RongIM.setConnectionStatusListener(connectionStatusListener);
    }

    private void initRongIM() {
        // One InitOption with a custom navigation server is built and passed to both IMCenter and
        // RongCoreClient, together with the same app key.
        InitOption option = new InitOption.Builder()
                .setNaviServer("nav-us.ronghub.com")
                .build();
        setIMStatusListener();
        IMCenter.init(this, "YOUR_RONG_APP_KEY", option);
        RongCoreClient.init(getApplicationContext(), "YOUR_RONG_APP_KEY", option);
        //UnReadMessageManager
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);

        // Runs for each received message. The content is cast to TextMessage first. Any other
        // message type throws at the cast and lands in the outer catch, so neither onMessageCount
        // nor any push handling happens for it.
        IMCenter.getInstance().addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                String userId = message.getSenderUserId();
                try {
                    String extra = ((TextMessage) message.getContent()).getExtra();


                    // Every text message notifies messageListener, whether or not its extra holds
                    // a push.
                    if (messageListener != null) {
                        messageListener.onMessageCount(userId);
                    }

                    //扩展信息不为空
                    if (!TextUtil.isEmpty(extra)) {
                        // The extra must be JSON with both PushFlag and order_number. getString
                        // throws when either key is missing, so such an extra reaches no listener,
                        // even for flags that never use the order number.
                        try {
                            //解析JSON数据
                            JSONObject dataJson = new JSONObject(extra);
                            String pushFlag = dataJson.getString("PushFlag");
                            String order_number = dataJson.getString("order_number");

                            // DS always tells finishActListener first. Then, with
                            // isRunOrderDetailAct at 0, it fetches the order detail and builds an
                            // order for startActListener; otherwise it only calls
                            // messageListener.onDS.
                            if ("DS".equals(pushFlag)) {
                                if (finishActListener != null) {
                                    finishActListener.onFinishActivity();
                                }
                                if (isRunOrderDetailAct == 0) {
                                    // The request uses the cached baseUser's member id and cid,
                                    // not a fresh getUserView read.
                                    HttpASPNETRequest.getInstence().orderDetail(order_number, baseUser.getMemberId(),
                                            baseUser.getMemberCid(), getApplicationContext(), new ServerCallback<String>() {
                                                @Override
                                                public void onSuccess(final String result) {
                                                    Log.d("BaseApplication", result);
                                                    //解析JSON数据
                                                    try {
                                                        OrderBean orderBean = null;
                                                        JSONObject dataJson = new JSONObject(result);
                                                        int code = dataJson.getInt("code");

                                                        // Only code 1 yields an order. Any other code, or a
                                                        // reply missing one of the read keys, ends the
                                                        // callback without telling any listener.
                                                        if (code == 1) {
                                                            JSONObject data = dataJson.getJSONObject("data");
                                                            orderBean = new OrderBean();
                                                            // The trip state code is set to "5" for every order
                                                            // built here, not read from the reply.
                                                            orderBean.setTripStateCode("5");
                                                            orderBean.setOrderNum(data.getString("order_number"));
                                                            orderBean.setCarType(data.getString("vehicle"));
                                                            orderBean.setServerTypeText(data.getString("use_type"));
                                                            orderBean.setServerType(data.getString("use_type_code"));
                                                            orderBean.setDate(data.getString("start_time"));
                                                            orderBean.setCarDetail(data.getString("car_details"));
                                                            orderBean.setDistance(data.getString("kilo"));
                                                            orderBean.setAllTime(data.getString("minute"));
                                                            orderBean.setTotalFee(data.getString("total_fee"));
                                                            orderBean.setPrice(data.getString("total_currency_fee"));
                                                            orderBean.setOrderStateText(data.getString("trip_state"));
                                                            orderBean.setPlate(data.getString("vehicle_number"));
                                                            orderBean.setColor(data.getString("vehicle_colour"));
                                                            orderBean.setBrand(data.getString("vehicle_brand"));

                                                            Gson gson = new Gson();
                                                            // origin and destination arrive as JSON strings
                                                            // inside data and are parsed again by Gson into
                                                            // Location. Only the start gets coordinates,
                                                            // converted to text by string concatenation; the end
                                                            // keeps just its address.
                                                            Location start = gson.fromJson(data.getString("origin"), Location.class);
                                                            orderBean.setStart(start.getAddress());
                                                            orderBean.setStartLat(start.getPosition().getLatitude() + "");
                                                            orderBean.setStartLng(start.getPosition().getLongitude() + "");

                                                            Location end = gson.fromJson(data.getString("destination"), Location.class);
                                                            orderBean.setEnd(end.getAddress());

                                                            if (startActListener != null) {
                                                                startActListener.onStartOrderDetailActivity(orderBean);
                                                            }

                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable throwable, boolean b) {
                                                    // A failed order-detail request is only printed; no
                                                    // listener hears about it.
                                                    System.out.print(throwable.toString());
                                                }
                                            });
                                } else {
                                    if (messageListener != null) {
                                        messageListener.onDS();
                                    }
                                }

                            } else if ("CS".equals(pushFlag)) {
                                // CS, DA, CA and HO each map to one messageListener method and
                                // need no network call. Any other PushFlag value is ignored.
                                if (messageListener != null) {
                                    messageListener.onCS();
                                }

                            } else if ("DA".equals(pushFlag)) {
                                if (messageListener != null) {
                                    messageListener.onDA();
                                }

                            } else if ("CA".equals(pushFlag)) {
                                if (messageListener != null) {
                                    messageListener.onCA();
                                }

                            } else if ("HO".equals(pushFlag)) {
                                if (messageListener != null) {
                                    messageListener.onHO();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Every path returns false, including the ones that end in a caught exception.
                return false;
            }
        });

        // Counts started activities across the whole app. Example: A starts (count 0, so connect
        // if a token is stored, then 1), B starts (2), A stops (1), B stops (0, so disconnect).
        // Moving from one activity to another starts the new one before stopping the old, so the
        // count stays above zero and the connection stays up.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // 打开的Activity数量统计
            @Override
            public void onActivityStopped(Activity activity) {
                Log.v("ActivityLifecycle", activity + "onActivityStopped");
                count--;
                // Disconnects only on the step to exactly zero.
                if (count == 0) {
                    RongIM.getInstance().disconnect();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.v("ActivityLifecycle", activity + "onActivityStarted");
                // The check comes before the increment, so only the first started activity
                // connects. An empty stored rc_token skips the connection entirely.
                if (count == 0) {
                    UserView userView = getUserView();
                    if (!TextUtil.isEmpty(userView.getRcToken())) {
                        connect(userView.getRcToken());
                    }
                }
                count++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Log.v("ActivityLifecycle", activity + "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v("ActivityLifecycle", activity + "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v("ActivityLifecycle", activity + "onActivityPaused");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v("ActivityLifecycle", activity + "onActivityDestroyed");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.v("ActivityLifecycle", activity + "onActivityCreated");
            }
        });


    }

    /**
     * Runs a chain of up to three requests, each started from the previous success callback. A
     * failed first request ends the chain, because its onError starts nothing. A first reply that
     * fails to parse still goes on to step two, since that call sits after the catch.
     */
    private void config() {
        final SharedPreferences configUrlPreferences = getSharedPreferences("GalriRoTaxi_Config",
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = configUrlPreferences.edit();
        HttpASPNETRequest.getInstence().getBaseUrl(HttpASPNETUrl.getBaseUrl, new ServerCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    String configBaseUrlVersion = configUrlPreferences.getString("MCT_CONFIG_BASEURL_VERSION", "");
                    // Example: stored version "3" and reply v "4", or no stored version at all,
                    // rewrites both keys and switches the Url singleton to u. Equal versions leave
                    // everything alone.
                    if (TextUtil.isEmpty(configBaseUrlVersion) || !configBaseUrlVersion.equals(dataJson.getString("v"))) {
                        System.out.println("baseUrl需要更换，正在更换。");
                        // Each putString has its own commit, so each key is written as soon as it
                        // is set.
                        editor.putString("MCT_CONFIG_BASEURL_VERSION", dataJson.getString("v")).commit();
                        editor.putString("MCT_CONFIG_BASEURL", dataJson.getString("u")).commit();
                        Url.getInstance().setBaseASPNETUrl(dataJson.getString("u"));
                    } else {
                        System.out.println("baseUrl不需要更换！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Step two fetches the config descriptor, and only code 1 is acted on. A new or
                // changed data.version stores the version and config_url, and only then is the
                // full config downloaded; a matching version skips the download.
                HttpASPNETRequest.getInstence().config(getApplicationContext(),
                        new ServerCallback<String>() {
                            @Override
                            public void onSuccess(final String result) {
                                //解析JSON数据
                                try {
                                    JSONObject dataJson = new JSONObject(result);
                                    int code = dataJson.getInt("code");

                                    if (code == 1) {
                                        JSONObject data = dataJson.getJSONObject("data");
                                        //判断配置版本号是否一致，一致不获取配置，不同获取配置，将配置更新。
                                        String mctConfigVersion = configUrlPreferences.getString("MCT_CONFIG_VERSION", "");

                                        if (TextUtil.isEmpty(mctConfigVersion)
                                                || !mctConfigVersion.equals(data.getString("version"))) {
                                            System.out.print("配置不存在，执行获取配置");
                                            editor.putString("MCT_CONFIG_VERSION", data.getString("version")).commit();
                                            editor.putString("MCT_CONFIG_URL", data.getString("config_url")).commit();

                                            // The URL is read back from preferences right after
                                            // its commit, so it is the value just stored.
                                            String configUrl = configUrlPreferences.getString("MCT_CONFIG_URL", "");
                                            if (!TextUtil.isEmpty(configUrl)) {
                                                // Step three fetches the full config. The co, ci, a
                                                // and ve arrays go as JSON text into
                                                // GalriRoTaxi_Config, and the scalar strings plus
                                                // the ost and alm arrays go into the setting
                                                // preferences through mEditor. A missing key throws
                                                // and stops further writes. Keys committed before it
                                                // stay written, and puts already staged on mEditor
                                                // wait for its next commit.
                                                HttpASPNETRequest.getInstence().getConfig(configUrl,
                                                        new ServerCallback<String>() {
                                                            @Override
                                                            public void onSuccess(final String result) {
                                                                //解析JSON数据
                                                                System.out.print(result);
                                                                try {
                                                                    JSONObject dataJson = new JSONObject(result);
                                                                    JSONArray vehicleArry = dataJson.getJSONArray("ve");
                                                                    editor.putString("MCT_CONFIG_NATION", dataJson.getJSONArray("co").toString()).commit(); //国家
                                                                    editor.putString("MCT_CONFIG_CITY", dataJson.getJSONArray("ci").toString()).commit(); //城市
                                                                    editor.putString("MCT_CONFIG_AREA",
                                                                            dataJson.getJSONArray("a").toString()).commit(); //国家区号
                                                                    editor.putString("MCT_CONFIG_CAR", vehicleArry.toString()).commit();//vehicle
                                                                    mEditor.putString("WECHAT", dataJson.getString("wx"))
                                                                            .putString("EMAIL", dataJson.getString("em"))
                                                                            .putString("KEY_RONG_ADMIN_ID", dataJson.getString("ra"))
                                                                            .putString("SHARE_TEXT", dataJson.getString("st"))
                                                                            .putString("ACTIVITY", dataJson.getString("ac"))
                                                                            .putString("TT", dataJson.getString("tt"))
                                                                            .putString("AT", dataJson.getString("at"))
                                                                            .putString("LEAVE_COMMENT", dataJson.getString("lc"))
                                                                            .putString("MCT_CONFIG_ORDER_STATE", dataJson.getJSONArray("ost").toString())//OrderState
                                                                            .putString("MCT_CONFIG_ALERT_MESSAGE",
                                                                                    dataJson.getJSONArray("alm").toString()).commit();
                                                                    //车辆类型
                                                                    List<CarBean> carList = new Gson().fromJson(vehicleArry.toString(), new TypeToken<List<CarBean>>() {
                                                                    }.getType());
                                                                    // Icons are fetched one at a time on a new thread,
                                                                    // so this callback returns at once. Each icon is
                                                                    // saved in the PathUtil.getImagePath directory as
                                                                    // "car" plus the bean's getC() value plus ".png", so
                                                                    // a C of 2 gives car2.png. An IOException on one
                                                                    // icon skips only that icon's success log, and the
                                                                    // loop goes on.
                                                                    new Thread() {
                                                                        @Override
                                                                        public void run() {
                                                                            for (CarBean car : carList) {
                                                                                String iconPath = PathUtil.getImagePath(getApplicationContext());
                                                                                Bitmap bitmap = getHttpBitmap(car.getI());
                                                                                try {
                                                                                    FileUtils.savaBitmap(bitmap,
                                                                                            "car" + car.getC() + ".png",
                                                                                            iconPath, true);
                                                                                    System.out.println("car"
                                                                                            + car.getC()
                                                                                            + ".pngSave success");
                                                                                } catch (IOException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                    }.start();
                                                                } catch (JSONException e) {
                                                                    System.out.print("配置解析出现异常");
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable throwable, boolean b) {
                                                                System.out.print(throwable.toString());
                                                            }
                                                        });
                                            }
                                        } else {
                                            System.out.print("配置存在，没有执行获取配置");
                                        }
                                    }
                                } catch (JSONException e) {
                                    System.out.print("配置解析出现异常");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                System.out.print(throwable.toString());
                            }
                        });
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }
        });

    }

    /**
     * Works like config's step two but without the version check: any code 1 reply stores
     * config_url and fetches the full config again. It writes the same keys as config's step
     * three, but it neither parses the vehicle list nor downloads icons, and it leaves
     * MCT_CONFIG_VERSION untouched.
     */
    public void configLoad() {
        final SharedPreferences configUrlPreferences = getSharedPreferences("GalriRoTaxi_Config",
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = configUrlPreferences.edit();
        HttpASPNETRequest.getInstence().config(getApplicationContext(),
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        //解析JSON数据
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            int code = dataJson.getInt("code");

                            if (code == 1) {
                                JSONObject data = dataJson.getJSONObject("data");
                                editor.putString("MCT_CONFIG_URL", data
                                        .getString("config_url")).commit();

                                //获取配置
                                String configUrl = configUrlPreferences.getString("MCT_CONFIG_URL", "");
                                if (!TextUtil.isEmpty(configUrl)) {
                                    HttpASPNETRequest.getInstence().getConfig(configUrl,
                                            new ServerCallback<String>() {
                                                @Override
                                                public void onSuccess(final String result) {
                                                    //解析JSON数据
                                                    try {
                                                        JSONObject dataJson = new JSONObject(result);
                                                        JSONArray vehicleArry = dataJson.getJSONArray("ve");
                                                        editor.putString("MCT_CONFIG_NATION", dataJson.getJSONArray("co").toString()).commit(); //国家
                                                        editor.putString("MCT_CONFIG_CITY",
                                                                dataJson.getJSONArray("ci").toString()).commit(); //城市
                                                        editor.putString("MCT_CONFIG_AREA",
                                                                dataJson.getJSONArray("a").toString()).commit(); //国家区号
                                                        editor.putString("MCT_CONFIG_CAR", vehicleArry.toString()).commit();//vehicle
                                                        mEditor.putString("WECHAT", dataJson.getString("wx"))
                                                                .putString("EMAIL", dataJson.getString("em"))
                                                                .putString("KEY_RONG_ADMIN_ID", dataJson.getString("ra"))
                                                                .putString("SHARE_TEXT", dataJson.getString("st"))
                                                                .putString("ACTIVITY", dataJson.getString("ac"))
                                                                .putString("TT", dataJson.getString("tt"))
                                                                .putString("AT", dataJson.getString("at"))
                                                                .putString("LEAVE_COMMENT", dataJson.getString("lc"))
                                                                .putString("MCT_CONFIG_ORDER_STATE", dataJson.getJSONArray("ost").toString())//OrderState
                                                                .putString("MCT_CONFIG_ALERT_MESSAGE",
                                                                        dataJson.getJSONArray("alm").toString()).commit();
                                                    } catch (JSONException e) {
                                                        System.out.print("配置解析出现异常");
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable throwable, boolean b) {
                                                    System.out.print(throwable.toString());
                                                }
                                            });
                                }
                            }
                        } catch (JSONException e) {
                            System.out.print("配置解析出现异常");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        System.out.print(throwable.toString());
                    }
                });
    }

    /**
     * Skips both descriptor requests and refetches the full config from the stored MCT_CONFIG_URL;
     * with no stored URL it does nothing. A failed request shows the toast_fail string through
     * MyMsgBox at Gravity.BOTTOM, while a parse failure is only printed.
     */
    public void reloadConfig() {
        final SharedPreferences configUrlPreferences = getSharedPreferences("GalriRoTaxi_Config",
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = configUrlPreferences.edit();
        //获取配置
        String configUrl = configUrlPreferences.getString("MCT_CONFIG_URL", "");
        if (!TextUtil.isEmpty(configUrl)) {
            HttpASPNETRequest.getInstence().getConfig(configUrl, new ServerCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    //解析JSON数据
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        JSONArray vehicleArry = dataJson.getJSONArray("ve");
                        editor.putString("MCT_CONFIG_NATION", dataJson.getJSONArray("co").toString()).commit(); //国家
                        editor.putString("MCT_CONFIG_CITY", dataJson.getJSONArray("ci").toString()).commit(); //城市
                        editor.putString("MCT_CONFIG_AREA", dataJson.getJSONArray("a").toString()).commit(); //国家区号
                        editor.putString("MCT_CONFIG_CAR", vehicleArry.toString()).commit();//vehicle
                        // Uses the same key layout as config's step three, so screens that read
                        // these keys see one format whichever method filled them.
                        mEditor.putString("WECHAT", dataJson.getString("wx"))
                                .putString("EMAIL", dataJson.getString("em"))
                                .putString("KEY_RONG_ADMIN_ID", dataJson.getString("ra"))
                                .putString("SHARE_TEXT", dataJson.getString("st"))
                                .putString("ACTIVITY", dataJson.getString("ac"))
                                .putString("TT", dataJson.getString("tt"))
                                .putString("AT", dataJson.getString("at"))
                                .putString("LEAVE_COMMENT", dataJson.getString("lc"))
                                .putString("MCT_CONFIG_ORDER_STATE", dataJson.getJSONArray("ost").toString())//OrderState
                                .putString("MCT_CONFIG_ALERT_MESSAGE", dataJson.getJSONArray("alm").toString()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    new MyMsgBox(getApplicationContext(), 2000, Gravity.BOTTOM)
                            .show(getString(R.string.toast_fail));
                }
            });
        }
    }


    public void getCarType() {
    }

    public void getCarTypeText() {
    }


    /**
     * Logs float-window permission results under the FW tag.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            Log.d("FW", "onSuccess");
        }

        @Override
        public void onFail() {
            Log.d("FW", "onFail");
        }
    };

    /**
     * Logs each float-window state change and position under the FW tag and takes no other action.
     */
    private ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            Log.d("FW", "onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            Log.d("FW", "onShow");
        }

        @Override
        public void onHide() {
            Log.d("FW", "onHide");
        }

        @Override
        public void onDismiss() {
            Log.d("FW", "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d("FW", "onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d("FW", "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Log.d("FW", "onBackToDesktop");
        }
    };

}
