package com.galriro.maitexi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.CarTypeBean;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.AllTimeSelector;
import com.galriro.maitexi.util.Common;
import com.galriro.maitexi.util.Data;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.DefaultUtils;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.MySimplePopMenu;
import com.galriro.maitexi.util.PathUtil;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.TimeSelector;
import com.galriro.maitexi.view.CircleImageView;
import com.galriro.maitexi.view.MyMsgBox;
import com.galriro.maitexi.view.SlideShowView;
import com.galriro.maitexi.view.TitleBar;
import com.galriro.maitexi.view.badge.BGABadgeView;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingActivity implements View.OnClickListener, AMapLocationListener, 
 GeocodeSearch.OnGeocodeSearchListener, ConfirmCallCarActivity.OnFinishListener,
 UnReadMessageManager.IUnReadMessageObserver,UserDataProvider.UserInfoProvider,ConfirmCallCarActivity.OnFailListener {
    private BaseApplication mBaseApplication;
    private SharedPreferences mSp, preference;
    private UserView mUser;
    private MapView mMapView;
    private SimpleDateFormat sdf;
    private AMap mAMap;
    private AMapLocationClientOption mLocationOption;
    private UiSettings mUiSettings;
    private GeocodeSearch geocoderSearch;
    private AllTimeSelector allTimeSelector;
    private TimeSelector timeSelector, timeSelectorAirport, timeSelectorTrain;
    private AMapLocationClient mlocationClient;
    private boolean mIsRun = true;
    private TitleBar titleBar;
    private Thread mThread;
    private ImageView mImgTrainStartDel, mImgTrainEndDel, mImgAirportStartDel, mImgAirportEndDel, mTvSysMsgNum;
    private SwapLanguageBroadcastReceiver receiver;
    private Marker screenMarker = null;
    private TextView mTvPhone, mTvTelChina, mTvBzZh, mTvBz,mTvTel,
            mTvWhatsApp,mTvWeChat,mTvEmail,
            mTvSelectTime, mPhone, mTvReserveStartAddress,
            mTvReserveStartAddressDetail, mTvReserveStopAddress, mTvReserveStopAddressDetail,
            mTvBaocheAlltime, mTvBaocheSelectTime, mShareTip,
            mTvAirportUp, mTvAirportDown, mTvAirportTime,
            mTvAirportStartAddress, mTvAirportStartAddressDetail,
            mTvAirportStopAddress, mTvAirportStopAddressDetail,
            mTvTrainUp, mTvTrainDown, mTvTrainTime,
            mTvTrainStartAddress, mTvTrainStartAddressDetail,
            mTvTrainStopAddress, mTvTrainStopAddressDetail, mTvTrainDone,
            mTvNowStartAddress, mTvNowStartAddressDetail, mTvNowStopAddress, mTvNowStopAddressDetail, mNow, mReserve, mAirport, mTrain, mHalf, mFull;
    private String mSelectorTimeType;
    private ImageView mImgTrainDown, mImgTrainUp, mImgAirportDown, mImgAirportUp,
        dingwei, mImgStartDel, mImgEndDel, mBaocheImgStartDel;
    private LinearLayout mReserveFromLay, mReserveArriveLay, mReserve_lay, mBaocheFromLay,
            mBaocheAlltimeLay, mBaoche_lay, mTvSelectTimeLay,
            mAirportDownLay, mAirportUpLay, mAirportFromLay,
            mAirportArriveLay, mAirportBottom, mAirport_lay,
            mTrainUpLay, mTrainDownLay,
            mLlEmail,mLayLeaveComment;
    private RelativeLayout mRlAvd;
    private LinearLayout mTrainArriveLay, mTrainBottom, mTrainFromLay, mTrain_lay,mLlTel,mLlWhatsapp,mLlWechat;
    private HorizontalScrollView mScroll;
    private LatLng mStartPosition;
    private LinearLayout mNowFromLay, mNowArriveLay, mNow_lay;
    private TextView mTvAirportDone;
    /**
     * Start and end points are shared by every tab. Switching tabs clears only some of them:
     * clearReserveOrNow nulls mEndPoint, while clearAirport and clearTrain leave both points set.
     */
    private LatLonPoint mBeginPoint, mEndPoint;
    private EditText mEtAirportNumber, mEtTrainNumber;
    private LinearLayout mTvBaocheSelectTimeLay;
    private String mNumber,adminId,tel_zh,tel,whatsapp,wechat,email;
    /**
     * Order mode key, read throughout the class. "5" is the now and full-day tabs, "reserve" the
     * reserve tab, "1"/"2" airport up/down, "3"/"4" train up/down, "7" half-day charter, and "0"
     * comes from the pop menu's first entry. It is also passed as the "type" extra to the address
     * picker and the confirm screen.
     */
    private String mType = "5";
    private String mNowTime;
    private boolean mIsFirst = true;
    private LatLng mOriginPosition;
    private MySimplePopMenu popMenu;
    private PopupWindow mPopupWindow;
    private ImageButton mImgCloseAvd;
    /**
     * These defaults equal what the duration selector yields for "0.5" days: 8*60*0.5 = 240
     * minutes and 8*12.5*0.5 = 50 km. They match the "0.5" text onCreate puts in mTvBaocheAlltime,
     * so change all three together.
     */
    private int alltime = 4 * 60;//分钟
    private double km = 4 * 12.5;//公里
    private double mDays = 0.5;
    private CircleImageView mUserImg;
    /**
     * This handler runs on the main thread that created it, so the download thread in initSliding
     * hands off here before touching mUserImg. The sender sets only what, so msg.obj is null. The
     * avatar is re-read from the file just saved.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CarTypeBean carTypeBean = (CarTypeBean) msg.obj;
            String imagePath = PathUtil.getImagePath(MainActivity.this);//获取文件路径
            String fileName = "avatar.png";
            Bitmap avatar = FileUtils.getBitmap(imagePath, fileName);
            mUserImg.setImageBitmap(avatar);
            super.handleMessage(msg);
        }
    };
    private BGABadgeView mTvMsgNum;
    private TextView mTvHomeCity;
    List<Marker> markers = new ArrayList<Marker>();
    private SlideShowView zoomSsv;
    private boolean isShowAVD = true;
    private boolean isTelClick=false;
    private boolean isWhatsappClick = false;
    private boolean isWechatClick = false;
    private boolean isEmailClick = false;

    /**
     * Rounds to nearest. 300 px at density 2.0 gives 150 + 0.5 → 150, and 301 px gives 150.5 + 0.5
     * → 151. Only correct for non-negative input, since the cast truncates toward zero.
     */
    public static int px2dip(Context context, float pxValue) {
        // 获取当前手机的像素密度（1个dp对应几个px）
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f); // 四舍五入取整
    }

    public void showToast(String str) {
        new MyMsgBox(this, 2000,Gravity.BOTTOM).show(str);
    }

    /**
     * Pins fontScale to 1.0 so the system font size setting does not resize this screen's text.
     * The configuration is rewritten on every call.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1.0f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. initView looks up views, so setContentView must come first.
        // setBehindContentView must precede initSliding, because initSlidingView finds the menu's
        // views. initMap must precede addMarkerInScreenCenter and the camera listener, which both
        // use mAMap.
        setContentView(R.layout.activity_main);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setBehindContentView(R.layout.layout_sliding_left_menu);
        mBaseApplication = (BaseApplication) getApplication();
        initSliding();
        initView();
        // Needs initView to have assigned mTvBaocheAlltime. The text matches the 0.5-day defaults
        // of alltime and km.
        mTvBaocheAlltime.setText("0.5" + getString(R.string.days));
        initTitleBar();
        initMap(savedInstanceState);
        addMarkerInScreenCenter();
        if (SystemUtil.isZh(MainActivity.this)) {
            // Sets the language of geocode results before the first query is sent, so
            // reverse-geocoded addresses follow the system language. initMap separately fixes the
            // map tiles to English.
            ServiceSettings.getInstance().setLanguage(ServiceSettings.CHINESE);
        } else {
            ServiceSettings.getInstance().setLanguage(ServiceSettings.ENGLISH);
        }
        // onLocationChanged uses geocoderSearch, which is only assigned below. This relies on the
        // first fix being delivered after onCreate returns.
        startLocation();
        //初始化地理编码
        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        //设置回调监听
        geocoderSearch.setOnGeocodeSearchListener(this);

        initTimeSelector();
        // Every camera move reverse-geocodes the map center with a 100 m radius and overwrites
        // mBeginPoint, so panning the map changes the start point. onCameraChange fires repeatedly
        // during a drag, so one gesture can issue several async queries, and their results may
        // arrive in any order.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                mStartPosition = position.target;//选取到的经纬度
                LatLonPoint point = new LatLonPoint(mStartPosition.latitude, mStartPosition.longitude);
                mBeginPoint = point;
                RegeocodeQuery query = new RegeocodeQuery(point, 100.0f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });


        //首次启动时跳转登录界面
        preference = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        // The flag is only read here. The login screen opens 500 ms after creation whenever the
        // flag is still true.
        Boolean isFirst = preference.getBoolean("isFirstStart", true);
        if (isFirst) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 500);
        }

        // Static registration, so ConfirmCallCarActivity reports back to whichever MainActivity
        // registered last.
        ConfirmCallCarActivity.setOnFinishListener(this);
        ConfirmCallCarActivity.setOnFailListener(this);
        registerReceiver();

        // A member id with no RongIM token is treated as an incomplete login. The cached avatar
        // file is deleted, stored user data is cleared, and login is shown again.
        if (!TextUtil.isEmpty(mBaseApplication.getUserView().getMemberCid()) && TextUtil.isEmpty(mBaseApplication.getUserView().getRcToken())) {

            //清除图片数据
            String imagePath = PathUtil.getImagePath(MainActivity.this);//获取文件路径
            File file = new File(imagePath + File.separator + "avatar.png");
            file.delete();
            //清除存储的用户信息
            mBaseApplication.cancelUser();
            startActivity(new Intent(this, LoginActivity.class));
        }
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);

        RongIM.getInstance().setMessageAttachedUserInfo(true);

        // Application-level hook for an active order. It opens OrderDetailIngActivity with the
        // arranging state and "ing" origin, then closes the pay success screen.
        mBaseApplication.setStartActListener(new BaseApplication.StartActivityListener() {
            @Override
            public void onStartOrderDetailActivity(OrderBean o) {
                Intent intent = new Intent(MainActivity.this, OrderDetailIngActivity.class);
                intent.putExtra("order", o);
                intent.putExtra("orderState", getString(R.string.order_state_arranging));
                intent.putExtra("from", "ing");
                startActivity(intent);
                IntentUtils.finishPaySuccess();
            }
        });
    }

    //获取系统消息条数
    private void getSysMsgNum() {
        if (!TextUtil.isEmpty(mBaseApplication.getUserView().getMemberCid())) {
            HttpASPNETRequest.getInstence().unreadCount(mUser.getMemberId(), mUser.getMemberCid(), this, new ServerCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Code 1 means the request succeeded and data holds the unread system
                        // message count. Any other code hides the dot.
                        if (json.getInt("code") == 1) {
                            int num = json.getInt("data");
                            if (num > 0) {
                                mTvSysMsgNum.setVisibility(View.VISIBLE);
                            } else {
                                mTvSysMsgNum.setVisibility(View.GONE);
                                // A zero count starts polling: one request every 30 s while mIsRun
                                // is true. onPause clears mIsRun and interrupts the sleep, which
                                // ends the thread; the next onResume asks again and starts a new one.
                                mThread = new Thread() {
                                    @Override
                                    public void run() {
                                        while (mIsRun) {
                                            HttpASPNETRequest.getInstence().unreadCount(mUser.getMemberId(), mUser.getMemberCid(), MainActivity.this, new ServerCallback<String>() {
                                                @Override
                                                public void onSuccess(String response) {
                                                    System.out.println(response);
                                                    try {
                                                        JSONObject json = new JSONObject(response);
                                                        if (json.getInt("code") == 1) {
                                                            int num = json.getInt("data");
                                                            if (num > 0) {
                                                                mTvSysMsgNum.setVisibility(View.VISIBLE);
                                                            } else {
                                                                mTvSysMsgNum.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e, boolean isOnCallback) {
                                                }
                                            });
                                            try {
                                                sleep(30000);
                                            } catch (InterruptedException e) {
                                                return;
                                            }
                                        }
                                    }
                                };
                                mThread.start();
                            }
                        } else {
                            mTvSysMsgNum.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable e, boolean isOnCallback) {

                }
            });
        } else {
            mTvSysMsgNum.setVisibility(View.GONE);
        }
    }

    private void initTimeSelector() {
        allTimeSelector = new AllTimeSelector(this, 5,
            new AllTimeSelector.ResultHandler() {
                @Override
                public void handle(String s) {
                    // Scales linearly with the picked day count: "1" gives 480 minutes and 100 km,
                    // and "0.5" gives 240 and 50. Double.valueOf throws NumberFormatException on a
                    // non-numeric string.
                    alltime = (int) (8 * 60 * Double.valueOf(s));
                    km = 8 * 12.5 * Double.valueOf(s);
                    mDays = Double.parseDouble(s);
                    mTvBaocheAlltime.setText(s + getString(R.string.days));
                }
            });

        // Every earliest-time string passed to the selectors in onClick and dispatchKeyEvent comes
        // from this formatter. Keep its pattern in step with the end bound built below.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date(System.currentTimeMillis()));

        // The selectable range runs from now to 00:00 on 31 December of the year
        // DateUtil.format2Year returns. In charter mode "7", picking a time only fills the fields,
        // and the order continues through baoche_form_la.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvSelectTime.setText(time);
                mTvBaocheSelectTime.setText(time);
                if (!"7".equals(mType)) {
                    if (!TextUtil.isEmpty(mTvReserveStartAddress.getText().toString()) && !TextUtil.isEmpty(mTvReserveStopAddress.getText().toString())) {
                        //跳转确认下单界面
                        Intent intent = new Intent(MainActivity.this, ConfirmCallCarActivity.class);
                        intent.putExtra("Begin", mBeginPoint);
                        intent.putExtra("End", mEndPoint);
                        intent.putExtra("type", mType);
                        intent.putExtra("time", mTvSelectTime.getText().toString());
                        startActivity(intent);
                    }
                }
            }
        }, now, DateUtil.format2Year(System.currentTimeMillis()) + "-12-31 00:00");
        // Picking a time re-reads the flight number and shows the bottom bar. The confirm screen
        // opens straight away only if both airport addresses are filled.
        timeSelectorAirport = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mNumber = mEtAirportNumber.getText().toString();
                mTvAirportTime.setText(time);
                mAirportBottom.setVisibility(View.VISIBLE);
                mTvAirportDone.setVisibility(View.INVISIBLE);
                if (!TextUtil.isEmpty(mTvAirportStartAddress.getText().toString()) && !TextUtil.isEmpty(mTvAirportStopAddress.getText().toString())) {
                    //跳转确认下单界面
                    Intent intent = new Intent(MainActivity.this, ConfirmCallCarActivity.class);
                    intent.putExtra("Begin", mBeginPoint);
                    intent.putExtra("End", mEndPoint);
                    intent.putExtra("type", mType);
                    intent.putExtra("num", mNumber);
                    intent.putExtra("time", mTvAirportTime.getText().toString());
                    startActivity(intent);
                }
            }
        }, now, DateUtil.format2Year(System.currentTimeMillis()) + "-12-31 00:00");
        // Same flow as the airport selector, using the train number and train address fields.
        timeSelectorTrain = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mNumber = mEtTrainNumber.getText().toString();
                mTvTrainTime.setText(time);
                mTrainBottom.setVisibility(View.VISIBLE);
                mTvTrainDone.setVisibility(View.INVISIBLE);
                if (!TextUtil.isEmpty(mTvTrainStartAddress.getText().toString()) && !TextUtil.isEmpty(mTvTrainStopAddress.getText().toString())) {
                    //跳转确认下单界面
                    Intent intent = new Intent(MainActivity.this, ConfirmCallCarActivity.class);
                    intent.putExtra("Begin", mBeginPoint);
                    intent.putExtra("End", mEndPoint);
                    intent.putExtra("type", mType);
                    intent.putExtra("num", mNumber);
                    intent.putExtra("time", mTvTrainTime.getText().toString());
                    startActivity(intent);
                }
            }
        }, now, DateUtil.format2Year(System.currentTimeMillis()) + "-12-31 00:00");
    }

    private void initView() {
        zoomSsv = (SlideShowView) findViewById(R.id.home_ssv);
        mLlTel = (LinearLayout) findViewById(R.id.rl_tel);
        mRlAvd = (RelativeLayout) findViewById(R.id.rl_avd);
        mImgCloseAvd = (ImageButton)findViewById(R.id.img_close_avd);
        mLlWhatsapp = (LinearLayout) findViewById(R.id.rl_whatsapp);
        mLlWechat = (LinearLayout) findViewById(R.id.rl_wechat);
        mLlEmail = (LinearLayout) findViewById(R.id.rl_email);
        mScroll = (HorizontalScrollView) findViewById(R.id.scroll);
        mMapView = (MapView) findViewById(R.id.main_map_view);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mTvMsgNum = (BGABadgeView) findViewById(R.id.tv_message_num);
        mTvSysMsgNum = (ImageView) findViewById(R.id.tv_system_message_num);
        mTvHomeCity = (TextView) findViewById(R.id.tv_home_city);
        mTvHomeCity.setOnClickListener(this);
        mTvPhone = (TextView) findViewById(R.id.phone);
        mTvTelChina = (TextView) findViewById(R.id.tv_tel_china);
        mTvBzZh = (TextView) findViewById(R.id.tv_bz_zh);
        mTvBz = (TextView) findViewById(R.id.tv_bz);
        mTvTelChina = (TextView) findViewById(R.id.tv_tel_china);
        mTvTel = (TextView) findViewById(R.id.tv_tel);
        mTvWhatsApp = (TextView) findViewById(R.id.tv_whatsapp);
        mTvWeChat = (TextView) findViewById(R.id.tv_wechat);
        mTvEmail = (TextView) findViewById(R.id.tv_email);

        // Contact details and the chat admin id come from the "setting" preferences; missing keys
        // leave the fields empty.
        mSp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String phone = mSp.getString("CALL_CENTER_NUMBER", "");
        tel_zh = mSp.getString("CALL_TEL_CHINA", "");
        adminId = mSp.getString("KEY_RONG_ADMIN_ID", "Customer_Service1");
        tel = mSp.getString("TEL", "");
        whatsapp=mSp.getString("WHATSAPP","");
        wechat=mSp.getString("WECHAT","");
        email=mSp.getString("EMAIL","");
        String tel_bz_china=mSp.getString("TEL_CHINA_BZ","");
        String tel_bz=mSp.getString("TEL_BZ","");
        mTvPhone.setText(phone);
        mTvTelChina.setText(tel_zh);
        mTvTel.setText(tel);
        mTvWhatsApp.setText(whatsapp);
        mTvWeChat.setText(wechat);
        mTvEmail.setText(email);
        mTvBzZh.setText(tel_bz_china);
        mTvBz.setText(tel_bz);
        mNow_lay = (LinearLayout) findViewById(R.id.now_lay);
        mTvNowStartAddress = (TextView) mNow_lay.findViewById(R.id.start_address);
        mTvNowStartAddressDetail = (TextView) mNow_lay.findViewById(R.id.start_address_detail);
        mTvNowStopAddress = (TextView) mNow_lay.findViewById(R.id.end_address);
        mTvNowStopAddressDetail = (TextView) mNow_lay.findViewById(R.id.end_address_detail);
        mNowFromLay = (LinearLayout) mNow_lay.findViewById(R.id.now_form_la);
        mNowFromLay.setOnClickListener(this);
        mNowArriveLay = (LinearLayout) mNow_lay.findViewById(R.id.now_arrive_la);
        mNowArriveLay.setOnClickListener(this);

        //实时用车
        mReserve_lay = (LinearLayout) findViewById(R.id.reserve_lay);
        mReserveFromLay = (LinearLayout) mReserve_lay.findViewById(R.id.reserve_form_la);
        mReserveFromLay.setOnClickListener(this);
        mReserveArriveLay = (LinearLayout) mReserve_lay.findViewById(R.id.reserve_arrive_la);
        mReserveArriveLay.setOnClickListener(this);
        mTvReserveStartAddress = (TextView) mReserve_lay.findViewById(R.id.start_address);
        mTvReserveStartAddressDetail = (TextView) mReserve_lay.findViewById(R.id.start_address1);
        mTvReserveStopAddress = (TextView) mReserve_lay.findViewById(R.id.end_address);
        mTvReserveStopAddressDetail = (TextView) mReserve_lay.findViewById(R.id.end_address1);
        mTvSelectTime = (TextView) mReserve_lay.findViewById(R.id.tv_reserve_time);
        mTvSelectTimeLay = (LinearLayout) mReserve_lay.findViewById(R.id.time_la);
        mTvSelectTimeLay.setOnClickListener(this);
        //清除起点终点的图标
        mImgStartDel = (ImageView) findViewById(R.id.img_start_del);
        mImgEndDel = (ImageView) findViewById(R.id.img_end_del);
        //包车
        mBaoche_lay = (LinearLayout) findViewById(R.id.baoche_lay);
        mBaocheFromLay = (LinearLayout) mBaoche_lay.findViewById(R.id.baoche_form_la);
        mBaocheFromLay.setOnClickListener(this);
        mBaocheAlltimeLay = (LinearLayout) mBaoche_lay.findViewById(R.id.alltime_lay);
        mBaocheAlltimeLay.setOnClickListener(this);
        mTvBaocheAlltime = (TextView) mBaoche_lay.findViewById(R.id.tv_alltime);
        mTvBaocheSelectTime = (TextView) mBaoche_lay.findViewById(R.id.tv_reserve_time);
        mTvBaocheSelectTimeLay = (LinearLayout) mBaoche_lay.findViewById(R.id.baoche_time_la);
        mTvBaocheSelectTimeLay.setOnClickListener(this);
        mBaocheImgStartDel = (ImageView) findViewById(R.id.baoche_img_start_del);
        //飞机
        mAirport_lay = (LinearLayout) findViewById(R.id.airport_layout);
        mAirportUpLay = (LinearLayout) mAirport_lay.findViewById(R.id.lay_airport_up);
        mAirportUpLay.setOnClickListener(this);
        mAirportDownLay = (LinearLayout) mAirport_lay.findViewById(R.id.lay_airport_down);
        mAirportDownLay.setOnClickListener(this);
        mImgAirportUp = (ImageView) mAirport_lay.findViewById(R.id.img_airport_up);
        mImgAirportDown = (ImageView) mAirport_lay.findViewById(R.id.img_airport_down);
        mTvAirportUp = (TextView) mAirport_lay.findViewById(R.id.tv_airport_up);
        mTvAirportDown = (TextView) mAirport_lay.findViewById(R.id.tv_airport_down);
        mEtAirportNumber = (EditText) mAirport_lay.findViewById(R.id.et_airport_num);
        mTvAirportTime = (TextView) mAirport_lay.findViewById(R.id.tv_airport_time);
        mTvAirportTime.setOnClickListener(this);
        mAirportFromLay = (LinearLayout) mAirport_lay.findViewById(R.id.airport_form_la);
        mAirportFromLay.setOnClickListener(this);
        mAirportArriveLay = (LinearLayout) mAirport_lay.findViewById(R.id.airport_arrive_la);
        mAirportArriveLay.setOnClickListener(this);
        mAirportBottom = (LinearLayout) mAirport_lay.findViewById(R.id.bottom);
        mTvAirportStartAddress = (TextView) mAirport_lay.findViewById(R.id.start_address);
        mTvAirportStartAddressDetail = (TextView) mAirport_lay.findViewById(R.id.start_address_detail);
        mTvAirportStopAddress = (TextView) mAirport_lay.findViewById(R.id.end_address);
        mTvAirportStopAddressDetail = (TextView) mAirport_lay.findViewById(R.id.end_address_detail);
        mTvAirportDone = (TextView) mAirport_lay.findViewById(R.id.tv_airport_done);
        mTvAirportDone.setOnClickListener(this);
        mImgAirportStartDel = (ImageView) findViewById(R.id.img_airport_start_del);
        mImgAirportEndDel = (ImageView) findViewById(R.id.img_airport_end_del);
        //火车
        mTrain_lay = (LinearLayout) findViewById(R.id.trian_lay);
        mTrainUpLay = (LinearLayout) mTrain_lay.findViewById(R.id.lay_train_up);
        mTrainUpLay.setOnClickListener(this);
        mTrainDownLay = (LinearLayout) mTrain_lay.findViewById(R.id.lay_train_down);
        mTrainDownLay.setOnClickListener(this);
        mImgTrainUp = (ImageView) mTrain_lay.findViewById(R.id.img_train_up);
        mImgTrainDown = (ImageView) mTrain_lay.findViewById(R.id.img_train_down);
        mTvTrainUp = (TextView) mTrain_lay.findViewById(R.id.tv_train_up);
        mTvTrainDown = (TextView) mTrain_lay.findViewById(R.id.tv_train_down);
        mEtTrainNumber = (EditText) mTrain_lay.findViewById(R.id.et_train_num);
        mTvTrainTime = (TextView) mTrain_lay.findViewById(R.id.tv_train_time);
        mTvTrainTime.setOnClickListener(this);
        mTrainBottom = (LinearLayout) mTrain_lay.findViewById(R.id.bottom);
        mTrainFromLay = (LinearLayout) mTrain_lay.findViewById(R.id.train_form_la);
        mTrainFromLay.setOnClickListener(this);
        mTrainArriveLay = (LinearLayout) mTrain_lay.findViewById(R.id.train_arrive_la);
        mTrainArriveLay.setOnClickListener(this);
        mTvTrainStartAddress = (TextView) mTrain_lay.findViewById(R.id.start_address);
        mTvTrainStartAddressDetail = (TextView) mTrain_lay.findViewById(R.id.start_address_detail);
        mTvTrainStopAddress = (TextView) mTrain_lay.findViewById(R.id.end_address);
        mTvTrainStopAddressDetail = (TextView) mTrain_lay.findViewById(R.id.end_address_detail);
        mTvTrainDone = (TextView) mTrain_lay.findViewById(R.id.tv_train_done);
        mTvTrainDone.setOnClickListener(this);
        mImgTrainStartDel = (ImageView) findViewById(R.id.img_train_start_del);
        mImgTrainEndDel = (ImageView) findViewById(R.id.img_train_end_del);
        //下单方式
        mNow = (TextView) findViewById(R.id.now);
        mNow.setOnClickListener(this);
        mReserve = (TextView) findViewById(R.id.reserve);
        mReserve.setOnClickListener(this);
        mAirport = (TextView) findViewById(R.id.airport);
        mAirport.setOnClickListener(this);
        mTrain = (TextView) findViewById(R.id.trian);
        mTrain.setOnClickListener(this);
        //包车方式
        mHalf = (TextView) findViewById(R.id.half_day);
        mHalf.setOnClickListener(this);
        mFull = (TextView) findViewById(R.id.full_day);
        mFull.setOnClickListener(this);

        dingwei = (ImageView) findViewById(R.id.dingwei);
        dingwei.setOnClickListener(this);

        final View contentView = findViewById(R.id.main);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //根布局高度与主布局高度之差超过200dp时视为软键盘已弹出
                int rootHeight = contentView.getRootView().getRootView().getHeight();
                // Example threshold: at density 3.0, 200 dp is 600 px, so a gap above 600 px
                // counts as the keyboard being shown. Only the airport ("1", "2") and train ("3",
                // "4") Done buttons react.
                if ((rootHeight - contentView.getHeight()) > dpToPx(MainActivity.this, 200)) {
                    if ("1".equals(mType) || "2".equals(mType)) {
                        mTvAirportDone.setVisibility(View.VISIBLE);
                    } else if ("3".equals(mType) || "4".equals(mType)) {
                        mTvTrainDone.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ("1".equals(mType) || "2".equals(mType)) {
                        mTvAirportDone.setVisibility(View.INVISIBLE);
                    } else if ("3".equals(mType) || "4".equals(mType)) {
                        mTvTrainDone.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        mImgCloseAvd.setOnClickListener(this);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void initTitleBar() {
        titleBar.setImmersive(false);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg_new));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setLeftImageResource(R.mipmap.cebianlan);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSliding.showMenu();
            }
        });
    }

    private SlidingMenu mSliding;

    private void initSliding() {
        //侧滑外观设置
        mSliding = getSlidingMenu();
        DefaultUtils.setSlidingMenu(mSliding);

        initSlidingView();

        //菜单打开监听
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (TextUtil.isEmpty(mUser.getMemberCid())) {
                    mUserImg.setImageResource(R.mipmap.avatar);
                } else {
                    //获取用户头像并绑定
                    String imagePath = PathUtil.getImagePath(MainActivity.this);//获取文件路径
                    String fileName = "avatar.png";
                    Bitmap avatar = FileUtils.getBitmap(imagePath, fileName);
                    // No cached file yet. The download runs on a worker thread because network I/O
                    // is not allowed on the main thread. The image is saved as avatar.png, then
                    // handler displays it.
                    if (avatar == null) {
                        new Thread() {
                            @Override
                            public void run() {
                                String imagePath = PathUtil.getImagePath(getApplicationContext());//获取文件路径
                                Bitmap bitmap = getHttpBitmap(mUser.getAvatarUrl());//获取bitmap;
                                try {
                                    FileUtils.savaBitmap(bitmap, "avatar.png",
                                            imagePath, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        mUserImg.setImageBitmap(avatar);
                    }
                }
            }
        });
    }

    //获取用户头像
    public Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try {
            InputStream is = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void initSlidingView() {
        //头像圆圈
        mUserImg = (CircleImageView) findViewById(R.id.iv_my_center_img);
        //用户电话
        mPhone = (TextView) findViewById(R.id.tv_my_center_my_phone);
        mShareTip = (TextView) findViewById(R.id.share_tip);
        mLayLeaveComment=(LinearLayout)findViewById(R.id.ll_leave_comment);
    }

    private void initMap(Bundle savedInstanceState) {
        // mMapView.onCreate must run before getMap. The null check keeps map setup to a single
        // pass.
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            // Tiles are forced to English regardless of the geocoding language chosen in onCreate.
            mAMap.setMapLanguage("en");
            mUiSettings = mAMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setLogoPosition(-50);
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            mAMap.setMyLocationEnabled(true);
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
        myLocationStyle.radiusFillColor(android.R.color.holo_blue_bright);
        myLocationStyle.strokeColor(android.R.color.holo_blue_bright);
        mAMap.setMyLocationStyle(myLocationStyle);

    }

    private void initHint() {
        mAirport_lay.setVisibility(View.GONE);
        mNow_lay.setVisibility(View.GONE);
        mReserve_lay.setVisibility(View.GONE);
        mTrain_lay.setVisibility(View.GONE);
        mBaoche_lay.setVisibility(View.GONE);
        mAirport.setTextColor(Color.parseColor("#777777"));
        mNow.setTextColor(Color.parseColor("#777777"));
        mReserve.setTextColor(Color.parseColor("#777777"));
        mTrain.setTextColor(Color.parseColor("#777777"));
        mHalf.setTextColor(Color.parseColor("#777777"));
        mFull.setTextColor(Color.parseColor("#777777"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView lifecycle calls follow the activity's: onCreate in initMap, then onResume,
        // onPause and onDestroy here.
        mMapView.onResume();
        // Missing keys default to showing the share tip ("1") and hiding leave-comment ("0").
        String activity = mSp.getString("ACTIVITY", "1");
        String leaveComment = mSp.getString("LEAVE_COMMENT", "0");
        if ("0".equals(activity)) {
            //没有活动
            mShareTip.setVisibility(View.GONE);
        } else {
            //有活动
            mShareTip.setVisibility(View.VISIBLE);
        }
        if("0".equals(leaveComment)){
            mLayLeaveComment.setVisibility(View.GONE);
        }else {
            mLayLeaveComment.setVisibility(View.VISIBLE);
        }
        //获取用户信息保存
        mUser = mBaseApplication.getUserView();
        if (mUser == null || TextUtil.isEmpty(mUser.getMemberCid())) {
            mPhone.setText(getString(R.string.home_slide_phone));
        } else {
            if (TextUtil.isEmpty(mUser.getPhone())) {
                if (TextUtil.isEmpty(mUser.getEmail())) {
                    mPhone.setText(mUser.getName());
                } else {
                    mPhone.setText(mUser.getEmail());
                }
            } else {
                mPhone.setText(mUser.getPhone());
            }
        }
        // Set before getSysMsgNum so a poller started from this resume actually loops.
        mIsRun = true;
        userLoginState();
        getSysMsgNum();
        //滑动图片
        if(zoomSsv.getNum()==0){
            zoomSsv.initData();
        }
    }

    //判断用户是否处于登录状态
    private void userLoginState() {
        if (!TextUtil.isEmpty(mUser.getMemberCid())) {
            HttpASPNETRequest.getInstence().state(mUser.getMemberId(), MainActivity.this, mUser.getMemberCid(), new ServerCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    System.out.println(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Code 9 forces a logout.
                        if (json.getInt("code") == 9) {
                            IntentUtils.logout(mBaseApplication, MainActivity.this, "1");//1代表处于登录其他设备
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    System.out.print("userLoginState==" + e.toString());
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsRun = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Closing the sliding menu on pause means the screen comes back with it closed.
        if (mSliding.isMenuShowing()) {
            mSliding.toggle();
        }
        mIsRun = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before the map is torn down so the polling thread stops at its next check.
        mIsRun = false;
        stopLocation();
        mMapView.onDestroy();
        mMapView = null;
        //注销广播接收器
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The marker is pinned to screen pixels, not to a LatLng, so it stays at the screen center
     * while the map pans beneath it. The anchor places the point 10% from the icon's left and 90%
     * down on that pixel.
     */
    private void addMarkerInScreenCenter() {
        screenMarker = mAMap.addMarker(new MarkerOptions()
                        .anchor(0.1f, 0.9f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location))
        );
        //固定在屏幕中心
        screenMarker.setPositionByPixels(Common.getDeviceWidth(this) / 2, Common.getDeviceHeight(this) / 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_la:
                if ("reserve".equals(mType)) {
                    // Reserve bookings start 10 minutes ahead: 10*60*1000 = 600,000 ms is added to
                    // now and formatted by sdf to the minute.
                    String nowTime1 = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                    timeSelector.setStartCalendar(nowTime1);
                    timeSelector.show();
                } else if ("7".equals(mType)) {
                    //包车
                    String nowTime2 = sdf.format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000 + 5 * 60 * 1000));
                    timeSelector.setStartCalendar(nowTime2);
                    timeSelector.show();
                }
                break;
            case R.id.baoche_time_la:
                String nowTime3 = sdf.format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000 + 5 * 60 * 1000));
                timeSelector.setStartCalendar(nowTime3);
                timeSelector.show();
                break;
            case R.id.tv_airport_time:
                if (TextUtil.isEmpty(mEtAirportNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_flight_number));
                } else {
                    String nowTime1 = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                    timeSelectorAirport.setStartCalendar(nowTime1);
                    timeSelectorAirport.show();
                }
                break;
            case R.id.tv_train_time:
                if (TextUtil.isEmpty(mEtTrainNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_train_number));
                } else {
                    String nowTime = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                    timeSelectorTrain.setStartCalendar(nowTime);
                    timeSelectorTrain.show();
                }
                break;
            case R.id.lay_airport_up:
                mTvAirportUp.setTextColor(Color.parseColor("#e60012"));
                mTvAirportDown.setTextColor(Color.parseColor("#666666"));
                mImgAirportUp.setImageResource(R.drawable.airport_up_check);
                mImgAirportDown.setImageResource(R.drawable.airport_down_normal);
                mTvAirportTime.setHint(getString(R.string.hint_airport_time));
                mType = "1";
                clearAirport();
                break;
            case R.id.lay_airport_down:
                mTvAirportUp.setTextColor(Color.parseColor("#666666"));
                mTvAirportDown.setTextColor(Color.parseColor("#e60012"));
                mImgAirportUp.setImageResource(R.drawable.airport_up_normal);
                mImgAirportDown.setImageResource(R.drawable.airport_down_check);
                mTvAirportTime.setHint(getString(R.string.click_select_time));
                mType = "2";
                clearAirport();
                break;
            case R.id.lay_train_up:
                mTvTrainUp.setTextColor(Color.parseColor("#e60012"));
                mTvTrainDown.setTextColor(Color.parseColor("#666666"));
                mImgTrainUp.setImageResource(R.mipmap.train_check);
                mImgTrainDown.setImageResource(R.mipmap.train_normal);
                mTvTrainTime.setHint(getString(R.string.hint_train_time));
                mType = "3";
                clearTrain();
                break;
            case R.id.lay_train_down:
                mTvTrainUp.setTextColor(Color.parseColor("#666666"));
                mTvTrainDown.setTextColor(Color.parseColor("#e60012"));
                mImgTrainUp.setImageResource(R.mipmap.train_normal);
                mImgTrainDown.setImageResource(R.mipmap.train_check);
                mTvTrainTime.setHint(getString(R.string.click_select_time));
                mType = "4";
                clearTrain();
                break;
            case R.id.airport_form_la:
                // Choosing an airport start needs both a time and a flight number first. An empty
                // destination text also drops mEndPoint, so no old end is sent as "XY".
                if (TextUtil.isEmpty(mTvAirportTime.getText().toString())) {
                    showToast(getString(R.string.toast_select_time));
                } else if (TextUtil.isEmpty(mEtAirportNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_flight_number));
                } else {
                    if (TextUtil.isEmpty(mTvAirportStopAddress.getText().toString())) {
                        mEndPoint = null;
                    }
                    Intent intent = new Intent(this, SelectAddressActivity.class);
                    intent.putExtra("from", "begin");
                    if ("1".equals(mType)) {
                        // The search code for start and end swaps when mType switches between "1"
                        // and "2". airport_arrive_la mirrors this mapping, and the two must stay
                        // opposite.
                        intent.putExtra("searchType", "150104");
                    } else if ("2".equals(mType)) {
                        intent.putExtra("searchType", "110202");
                    }
                    // With no start yet, the picker searches Data.citys from the last reverse
                    // geocode. Once a start exists, it searches Data.province, which a city pick
                    // may have changed.
                    if (TextUtil.isEmpty(mTvAirportStartAddress.getText().toString())) {
                        intent.putExtra("city", Data.citys);
                    } else {
                        intent.putExtra("city", Data.province);
                    }
                    // Falls back to the last GPS fix when there is no start point. Both are null
                    // until a fix or a pick arrives.
                    intent.putExtra("startPoint", mBeginPoint != null ? new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude()) : mOriginPosition);
                    intent.putExtra("originPoint", mOriginPosition);
                    intent.putExtra("XY", mEndPoint);
                    intent.putExtra("type", mType);
                    intent.putExtra("num", mEtAirportNumber.getText().toString());
                    intent.putExtra("time", mTvAirportTime.getText().toString());
                    startActivityForResult(intent, REQ_BEGIN);
                }
                break;
            case R.id.airport_arrive_la:
                if (TextUtil.isEmpty(mTvAirportTime.getText().toString())) {
                    showToast(getString(R.string.toast_select_time));
                } else if (TextUtil.isEmpty(mEtAirportNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_flight_number));
                } else {
                    if (TextUtil.isEmpty(mTvAirportStartAddress.getText().toString())) {
                        mBeginPoint = null;
                    }
                    Intent intent = new Intent(this, SelectAddressActivity.class);
                    intent.putExtra("from", "end");
                    if ("1".equals(mType)) {
                        intent.putExtra("searchType", "110202");
                    } else if ("2".equals(mType)) {
                        intent.putExtra("searchType", "150104");
                    }
                    if (TextUtil.isEmpty(mTvAirportStopAddress.getText().toString())) {
                        intent.putExtra("city", Data.province);
                    } else {
                        intent.putExtra("city", Data.end_province);
                    }
                    intent.putExtra("XY", mBeginPoint);
                    intent.putExtra("type", mType);
                    intent.putExtra("num", mEtAirportNumber.getText().toString());
                    intent.putExtra("time", mTvAirportTime.getText().toString());
                    startActivityForResult(intent, REQ_END);
                }
                break;
            case R.id.train_form_la:
                // As the airport rows, with the train number and a station (150200) at the train's end.
                if (TextUtil.isEmpty(mTvTrainTime.getText().toString())) {
                    showToast(getString(R.string.toast_select_time));
                } else if (TextUtil.isEmpty(mEtTrainNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_train_number));
                } else {
                    if (TextUtil.isEmpty(mTvTrainStopAddress.getText().toString())) {
                        mEndPoint = null;
                    }
                    Intent intent = new Intent(this, SelectAddressActivity.class);
                    intent.putExtra("from", "begin");
                    intent.putExtra("searchType", "3".equals(mType) ? "150200" : "110202");
                    intent.putExtra("city", TextUtil.isEmpty(mTvTrainStartAddress.getText().toString()) ? Data.citys : Data.province);
                    intent.putExtra("startPoint", mBeginPoint != null ? new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude()) : mOriginPosition);
                    intent.putExtra("originPoint", mOriginPosition);
                    intent.putExtra("XY", mEndPoint);
                    intent.putExtra("type", mType);
                    intent.putExtra("num", mEtTrainNumber.getText().toString());
                    intent.putExtra("time", mTvTrainTime.getText().toString());
                    startActivityForResult(intent, REQ_BEGIN);
                }
                break;
            case R.id.train_arrive_la:
                if (TextUtil.isEmpty(mTvTrainTime.getText().toString())) {
                    showToast(getString(R.string.toast_select_time));
                } else if (TextUtil.isEmpty(mEtTrainNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_train_number));
                } else {
                    if (TextUtil.isEmpty(mTvTrainStartAddress.getText().toString())) {
                        mBeginPoint = null;
                    }
                    Intent intent = new Intent(this, SelectAddressActivity.class);
                    intent.putExtra("from", "end");
                    intent.putExtra("searchType", "3".equals(mType) ? "110202" : "150200");
                    intent.putExtra("city", TextUtil.isEmpty(mTvTrainStopAddress.getText().toString()) ? Data.province : Data.end_province);
                    intent.putExtra("XY", mBeginPoint);
                    intent.putExtra("type", mType);
                    intent.putExtra("num", mEtTrainNumber.getText().toString());
                    intent.putExtra("time", mTvTrainTime.getText().toString());
                    startActivityForResult(intent, REQ_END);
                }
                break;
            case R.id.tv_airport_done://完成
                if (TextUtil.isEmpty(mEtAirportNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_flight_number));
                } else {
                    mTvAirportDone.setVisibility(View.INVISIBLE);
                    mNumber = mEtAirportNumber.getText().toString();
                    // Without a time, this branch opens the selector instead of navigating. The
                    // selector's handler continues to the confirm screen once a time is picked.
                    if (TextUtil.isEmpty(mTvAirportTime.getText().toString())) {
                        String nowTime = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                        timeSelectorAirport.setStartCalendar(nowTime);
                        timeSelectorAirport.show();
                    } else {
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        //先判断起点终点
                        if (!TextUtil.isEmpty(mTvAirportStartAddress.getText().toString()) && !TextUtil.isEmpty(mTvAirportStopAddress.getText().toString())) {
                            //跳转确认下单界面
                            Intent intent = new Intent(this, ConfirmCallCarActivity.class);
                            intent.putExtra("Begin", mBeginPoint);
                            intent.putExtra("End", mEndPoint);
                            intent.putExtra("type", mType);
                            intent.putExtra("num", mNumber);
                            intent.putExtra("time", mTvAirportTime.getText().toString());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.tv_train_done:
                if (TextUtil.isEmpty(mEtTrainNumber.getText().toString())) {
                    showToast(getString(R.string.toast_input_train_number));
                } else {
                    mTvTrainDone.setVisibility(View.INVISIBLE);
                    mNumber = mEtTrainNumber.getText().toString();
                    if (TextUtil.isEmpty(mTvTrainTime.getText().toString())) {
                        String nowTime2 = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                        timeSelectorTrain.setStartCalendar(nowTime2);
                        timeSelectorTrain.show();
                    } else {
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        //先判断起点终点
                        if (!TextUtil.isEmpty(mTvTrainStartAddress.getText().toString()) && !TextUtil.isEmpty(mTvTrainStopAddress.getText().toString())) {
                            //跳转确认下单界面
                            Intent intent = new Intent(this, ConfirmCallCarActivity.class);
                            intent.putExtra("Begin", mBeginPoint);
                            intent.putExtra("End", mEndPoint);
                            intent.putExtra("type", mType);
                            intent.putExtra("num", mNumber);
                            intent.putExtra("time", mTvTrainTime.getText().toString());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.dingwei:
                startLocation();
                break;
            case R.id.tv_home_city://选择城市
                Intent intent = new Intent(this, CheckCityActivity.class);
                startActivityForResult(intent, REQ_CHECK_CITY);
                break;
            case R.id.now:
                initHint();
                mReserve_lay.setVisibility(View.VISIBLE);
                mTvSelectTimeLay.setVisibility(View.GONE);
                mNow.setTextColor(Color.parseColor("#e60012"));
                // The now tab hides the time row. It keeps the start address and point and clears
                // only the destination.
                mType = "5";
                clearReserveOrNow();
                break;
            case R.id.reserve:
                initHint();
                mReserve_lay.setVisibility(View.VISIBLE);
                mTvSelectTimeLay.setVisibility(View.VISIBLE);
                mReserve.setTextColor(Color.parseColor("#e60012"));
                mType = "reserve";
                clearReserveOrNow();
                break;
            case R.id.airport:
                initHint();
                mAirport_lay.setVisibility(View.VISIBLE);
                mAirport.setTextColor(Color.parseColor("#e60012"));
                // dispatchKeyEvent uses mSelectorTimeType on Enter to choose which selector opens.
                // Only the airport and train tabs set it, so after leaving them it keeps its last
                // value.
                mSelectorTimeType = "airport";
                mType = "1";
                clearAirport();
                break;
            case R.id.trian:
                initHint();
                mTrain_lay.setVisibility(View.VISIBLE);
                mTrain.setTextColor(Color.parseColor("#e60012"));
                mSelectorTimeType = "train";
                mType = "3";
                clearTrain();
                break;
            case R.id.half_day://半天
                initHint();
                mBaoche_lay.setVisibility(View.VISIBLE);
                mTvSelectTimeLay.setVisibility(View.VISIBLE);
                mHalf.setTextColor(Color.parseColor("#e60012"));
                mTvBaocheSelectTime.setText("");
                // Half-day charter clears only the displayed start time. alltime, km and mDays
                // keep the last duration selected.
                mType = "7";
                break;
            case R.id.full_day://一天
                initHint();
                // Full day reuses the reserve layout and mode "5", the same as the now tab. Code
                // branching on "5" treats them alike; for example, reserve_form_la sends the
                // current time.
                mReserve_lay.setVisibility(View.VISIBLE);
                mTvSelectTimeLay.setVisibility(View.VISIBLE);
                mFull.setTextColor(Color.parseColor("#e60012"));
                mType = "5";
                break;
            case R.id.reserve_form_la:
                Intent intent1 = new Intent(this, SelectAddressActivity.class);
                intent1.putExtra("from", "begin");
                intent1.putExtra("searchType", "110202");

                if (TextUtil.isEmpty(mTvReserveStartAddress.getText().toString())) {
                    intent1.putExtra("city", Data.citys);
                } else {
                    intent1.putExtra("city", Data.province);
                }
                intent1.putExtra("XY", mEndPoint);
                intent1.putExtra("startPoint", mBeginPoint != null ? new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude()) : mOriginPosition);
                intent1.putExtra("originPoint", mOriginPosition);
                intent1.putExtra("type", mType);
                // Mode "5" uses the current minute as its time. Other modes send the selected
                // text, which may still be empty.
                if ("5".equals(mType)) {
                    intent1.putExtra("time", DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
                } else {
                    intent1.putExtra("time", mTvSelectTime.getText().toString());
                }
                startActivityForResult(intent1, REQ_BEGIN);
                break;
            case R.id.reserve_arrive_la:
                if (TextUtil.isEmpty(mTvReserveStartAddress.getText().toString())) {
                    showToast(getString(R.string.toast_select_begin_point));
                } else if ("5".equals(mType)) {
                    Intent intent2 = new Intent(this, SelectAddressActivity.class);
                    intent2.putExtra("from", "end");
                    intent2.putExtra("XY", mBeginPoint);
                    intent2.putExtra("searchType", "110202");
                    if (TextUtil.isEmpty(mTvReserveStopAddress.getText().toString())) {
                        intent2.putExtra("city", Data.province);
                    } else {
                        intent2.putExtra("city", Data.end_province);
                    }
                    intent2.putExtra("type", mType);
                    intent2.putExtra("time", DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
                    startActivityForResult(intent2, REQ_END);
                } else {
                    // Outside mode "5", a time must be chosen before the destination. The selector
                    // opens in place of the address picker.
                    if ("".equals(mTvSelectTime.getText().toString())) {
                        showToast(getString(R.string.toast_select_time));
                        String nowTime1 = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                        timeSelector.setStartCalendar(nowTime1);
                        timeSelector.show();
                    } else {
                        Intent intent2 = new Intent(this, SelectAddressActivity.class);
                        intent2.putExtra("from", "end");
                        intent2.putExtra("XY", mBeginPoint);
                        intent2.putExtra("type", mType);
                        intent2.putExtra("searchType", "110202");
                        if (TextUtil.isEmpty(mTvReserveStopAddress.getText().toString())) {
                            intent2.putExtra("city", Data.province);
                        } else {
                            intent2.putExtra("city", Data.end_province);
                        }
                        intent2.putExtra("time", mTvSelectTime.getText().toString());
                        startActivityForResult(intent2, REQ_END);
                    }
                }
                break;
            case R.id.baoche_form_la:
                String s = mTvBaocheSelectTime.getText().toString();
                if (TextUtil.isEmpty(s)) {
                    showToast(getString(R.string.toast_select_time));
                } else {
                    Intent intent3 = new Intent(this, SelectAddressActivity.class);
                    intent3.putExtra("type", mType);
                    intent3.putExtra("num", mNumber);
                    intent3.putExtra("from", "begin");
                    intent3.putExtra("startPoint", mBeginPoint != null ? new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude()) : mOriginPosition);
                    intent3.putExtra("searchType", "110202");
                    intent3.putExtra("time", s);
                    // The charter duration travels as km, days and alltime. No "XY" extra is sent
                    // for this mode.
                    intent3.putExtra("km", km);
                    intent3.putExtra("days", mDays);
                    intent3.putExtra("alltime", alltime);
                    startActivityForResult(intent3, REQ_BEGIN);
                }
                break;
            case R.id.alltime_lay:
                // The duration selector always reopens at "0.5", whatever was last picked.
                allTimeSelector.setStartCount("0.5");
                allTimeSelector.show(5);
                break;
            case R.id.img_close_avd:
                mRlAvd.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void myTrip(View view) {
        if (mUser == null || TextUtil.isEmpty(mUser.getMemberCid())) {
            //进行登录操作
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent(this, OrderActivity.class);
            startActivity(intent);
        }
    }

    public void onPay(View view) {
        if (mUser == null || TextUtil.isEmpty(mUser.getMemberCid())) {
            //进行登录操作
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent(this, PayMethodActivity.class);
            startActivity(intent);
        }
    }

    public void onStartPointClear(View view) {
        mTvReserveStartAddress.setText("");
        mTvReserveStartAddressDetail.setText("");
        mBeginPoint = null;
        mImgStartDel.setVisibility(View.GONE);
    }

    public void onEndPointClear(View view) {
        mTvReserveStopAddress.setText("");
        mTvReserveStopAddressDetail.setText("");
        mEndPoint = null;
        mImgEndDel.setVisibility(View.GONE);
    }

    public void onAirportStartPointClear(View view) {
        mTvAirportStartAddress.setText("");
        mTvAirportStartAddressDetail.setText("");
        mBeginPoint = null;
        mImgAirportStartDel.setVisibility(View.GONE);
    }

    public void onAirportEndPointClear(View view) {
        mTvAirportStopAddress.setText("");
        mTvAirportStopAddressDetail.setText("");
        mEndPoint = null;
        mImgAirportEndDel.setVisibility(View.GONE);
    }


    public void onTrainStartPointClear(View view) {
        mTvTrainStartAddress.setText("");
        mTvTrainStartAddressDetail.setText("");
        mBeginPoint = null;
        mImgTrainStartDel.setVisibility(View.GONE);
    }

    public void onTrainEndPointClear(View view) {
        mTvTrainStopAddress.setText("");
        mTvTrainStopAddressDetail.setText("");
        mEndPoint = null;
        mImgTrainEndDel.setVisibility(View.GONE);
    }

    //条款与条件
    public void condition(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("from", "condition");
        intent.putExtra("title", "Terms&conditions");
        startActivity(intent);
    }

    public void callPhone(View view) {
        SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String phone = preferences.getString("CALL_CENTER_NUMBER", "");
    }


    public void onAir(View view) {
        if (TextUtil.isEmpty(mUser.getMemberCid())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            String air_ticket = mSp.getString("AT", "");
            // The stored URL template must contain "@Cookie", which is replaced by the member id.
            // Without it, the feature is reported as unavailable.
            if (air_ticket != null && air_ticket.contains("@Cookie")) {
                String replace = air_ticket.replace("@Cookie", mUser.getMemberId());
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("from", "Air");
                intent.putExtra("title", "Air Ticket");
                intent.putExtra("url", replace);
                startActivity(intent);
            } else {
                showToast(getString(R.string.open_no));
            }
        }
    }

    public void onTrain(View view) {
        if (TextUtil.isEmpty(mUser.getMemberCid())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            String train_ticket = mSp.getString("TT", "");
            // Same template rule as onAir, read from the "TT" setting.
            if (train_ticket != null && train_ticket.contains("@Cookie")) {
                String replace = train_ticket.replace("@Cookie", mUser.getMemberId());
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("from", "Train");
                intent.putExtra("title", "Train Ticket");
                intent.putExtra("url", replace);
                startActivity(intent);
            } else {
                showToast(getString(R.string.open_no));
            }
        }
    }


    public void onTel(View view) {
        if (mUser == null || TextUtil.isEmpty(mUser.getMemberCid())) {
            //进行登录操作
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent(this, MessageActivity.class);
            startActivity(intent);
        }
    }

    public void onCall(View view) {
    }

    public void onCallChina(View view) {
    }

    public void onMore(View view) {
        // The menu and its listener are built once; later calls only toggle the same PopupWindow.
        if (mIsFirst) {
            mIsFirst = false;
            popMenu = new MySimplePopMenu(this);
            popMenu.setOnButtonListener(new MySimplePopMenu.OnButtonListener() {
                @Override
                public void onClick(int index) {
                    switch (index) {
                        case 1:
                            initHint();
                            mReserve_lay.setVisibility(View.VISIBLE);
                            mTvSelectTimeLay.setVisibility(View.GONE);
                            mNow.setTextColor(Color.parseColor("#e60012"));
                            // Entry 1 sets mode "0", not "5" as the now tab does, so onReserveSwap
                            // lets it through without a chosen time.
                            mType = "0";
                            mScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                            clearReserveOrNow();
                            break;
                        case 2:
                            initHint();
                            mReserve_lay.setVisibility(View.VISIBLE);
                            mTvSelectTimeLay.setVisibility(View.VISIBLE);
                            mReserve.setTextColor(Color.parseColor("#e60012"));
                            mType = "reserve";
                            mScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                            clearReserveOrNow();
                            break;
                        case 3:
                            initHint();
                            mAirport_lay.setVisibility(View.VISIBLE);
                            mAirport.setTextColor(Color.parseColor("#e60012"));
                            mSelectorTimeType = "airport";
                            mType = "1";
                            clearAirport();
                            mScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            break;
                        case 4:
                            initHint();
                            mTrain_lay.setVisibility(View.VISIBLE);
                            mTrain.setTextColor(Color.parseColor("#e60012"));
                            mSelectorTimeType = "train";
                            mType = "3";
                            clearTrain();
                            mScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            break;
                        case 5:
                            initHint();
                            mBaoche_lay.setVisibility(View.VISIBLE);
                            mTvSelectTimeLay.setVisibility(View.VISIBLE);
                            mHalf.setTextColor(Color.parseColor("#e60012"));
                            mType = "7";
                            mScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                            break;
                        case 6:
                            initHint();
                            mReserve_lay.setVisibility(View.VISIBLE);
                            mTvSelectTimeLay.setVisibility(View.VISIBLE);
                            mFull.setTextColor(Color.parseColor("#e60012"));
                            mType = "5";
                            mScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            break;
                    }
                }
            });
            mPopupWindow = popMenu.getMenu();
        }
        if (mPopupWindow == null) {
            return;
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            //第二个参数是X轴的偏移，第三个参数是Y轴的偏移量
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, -5);
        }
    }

    public void onReserveSwap(View view) {
        // Mode "0" needs no chosen time. Every other mode stops here until one is set.
        if ("0".equals(mType)) {

        } else {
            if (TextUtil.isEmpty(mTvSelectTime.getText().toString())) {
                showToast(getString(R.string.toast_select_time));
                return;
            }
        }
        String startAddress = mTvReserveStartAddress.getText().toString();
        String startAddressDetail = mTvReserveStartAddressDetail.getText().toString();
        String endAddress = mTvReserveStopAddress.getText().toString();
        String endAddressDetail = mTvReserveStopAddressDetail.getText().toString();
        mTvReserveStartAddress.setText(endAddress);
        mTvReserveStartAddressDetail.setText(endAddressDetail);
        mTvReserveStopAddress.setText(startAddress);
        mTvReserveStopAddressDetail.setText(startAddressDetail);
        if (TextUtil.isEmpty(mTvReserveStartAddress.getText().toString())) {
            mImgStartDel.setVisibility(View.GONE);
        } else {
            mImgStartDel.setVisibility(View.VISIBLE);
        }
        if (TextUtil.isEmpty(mTvReserveStopAddress.getText().toString())) {
            mImgEndDel.setVisibility(View.GONE);
        } else {
            mImgEndDel.setVisibility(View.VISIBLE);
        }
        // The province pair swaps together with the addresses, so later picker searches stay tied
        // to the right side. The location strings are built as detail + name, the same order
        // onActivityResult uses.
        String temp = Data.province;
        Data.province = Data.end_province;
        Data.end_province = temp;
        LatLonPoint temp1 = mBeginPoint;
        mBeginPoint = mEndPoint;
        mEndPoint = temp1;
        Data.start_location_str =endAddressDetail + endAddress;
        Data.end_location_str =startAddressDetail + startAddress;
        // The swap has already happened when a point is missing; only the jump to the confirm
        // screen is skipped.
        if (mBeginPoint == null) {
            showToast(getString(R.string.toast_select_begin_point));
            return;
        } else if (mEndPoint == null) {
            showToast(getString(R.string.toast_select_end_point));
            return;
        }
        //跳转确认下单界面
        Intent intent = new Intent(this, ConfirmCallCarActivity.class);
        intent.putExtra("Begin", mBeginPoint);
        intent.putExtra("End", mEndPoint);
        intent.putExtra("type", mType);
        if ("0".equals(mType)) {
            // Mode "0" books for the current minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String nowTime = sdf.format(new Date(System.currentTimeMillis()));
            intent.putExtra("time", nowTime);
        } else {
            intent.putExtra("time", mTvSelectTime.getText().toString());
        }
        startActivity(intent);
    }

    /**
     * onActivityResult compares against the literals 12345, 12346 and 12350, so these three values
     * must stay equal to them. If they drift apart, start, end and city picks come back and are
     * silently ignored.
     */
    private static final int REQ_BEGIN = 12345, REQ_END = 12346, REQ_CHECK_CITY = 12350;

    /**
     * Static, so it is shared by every instance and outlives this activity. The Timer thread
     * resets it after 2 s.
     */
    public static Boolean isExit = false;

    public void loginOrUserInfo(View view) {
        if (mUser == null || TextUtil.isEmpty(mUser.getMemberCid())) {
            //进行登录操作
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void myPayment(View view) {
        mSliding.toggle();
        showToast(getString(R.string.share));
    }

    public void setting(View view) {
        if (mUser == null || TextUtil.isEmpty(mUser.getMemberCid())) {
            //进行登录操作
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            //设置用户信息界面
            Intent intent = new Intent(this, UserInfoActivity.class);
            startActivity(intent);
        }
    }

    public void config(View view) {
        Intent intent = new Intent(this, ConfigActivity.class);
        startActivity(intent);
    }

    public void help(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("from", "help");
        intent.putExtra("title", getString(R.string.home_slide_help));
        startActivity(intent);
    }

    public void facebook(View view) {
        String appId ="com.galriro.maitexi";
        launchAppDetail(this,appId);
    }

    //参数2为应用包名
    public static void launchAppDetail(Context ctx, String appPkg) {
        try {
            // An empty package name returns without opening anything.
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // NEW_TASK is needed because ctx may be a context other than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            // android.content.ActivityNotFoundException
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {//可以接收
                ctx.startActivity(intent);
            }
        }
    }

    public void language(View view) {
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivity(intent);
    }

    public void aboutUs(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("from", "about");
        intent.putExtra("title", getString(R.string.home_slide_about));
        startActivity(intent);
    }

    public void userGuide(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("from", "user_rule");
        intent.putExtra("title", getString(R.string.home_slide_rule));
        startActivity(intent);
    }

    double x, y;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is AMap's success value. Any other code shows the location toast and
            // leaves all state unchanged.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                System.out.print(aMapLocation.toString());
                Data.cityCode = aMapLocation.getCityCode();
                Data.zh_province = aMapLocation.getCity();
                // x and y keep the last successful fix. A city pick in onActivityResult recenters
                // on them when the picked city matches.
                x = aMapLocation.getLatitude();//获取纬度
                y = aMapLocation.getLongitude();//获取经度
                LatLng latLng = new LatLng(x, y);
                mOriginPosition = latLng;
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                LatLonPoint point = new LatLonPoint(x, y);
                MarkerOptions markerOptions = new MarkerOptions();

                // 设置Marker的位置
                markerOptions.position(new LatLng(x, y));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
                // 添加Marker显示，并隐藏之前的Marker
                Marker marker = mAMap.addMarker(markerOptions);
                for (int i = 0; i < markers.size(); i++) {
                    markers.get(i).setVisible(false);
                }
                markers.add(marker);
                // A fix overwrites any start point the user picked. The reverse geocode below then
                // refills the start fields using a 300 m radius.
                mBeginPoint = point;
                RegeocodeQuery query = new RegeocodeQuery(point, 300.f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
            } else {
                showToast(getString(R.string.toast_get_location));
            }
        }
    }

    //开始定位
    private void startLocation() {
        // The client is built once and reused. Later calls, from the location button or the "DW"
        // broadcast, just request another fix.
        if (mlocationClient == null) {
            try {
                // AMap requires privacy consent to be recorded before the location client is
                // built. The constructor throws otherwise, which is rethrown here as
                // RuntimeException.
                ServiceSettings.updatePrivacyShow(this, true, true);
                ServiceSettings.updatePrivacyAgree(this, true);
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置是否优先返回GPS定位结果
                mLocationOption.setGpsFirst(false);
                //设置是否只定位一次
                mLocationOption.setOnceLocation(true);
                mLocationOption.setOnceLocationLatest(true);
                mLocationOption.setNeedAddress(true);
                mLocationOption.setWifiActiveScan(false);
                //给定位客户端对象设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        mlocationClient.startLocation();
    }

    //定位结束
    private void stopLocation() {
        // 停止定位
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Nulling the client lets a later startLocation build a fresh one.
        mlocationClient = null;
    }

    /**
     * Clears the airport fields and icons but leaves mBeginPoint and mEndPoint as they are.
     */
    private void clearAirport() {
        mEtAirportNumber.setText("");
        mTvAirportTime.setText("");
        mTvAirportStartAddress.setText("");
        mTvAirportStartAddressDetail.setText("");
        mTvAirportStopAddress.setText("");
        mTvAirportStopAddressDetail.setText("");
        mImgAirportStartDel.setVisibility(View.GONE);
        mImgAirportEndDel.setVisibility(View.GONE);
    }

    private void setAirport() {
        mEtAirportNumber.setText("");
        mTvAirportTime.setText("");
        mTvAirportStartAddress.setText(mTvReserveStartAddress.getText());
        mTvAirportStartAddressDetail.setText(mTvReserveStartAddressDetail.getText());
        mTvAirportStopAddress.setText(mTvReserveStopAddress.getText());
        mTvAirportStopAddressDetail.setText(mTvReserveStopAddressDetail.getText());
        mImgAirportStartDel.setVisibility(View.VISIBLE);
        mImgAirportEndDel.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the start address and point; only the time and destination are cleared.
     */
    private void clearReserveOrNow() {
        mTvSelectTime.setText("");
        mTvReserveStopAddress.setText("");
        mTvReserveStopAddressDetail.setText("");
        mImgEndDel.setVisibility(View.GONE);
        mEndPoint = null;
    }

    private void clearTrain() {
        mEtTrainNumber.setText("");
        mTvTrainTime.setText("");
        mTvTrainStartAddress.setText("");
        mTvTrainStartAddressDetail.setText("");
        mTvTrainStopAddress.setText("");
        mTvTrainStopAddressDetail.setText("");
        mImgTrainStartDel.setVisibility(View.GONE);
        mImgTrainEndDel.setVisibility(View.GONE);
    }

    private void setTrain() {
        mEtTrainNumber.setText("");
        mTvTrainTime.setText("");
        mTvTrainStartAddress.setText(mTvReserveStartAddress.getText());
        mTvTrainStartAddressDetail.setText(mTvReserveStartAddressDetail.getText());
        mTvTrainStopAddress.setText(mTvReserveStopAddress.getText());
        mTvTrainStopAddressDetail.setText(mTvReserveStopAddressDetail.getText());
        mImgTrainStartDel.setVisibility(View.VISIBLE);
        mImgTrainEndDel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        // Detail text is the street number, a space, then the street name. FormatAddress is the
        // full address line.
        mTvNowStartAddressDetail.setText(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber() + " " + regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
        mTvNowStartAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());

        mTvReserveStartAddressDetail.setText(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber() + " " + regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
        mTvReserveStartAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());

        // The now and reserve starts are filled on every result. Airport and train starts are
        // filled only in modes "2" and "4".
        if ("2".equals(mType)) {
            mTvAirportStartAddressDetail.setText(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber() + " " + regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
            mTvAirportStartAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        }
        if ("4".equals(mType)) {
            mTvTrainStartAddressDetail.setText(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber() + " " + regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
            mTvTrainStartAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        }
        if (TextUtil.isEmpty(mTvReserveStartAddress.getText().toString())) {
            mImgStartDel.setVisibility(View.GONE);
        } else {
            mImgStartDel.setVisibility(View.VISIBLE);
        }
        if (TextUtil.isEmpty(mTvAirportStartAddress.getText().toString())) {
            mImgAirportStartDel.setVisibility(View.GONE);
        } else {
            mImgAirportStartDel.setVisibility(View.VISIBLE);
        }
        if (TextUtil.isEmpty(mTvTrainStartAddress.getText().toString())) {
            mImgTrainStartDel.setVisibility(View.GONE);
        } else {
            mImgTrainStartDel.setVisibility(View.VISIBLE);
        }

        //保存到Data
        String city = regeocodeResult.getRegeocodeAddress().getCity();
        // Apostrophes are stripped from the city name before it is stored. Data.end_province
        // follows the new city only while no destination is set, so a chosen destination keeps its
        // own province.
        if (city.contains("'")) {
            Data.citys = city.replace("'", "");
            Data.province = city.replace("'", "");
            if (TextUtil.isEmpty(mTvReserveStopAddress.getText().toString())) {
                Data.end_province = city.replace("'", "");
            }
        } else {
            Data.citys = city;
            Data.province = city;
            if (TextUtil.isEmpty(mTvReserveStopAddress.getText().toString())) {
                Data.end_province = city;
            }
        }
        Data.district = regeocodeResult.getRegeocodeAddress().getDistrict();
        Data.start_location_str = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        mTvHomeCity.setText(Data.citys);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        if (i != AMapException.CODE_AMAP_SUCCESS || geocodeResult == null || geocodeResult.getGeocodeAddressList().isEmpty()) {
            return;
        }
        List<GeocodeAddress> geocodeAddressList = geocodeResult.getGeocodeAddressList();
        // Only the first match is used. Moving the camera also fires onCameraChange, which
        // reverse-geocodes the new center and sets mBeginPoint again.
        LatLonPoint latLonPoint = geocodeAddressList.get(0).getLatLonPoint();
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
        mBeginPoint = latLonPoint;
        mImgStartDel.setVisibility(View.VISIBLE);
    }

    //返回显示数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            // The start result is copied into all four tabs, so switching modes keeps it. Only the
            // current mode's clear icon is shown.
            mBeginPoint = data.getParcelableExtra("XY");
            mTvNowStartAddress.setText(data.getStringExtra("adStr"));
            mTvNowStartAddressDetail.setText(data.getStringExtra("adStrDetail"));
            mTvReserveStartAddress.setText(data.getStringExtra("adStr"));
            mTvReserveStartAddressDetail.setText(data.getStringExtra("adStrDetail"));
            mTvAirportStartAddress.setText(data.getStringExtra("adStr"));
            mTvAirportStartAddressDetail.setText(data.getStringExtra("adStrDetail"));
            mTvTrainStartAddress.setText(data.getStringExtra("adStr"));
            mTvTrainStartAddressDetail.setText(data.getStringExtra("adStrDetail"));
            // Stored as detail followed by name with no separator between them.
            Data.start_location_str =data.getStringExtra("adStrDetail")+ data.getStringExtra("adStr");
            if ("1".equals(mType) || "2".equals(mType)) {
                mImgAirportStartDel.setVisibility(View.VISIBLE);
            } else if ("3".equals(mType) || "4".equals(mType)) {
                mImgTrainStartDel.setVisibility(View.VISIBLE);
            } else {
                mImgStartDel.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 12346 && resultCode == RESULT_OK) {
            mEndPoint = data.getParcelableExtra("XY");
            mTvNowStopAddress.setText(data.getStringExtra("adStr"));
            mTvNowStopAddressDetail.setText(data.getStringExtra("adStrDetail"));
            mTvReserveStopAddress.setText(data.getStringExtra("adStr"));
            mTvReserveStopAddressDetail.setText(data.getStringExtra("adStrDetail"));
            mTvAirportStopAddress.setText(data.getStringExtra("adStr"));
            mTvAirportStopAddressDetail.setText(data.getStringExtra("adStrDetail"));
            mTvTrainStopAddress.setText(data.getStringExtra("adStr"));
            mTvTrainStopAddressDetail.setText(data.getStringExtra("adStrDetail"));
            Data.end_location_str = data.getStringExtra("adStrDetail")+ data.getStringExtra("adStr");//详细地址+名称
            if ("1".equals(mType) || "2".equals(mType)) {
                mImgAirportEndDel.setVisibility(View.VISIBLE);
            } else if ("3".equals(mType) || "4".equals(mType)) {
                mImgTrainEndDel.setVisibility(View.VISIBLE);
            } else {
                mImgEndDel.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 12350 && resultCode == RESULT_OK) {
            //选择城市
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(11f));
            // A new city clears the destination in every tab. Starts are cleared only in modes "1"
            // and "3".
            mEndPoint = null;
            mTvNowStopAddress.setText("");
            mTvNowStopAddressDetail.setText("");
            mTvReserveStopAddress.setText("");
            mTvReserveStopAddressDetail.setText("");
            mTvAirportStopAddress.setText("");
            mTvAirportStopAddressDetail.setText("");
            mTvTrainStopAddress.setText("");
            mTvTrainStopAddressDetail.setText("");

            if ("1".equals(mType)) {
                mTvAirportStartAddress.setText("");
                mTvAirportStartAddressDetail.setText("");
            }
            if ("3".equals(mType)) {
                mTvTrainStartAddress.setText("");
                mTvTrainStartAddressDetail.setText("");
            }
            if ("1".equals(mType) || "2".equals(mType)) {
                mImgAirportEndDel.setVisibility(View.GONE);
            } else if ("3".equals(mType) || "4".equals(mType)) {
                mImgTrainEndDel.setVisibility(View.GONE);
            } else {
                mImgEndDel.setVisibility(View.GONE);
            }
            String city = data.getStringExtra("city");
            Data.province = city;
            String zh_city = data.getStringExtra("zh_city");
            Data.zh_city=zh_city;
            mTvHomeCity.setText(Data.province);
            String zh_province = Data.zh_province;
            // If the GPS city contains the picked city name, the map recenters on the last fix and
            // that becomes the start. Otherwise, or when there is no GPS city yet, the picked city
            // is geocoded by name and onGeocodeSearched sets the start.
            if(TextUtil.isEmpty(zh_province)){
                GeocodeQuery query = new GeocodeQuery(zh_city, city);
                geocoderSearch.getFromLocationNameAsyn(query);
            }else if (zh_province.contains(zh_city)) {//中文
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(x, y)));//设置中心点
                mBeginPoint = new LatLonPoint(x, y);
            } else {
                GeocodeQuery query = new GeocodeQuery(zh_city, city);
                geocoderSearch.getFromLocationNameAsyn(query);
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for both key down and key up, so a focused EditText never receives it.
        // It hides the keyboard and opens the airport or train selector only if that time is still
        // empty.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if ("airport".equals(mSelectorTimeType)) {
                if (TextUtil.isEmpty(mTvAirportTime.getText().toString())) {
                    String nowTime1 = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                    timeSelectorAirport.setStartCalendar(nowTime1);
                    timeSelectorAirport.show();
                }
            } else if ("train".equals(mSelectorTimeType)) {
                //火车
                if (TextUtil.isEmpty(mTvTrainTime.getText().toString())) {
                    String nowTime2 = sdf.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
                    timeSelectorTrain.setStartCalendar(nowTime2);
                    timeSelectorTrain.show();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Back closes the advert overlay first. The double-press exit applies only once the
            // overlay is hidden.
            if (mRlAvd.getVisibility() == View.VISIBLE) {
                mRlAvd.setVisibility(View.GONE);
            } else {
                exitBy2Click(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击返回
     */
    public void exitBy2Click(Activity activity) {
        // A second back press within 2000 ms exits. The first press shows a hint and arms the
        // flag.
        if (!isExit) {
            isExit = true; // 准备退出
            showToast(getString(R.string.toast_exit));
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // finish() followed by System.exit(0) ends the whole process, not just this screen.
            activity.finish();
            System.exit(0);
        }
    }

    private class SwapLanguageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //获取当前请求过来的Action
            String action = intent.getAction();
            if ("LANGUAGE_SWAP".equals(action)) {
                // NEW_TASK | CLEAR_TASK drops the back stack, so every screen is rebuilt in the
                // new language.
                Intent reIntent = new Intent(MainActivity.this, MainActivity.class);
                reIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(reIntent);
                MainActivity.this.finish();
            } else if ("DW".equals(action)) {
                startLocation();
            } else if ("EXIT".equals(action)) {
                MainActivity.this.finish();
            }
        }
    }

    /**
     * 动态注册广播
     * 其中在动态注册广播的时候有一点需要注意，动态注册的广播接收器一定要在不需要的时候进行注销，
     * 否则会导致内存泄漏
     */
    private void registerReceiver() {
        //设置接受广播的类型
        receiver = new SwapLanguageBroadcastReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction("LANGUAGE_SWAP");
        intentFilter.addAction("DW");
        intentFilter.addAction("EXIT");
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app. It pairs with
        // unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void finish(String type, String number, String time) {
        switch (type) {
            case "0":
                mTvSelectTime.setText(time);
                break;
            case "1":
            case "2":
                mEtAirportNumber.setText(number);
                mTvAirportTime.setText(time);
                break;
            case "3":
            case "4":
                mEtTrainNumber.setText(number);
                mTvTrainTime.setText(time);
                break;
        }
    }

    //会话消息条数获取
    @Override
    public void onCountChanged(int count) {
        // The badge caps at "99+" for counts above 99; a count of 0 or less hides it.
        if (count > 0) {
            if (count > 99) {
                mTvMsgNum.showTextBadge("99+");
            } else {
                mTvMsgNum.showTextBadge(count + "");
            }
            mTvMsgNum.setVisibility(View.VISIBLE);
        } else {
            mTvMsgNum.setVisibility(View.GONE);
        }
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        // Every user id gets the same display name and the signed-in user's avatar.
        return new UserInfo(userId, "Custom_Service100", Uri.parse(mUser.getAvatarUrl()));
    }

    @Override
    public void serviceType(String type) {
        // The mapping is not one to one: "1" opens airport with mType "1", while "2" opens train
        // with mType "3".
        switch (type) {
            case "1":
                initHint();
                mAirport_lay.setVisibility(View.VISIBLE);
                mAirport.setTextColor(Color.parseColor("#e60012"));
                mSelectorTimeType = "airport";
                mType = "1";
                clearAirport();
                break;
            case "2":
                initHint();
                mTrain_lay.setVisibility(View.VISIBLE);
                mTrain.setTextColor(Color.parseColor("#e60012"));
                mSelectorTimeType = "train";
                mType = "3";
                clearTrain();
                break;
        }
    }

    public void OnClickNav(View view) {
        LatLonPoint startPoint = new LatLonPoint(31.857841, 117.302339);//起点
        LatLonPoint endPoint = new LatLonPoint(31.857841, 117.312339);//终点
        Intent intent = new Intent(MainActivity.this, WalkRouteCalculateActivity.class);
        intent.putExtra("startPoint", startPoint);
        intent.putExtra("endPoint", endPoint);
        intent.putExtra("title", "测试导航·#ff0000");
        startActivity(intent);

    }

    public void onSwap(View view) {
    }
    public void onWhatsApp(View view){
       // The WhatsApp, WeChat and email panels act as an accordion. Opening one closes the others
       // and resets their flags, so each flag mirrors its panel's visibility. The tel panel is
       // only ever closed here.
       if(isWhatsappClick){
            mLlWhatsapp.setVisibility(View.GONE);
            isWhatsappClick = false;
        }else{
            isWhatsappClick = true;
            mLlWhatsapp.setVisibility(View.VISIBLE);
        }
        mLlTel.setVisibility(View.GONE);
        mLlWechat.setVisibility(View.GONE);
        mLlEmail.setVisibility(View.GONE);
        isTelClick=false;
        isWechatClick=false;
        isEmailClick=false;
    }
    public void onWechat(View view){
        if(isWechatClick){
            isWechatClick = false;
            mLlWechat.setVisibility(View.GONE);
        }else{
            isWechatClick = true;
            mLlWechat.setVisibility(View.VISIBLE);
        }
        mLlWhatsapp.setVisibility(View.GONE);
        mLlTel.setVisibility(View.GONE);
        mLlEmail.setVisibility(View.GONE);
        isTelClick=false;
        isWhatsappClick = false;
        isEmailClick = false;
    }
    public void onMessage(View view) {
        if (TextUtil.isEmpty(mUser.getRcToken())) {
            //进行登录操作
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            //拿到当前的会话
            RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> o) {
                    Log.d("com.maitexi.rc", "adminId:" + adminId);
                    //已有会话时进入会话列表，否则直接联系客服
                    if (o != null && o.size() > 0) {
                        RouteUtils.routeToSubConversationListActivity(MainActivity.this, Conversation.ConversationType.PRIVATE, "消息");
                    } else {
                        RouteUtils.routeToConversationActivity(MainActivity.this, Conversation.ConversationType.PRIVATE, adminId);
                    }
                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }

    }
    public void onEmail(View view){
        if(isEmailClick){
            isEmailClick = false;
            mLlEmail.setVisibility(View.GONE);
        }else{
            isEmailClick = true;
            mLlEmail.setVisibility(View.VISIBLE);
        }
        mLlWhatsapp.setVisibility(View.GONE);
        mLlTel.setVisibility(View.GONE);
        mLlWechat.setVisibility(View.GONE);
        isTelClick=false;
        isWhatsappClick=false;
        isWechatClick=false;
    }
    public void onWhatsAppClick(View view){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(whatsapp);
        showToast("Copy,Please paste it in WhatsApp!");
    }
    public void onWeChatClick(View view){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(wechat);
        new AlertDialog.Builder(this).setTitle("").setMessage(getString(R.string.toast_text_copy)).setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
    public void onEmailClick(View view){
        // ACTION_SENDTO with a mailto URI targets only mail apps. With none installed,
        // startActivity throws ActivityNotFoundException.
        Intent data=new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:"+email));
        startActivity(data);
    }

    //自定义消息事件处理
    private void processCustomMessage(io.rong.imlib.model.Message message) {
        Toast.makeText(this, message.getContent().toString(), Toast.LENGTH_LONG).show();
    }
}
