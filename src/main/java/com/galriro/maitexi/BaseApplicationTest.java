/*
 * Sets up the RongCloud IM kit when the process starts, connects with a token and, once connected,
 * routes to the conversation list. It also keeps an in-memory current order and saves a user
 * profile in the private "UserView" SharedPreferences file. It holds listeners that activities
 * register through the setters. onCreate runs initRongYun, which installs the status listener
 * before initialising IMCenter and RongCoreClient and only then connects.
 */
package com.galriro.maitexi;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.UserView;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.InitOption;

public class BaseApplicationTest extends Application {

    // 事件
    private MessageListener messageListener;
    private StartIMActivityListener startIMActListener;
    private FinishActivityListener finishActListener;

    /**
     * Only logs each connection status change under a fixed tag; it changes no state of its own.
     */
    private RongIMClient.ConnectionStatusListener connectionStatusListener = status -> {
        Log.d("======STATUS====", status.getMessage());
    };

    public void setStartIMActListener(StartIMActivityListener startIMActListener) {
        this.startIMActListener = startIMActListener;
    }

    public void setFinishActListener(FinishActivityListener finishActListener) {
        this.finishActListener = finishActListener;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initRongYun();
    }


    /**
     * 初始化融云IM
     */
    private void initRongYun() {
        // The same option, pointing at a fixed navigation server, is passed to both init calls so
        // IMCenter and RongCoreClient are set up against the same server.
        InitOption option = new InitOption.Builder()
                .setNaviServer("nav-us.ronghub.com").build();
        // The listener is installed before connecting so status changes raised during the connect
        // below can reach it.
        setIMStatusListener();
        IMCenter.init(this, "YOUR_RONG_CLOUD_APP_KEY", option);
        RongCoreClient.init(this.getApplicationContext(), "YOUR_RONG_CLOUD_APP_KEY", option);
        // Connecting needs the SDK initialised, so it runs only after both init calls above.
        rongConnect();
    }

    public void setIMStatusListener() {
        RongIM.setConnectionStatusListener(connectionStatusListener);
    }


    private void rongConnect() {
        // On success it routes to the conversation list with an empty string as the second
        // argument. Connection errors and the database-open event are ignored, so a failed connect
        // leaves the app on whatever screen it already shows.
        RongIM.connect("YOUR_RONG_CLOUD_TOKEN", new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                RouteUtils.routeToConversationListActivity(BaseApplicationTest.this, "");
            }
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {

            }
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {

            }
        });
    }


    /**
     * The current order is kept only in memory for the life of the process and is null until
     * setmOrder is called.
     */
    private OrderBean mOrder;

    public OrderBean getmOrder() {
        return mOrder;
    }

    public void setmOrder(OrderBean mOrder) {
        this.mOrder = mOrder;
    }

    /**
     * Builds a new UserView from the stored strings on every call, so changes to the returned
     * object are not saved until it is passed to setUserView. A missing memberid reads as "0" and
     * every other missing key as an empty string, so a fresh install yields member "0".
     */
    public UserView getUserView() {
        SharedPreferences mPreferences = getSharedPreferences("UserView", MODE_PRIVATE);
        UserView mUser = new UserView();
        mUser.setMemberId(mPreferences.getString("memberid", "0"));
        mUser.setMemberCid(mPreferences.getString("membercid", ""));
        mUser.setIsMobileChecked(mPreferences.getString("ismobile_checked", ""));
        mUser.setPhone(mPreferences.getString("phone", ""));
        mUser.setName(mPreferences.getString("name", ""));
        mUser.setEmail(mPreferences.getString("email", ""));
        mUser.setGender(mPreferences.getString("gender", ""));
        mUser.setAvatarUrl(mPreferences.getString("avatar_url", ""));
        mUser.setWhatsAppId(mPreferences.getString("whats_app", ""));
        mUser.setFaceBookId(mPreferences.getString("face_book", ""));
        mUser.setCountry(mPreferences.getString("country_name", ""));
        mUser.setMobileNoarea(mPreferences.getString("mobile_no_area", ""));
        mUser.setAreaCode(mPreferences.getString("area_code", ""));
        mUser.setAlias(mPreferences.getString("alias", ""));
        mUser.setRcToken(mPreferences.getString("rc_token", ""));
        return mUser;
    }


    /**
     * Writes the profile with commit, which saves synchronously before returning. country_name,
     * whats_app and face_book are read by getUserView but not written here, so they keep their
     * earlier stored values.
     */
    public void setUserView(UserView mUser) {
        SharedPreferences mPreferences = this.getSharedPreferences("UserView", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("memberid", mUser.getMemberId());
        editor.putString("membercid", mUser.getMemberCid());
        editor.putString("ismobile_checked", mUser.getIsMobileChecked());
        editor.putString("gender", mUser.getGender());
        editor.putString("email", mUser.getEmail());
        editor.putString("alias", mUser.getAlias());
        editor.putString("avatar_url", mUser.getAvatarUrl());
        editor.putString("name", mUser.getName());
        editor.putString("area_code", mUser.getAreaCode());
        editor.putString("phone", mUser.getPhone());
        editor.putString("mobile_no_area", mUser.getMobileNoarea());
        editor.putString("rc_token", mUser.getRcToken());
        editor.commit();
    }


    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }


    public void initData() {
    }

    public void configLoad() {

    }

    public void reloadConfig() {
    }

    public void setIsRunOrderDetailAct(int isRun) {
    }

    public void getCarType() {
    }

    public void getCarTypeText() {
    }

    public void cancelUser() {

    }

    public void updateUser(UserView mUser) {
    }

    public interface MessageListener {
        public void onCS();

        public void onDS();

        public void onCA();

        public void onDA();

        public void onHO();

        public void onMessageCount(String txt);
    }


    public interface StartActivityListener {
        public void onStartOrderDetailActivity(OrderBean mOrder);
    }

    public void setStartActListener(StartActivityListener startActListener) {
    }

    public interface StartIMActivityListener {
        public void onStartIMActivity();
    }

    public interface FinishActivityListener {
        public void onFinishActivity();
    }
}
