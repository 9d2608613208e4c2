/*
 * Shows one ride order that is under way: its details, its route on an AMap map and the car's live
 * position, with actions to cancel, chat, walk to the car and rate the trip. onCreate builds
 * everything in a fixed order and fills the labels from the order passed in the intent. initData
 * then replaces the order fields with the server's copy and asks for a driving route, and the
 * route callback onDriverPath may start polling the car position. Pushed trip events from the
 * BaseApplication listener change the trip state code in mOrder and post messages to a main-thread
 * Handler that switches the ETA, countdown and review views. The polling thread, the location
 * callback and the route callback all branch on that same state code, and isActivityRun and isRun
 * stop the handler and the polling after onDestroy.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.WalkPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.KfSjAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.bean.KfSjBean;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.OrderStateModel;
import com.galriro.maitexi.http.Flight;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.Location;
import com.galriro.maitexi.http.Passenger;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.http.Train;
import com.galriro.maitexi.maptool.JRouteSearch;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.TextViewCountCarTimerUtil;
import com.galriro.maitexi.view.MyListView;
import com.galriro.maitexi.view.TitleBar;
import com.galriro.maitexi.view.badge.BGABadgeView;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives driving and walking route results from JRouteSearch, location fixes from the AMap
 * location client, and clicks from the review dialog's rows and buttons through the interfaces it
 * implements. onMore, onDetail, onCall and onNavi are public methods that take the clicked View,
 * so they can be bound as click handlers.
 */
public class OrderDetailIngActivity extends BaseActivity implements JRouteSearch.OnSuccessDriveRouteSearched, JRouteSearch.OnSuccessWalkRouteSearched, AMapLocationListener, View.OnClickListener {
    private TitleBar titleBar;
    private TextView mTvCarType;
    private TextView mTvDate;
    private TextView mTvServerType;
    private TextView mTvStart;
    private TextView mTvEnd;
    private LinearLayout mLayDetail;
    private TextView mTvDetail;
    private TextView mTvPrice;
    private LinearLayout mLayDetailParent;
    private LinearLayout mLayAddressDetailParent;
    private TextView mTvCancel;
    private TextView mTvPlate;
    private TextView mTvCarDetail;
    private TextView mTvFlightNo;
    private TextView mTvTrainNo;
    private MapView mMapView;
    private UiSettings mUiSettings;
    private TextView mTvOrderState;
    /**
     * Set true in onCreate and false in onDestroy. The Handler drops every message while it is
     * false, and getDriverPosition copies it into isRun so that polling cannot restart after the
     * page is gone.
     */
    private boolean isActivityRun;
    /**
     * Comes from the "order" intent extra and must be non-null, because initTitleBar and the rest
     * of onCreate read it at once. initData later overwrites its fields from the server, and push
     * callbacks change its trip state code, which the polling, location and route callbacks all
     * read.
     */
    private OrderBean mOrder;
    private TextView mTvKmMin;
    private String mFrom;
    private AMap mAMap;
    /**
     * Text from the "orderState" intent extra. At the end of onCreate it replaces the state label
     * built from mOrder, so when the extra is missing that label ends up empty.
     */
    private String mOrderState;
    private TextView mTvReserveTip;
    /**
     * Set together with mEndPoint from the server's origin and destination in initData. Both stay
     * null until that response arrives, yet onCS and getDriverPosition pass them to route
     * searches.
     */
    private LatLonPoint mBeginPoint;
    private LatLonPoint mEndPoint;
    private JRouteSearch jRouteSearch;
    private TextView mTvEta;
    private TextView mTvEtaDatip;
    private TextView mTvNumber;
    private TextView mTvTime;
    private TextView mTvRNTime;
    private RelativeLayout mLayDate;
    private LinearLayout mLayReserve;
    private LinearLayout mLayNavi;
    private LinearLayout mLayServiceDialog;
    private RelativeLayout mLayEta;
    private BGABadgeView mTvMsgNum;
    private String userId;//融云消息客服
    private int isPay = 0;//支付状态: 0 时 onCall 联系客服, 否则联系 userId
    /**
     * Unread chat count shown on the badge. It grows by one for each 188 message and is reset to
     * zero by onCall and onPause.
     */
    private int count = 0;
    private TextView mTvNowTip;
    private TextView mTvTip;
    /**
     * Order state titles parsed from the "MCT_CONFIG_ORDER_STATE" setting. getTitleText checks it
     * for null and emptiness before it searches it.
     */
    private List<OrderStateModel> mData;
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mlocationClient;
    /**
     * Newest location fix, rounded to six decimals. It is null until the first successful fix and
     * serves as the start point of walking routes and of onNavi.
     */
    private LatLonPoint mCurrentPosition;
    private Handler handler;
    private Button mBtnSubmit;
    /**
     * Latest point returned by QueryDriverPositon. It is the end point of the walking route and of
     * onNavi, and the drive-route start in trip state "5".
     */
    private LatLonPoint che;
    /**
     * Countdown shown in mTvCount. The 101 message starts it and 102 clears it, and its completion
     * listener leaves "00:00" on screen.
     */
    private TextViewCountCarTimerUtil textCount;
    private TextView mTvCount;
    private LinearLayout mLlKfMy;
    private LinearLayout mLlKfFcmy;
    private LinearLayout mLlKfBmy;
    private LinearLayout mLlSjFcmy;
    private LinearLayout mLlSjMy;
    private LinearLayout mLlSjBmy;
    private TextView mTvKfMy;
    private TextView mTvKfFcmy;
    private TextView mTvKfBmy;
    private TextView mTvSjFcmy;
    private TextView mTvSjMy;
    private TextView mTvSjBmy;
    private LinearLayout mLayEtaLL;
    /**
     * Stays "0" until a row of the Kf group is tapped. onClick then sets "1", "2" or "3", and
     * submitting is refused while it is still "0". With "3", at least one Kf reason must be
     * checked.
     */
    private String KfType = "0";
    /**
     * Same rule as KfType, for the Sj group and the Sj reason list.
     */
    private String SjType = "0";
    private KfSjBean bean;
    /**
     * Both KfSjAdapter instances call this with a row view. It installs a click listener that
     * flips the check flag of the KfSjBean passed in objects[0] and redraws one list: type_1
     * refreshes mAdapterKf and type_2 refreshes mAdapterSj. getKfString and getSjString read these
     * flags at submit time.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View v, Object model, Type type, Object... objects) {
            // Each callback replaces the view's previous listener, so a reused row view toggles
            // the bean it was bound to last.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == Type.type_1) {
                        bean = (KfSjBean) objects[0];
                        if (!bean.isCheck()) {
                            bean.setCheck(true);
                        } else {
                            bean.setCheck(false);
                        }
                        mAdapterKf.notifyDataSetChanged();
                    } else if (type == Type.type_2) {
                        bean = (KfSjBean) objects[0];
                        if (!bean.isCheck()) {
                            bean.setCheck(true);
                        } else {
                            bean.setCheck(false);
                        }
                        mAdapterSj.notifyDataSetChanged();
                    }
                }
            });

        }
    };
    private LinearLayout mLayCar;
    private KfSjAdapter mAdapterKf;
    private KfSjAdapter mAdapterSj;
    /**
     * Options for the car marker that getDriverPosition adds. getCurrDriverPosition builds its own
     * options instead.
     */
    private MarkerOptions icon;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Starts false, so the first onMore tap runs the hiding branch: the text becomes show_more,
     * the details slide out and the flag turns true.
     */
    private boolean isShow = false;

    /**
     * Starts false, so the first onDetail tap shows the address detail and changes the button text
     * to hide.
     */
    private boolean isShowDetail = false;
    /**
     * Review dialog content inflated once by initDialogView. showReviewDialog wraps it in
     * bottomDialog.
     */
    private View view;
    private Dialog bottomDialog;
    private List<KfSjBean> mListKfData;
    private List<KfSjBean> mListSjData;
    private MyListView mListKf;
    private MyListView mListSj;
    private Thread thread;
    /**
     * Loop condition of the polling thread. A non-1 position response clears it, onDestroy clears
     * it, and getDriverPosition sets it again from isActivityRun.
     */
    private boolean isRun = true;
    /**
     * Every car marker added by getDriverPosition and getCurrDriverPosition. getCurrDriverPosition
     * and onNavi hide all of them with setVisible(false) before the newest marker is added, so
     * only the latest one shows.
     */
    List<Marker> markers = new ArrayList<Marker>();
    /**
     * True until any position query succeeds. While true, onDriverPath starts getDriverPosition
     * for a paid order; after that, onDriverPath shows the route ETA in trip state "5" instead.
     */
    private boolean isFirst = true;
    private boolean isFirstLocation = true;
    /**
     * True between onResume and onPause. onMessageCount counts unread messages only while it is
     * true.
     */
    private boolean isCount = true;

    /**
     * The order of calls matters here. initViews must come before initTitleBar and initMap, which
     * use titleBar and mMapView. initMap must come before JRouteSearch is built, because
     * JRouteSearch takes mAMap. The labels are filled from the intent's order before any server
     * data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detailing);
        // Read now and parsed further down, so that mData exists before initTitleBar asks
        // getTitleText for a title.
        String orderStateConfig = getSharedPreferences("setting", MODE_PRIVATE).getString("MCT_CONFIG_ORDER_STATE", "");
        IntentUtils.addActivity(this);

        isActivityRun = true;
        // Reset to 0 in onDestroy, so the application can tell whether this page is alive.
        mApp.setIsRunOrderDetailAct(1);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_up);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_down);
        // Dismissed in onDriverPath, in initData's server type "7" branch, or when initData fails.
        showProgressDialog(getString(R.string.loading));
        // A TypeToken keeps the List<OrderStateModel> element type, which a plain class literal
        // would lose to erasure.
        mData = new Gson().fromJson(orderStateConfig, new TypeToken<List<OrderStateModel>>() {
        }.getType());
        //获取传递过来的订单数据
        Intent intent = getIntent();
        // Deserialized from the extra and then changed in place by initData and by the push
        // listener.
        mOrder = (OrderBean) intent.getSerializableExtra("order");
        mFrom = intent.getStringExtra("from");
        mOrderState = intent.getStringExtra("orderState");
        initViews();
        initTitleBar();
        // Forwards savedInstanceState to the MapView, which must receive onCreate before getMap is
        // used.
        initMap(savedInstanceState);
        startLocation();
        // jRouteSearch exists only when the server type is not "7". The handler's 101 branch,
        // onCS and the position callback check it for null. The "7" branch in initData avoids it.
        if (!"7".equals(mOrder.getServerType())) {
            jRouteSearch = new JRouteSearch(this, mAMap);
            jRouteSearch.setOnSuccessDriveRouteSearched(this);
            jRouteSearch.setOnSuccessWalkRouteSearched(this);
        }

        // Created with no Looper argument inside onCreate, so it is bound to the main thread, and
        // every push event reaches the views there. Messages queued while onCreate runs are
        // handled only after it returns, which is why textCount, assigned near the end, is already
        // set when 101 or 102 arrives.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after onDestroy are ignored, because the views and the map
                // may already be released.
                if (isActivityRun) {
                    // Sent by onDA. It shows the ETA row with the countdown instead of minutes and
                    // reveals the navigation entry, starts textCount, and asks for a walking route
                    // from mCurrentPosition to che.
                    if (msg.what == 101) {
                        mLayEta.setVisibility(View.VISIBLE);
                        mLayDate.setVisibility(View.GONE);
                        mTvEta.setVisibility(View.GONE);
                        mTvCount.setVisibility(View.VISIBLE);
                        mTvEtaDatip.setText(getString(R.string.da));
                        mLayNavi.setVisibility(View.VISIBLE);
                        textCount.start();
                        if (jRouteSearch != null) {
                            jRouteSearch.calculateWalkRouteAsyn(mCurrentPosition, che);
                        }
                    } else if (msg.what == 102) {
                        mLayEta.setVisibility(View.VISIBLE);
                        mLayDate.setVisibility(View.GONE);
                        mTvEta.setVisibility(View.GONE);
                        mTvCount.setVisibility(View.GONE);
                        mTvEtaDatip.setText(getString(R.string.car_up));
                        textCount.clear();
                    } else if (msg.what == 110) {
                        mLayEta.setVisibility(View.VISIBLE);
                        mLayDate.setVisibility(View.GONE);
                        mTvEtaDatip.setText("ETA:");
                    } else if (msg.what == 188) {
                        count++;
                        mTvMsgNum.showTextBadge("" + count);
                        mTvMsgNum.setVisibility(View.VISIBLE);
                    } else if (msg.what == 103) {
                        sendBroadcast(new Intent("DW"));
                        showReviewDialog(view);
                    }
                }
            }
        };
        //取消订单
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Asynchronous. The labels below are set from the intent's order at once, and the server
        // response later updates mOrder but changes only the flight, train and distance/time
        // views, so the other labels keep their intent values.
        initData();
        mTvCarType.setText(mOrder.getCarType());
        mTvServerType.setText(mOrder.getServerTypeText());
        mTvDate.setText(mOrder.getDate());
        mTvStart.setText(mOrder.getStart());
        // With no destination, the label reads the half-day text followed by the day count and the
        // days text. For example, 2 days gives home_menu_half + "2" + days.
        if (TextUtil.isEmpty(mOrder.getEnd())) {
            mTvEnd.setText(getString(R.string.home_menu_half) + (mOrder.getDays()) + getString(R.string.days));
        } else {
            mTvEnd.setText(mOrder.getEnd());
        }
        mTvOrderState.setText(getString(R.string.book_state) + ": " + mOrder.getOrderStateText());
        mTvPrice.setText(mOrder.getPrice());
        if ("11".equals(mOrder.getTripStateCode())) {
            mTvReserveTip.setText(getString(R.string.cancelled));
        }

        // With no plate, brand or colour, the car row is hidden and the reservation block shows
        // the order date.
        if (TextUtil.isEmpty(mOrder.getPlate()) && TextUtil.isEmpty(mOrder.getBrand()) && TextUtil.isEmpty(mOrder.getColor())) {
            //如果没有车牌号隐藏车牌号控件,增加预约成功提示
            mLayCar.setVisibility(View.GONE);
            if ("5".equals(mOrder.getServerType())) {
                mTvNowTip.setVisibility(View.VISIBLE);
                mLayReserve.setVisibility(View.GONE);
            } else if (!"7".equals(mOrder.getServerType()) && "11".equals(mOrder.getTripStateCode())) {
                mTvReserveTip.setText(getString(R.string.cancelled));
            }
            mTvNowTip.setVisibility(View.GONE);
            mLayReserve.setVisibility(View.VISIBLE);
            mTvTime.setText(mOrder.getDate());
        } else {
            // With car data present, the car row shows instead of the reservation block, and the
            // trip state code chooses between the ETA row and the date row.
            mLayCar.setVisibility(View.VISIBLE);
            mTvNowTip.setVisibility(View.GONE);
            mLayReserve.setVisibility(View.GONE);
            mTvRNTime.setText(mOrder.getDate());

            // For server type "5", the last two statements of this branch leave the date row
            // visible whatever the trip state code was.
            if ("5".equals(mOrder.getServerType())) {
                if ("4".equals(mOrder.getTripStateCode())) {
                    mLayEta.setVisibility(View.GONE);
                    mLayDate.setVisibility(View.VISIBLE);
                } else if ("5".equals(mOrder.getTripStateCode())) {
                    mTvEtaDatip.setText("ETA:");
                    mLayEta.setVisibility(View.VISIBLE);
                    mLayDate.setVisibility(View.GONE);
                } else if ("6".equals(mOrder.getTripStateCode())) {
                    mLayEta.setVisibility(View.VISIBLE);
                    mLayDate.setVisibility(View.GONE);
                    mTvEta.setVisibility(View.GONE);
                    mTvEtaDatip.setText(getString(R.string.car_up));
                } else if ("11".equals(mOrder.getTripStateCode())) {
                    mTvReserveTip.setText(getString(R.string.cancelled));
                }
                mLayEta.setVisibility(View.GONE);
                mLayDate.setVisibility(View.VISIBLE);
            } else if (!"7".equals(mOrder.getServerType())) {
                if ("4".equals(mOrder.getTripStateCode())) {
                    mLayEta.setVisibility(View.GONE);
                    mLayDate.setVisibility(View.VISIBLE);
                } else if ("5".equals(mOrder.getTripStateCode())) {
                    mTvEtaDatip.setText("ETA:");
                    mLayEta.setVisibility(View.VISIBLE);
                    mLayDate.setVisibility(View.GONE);
                } else if ("6".equals(mOrder.getTripStateCode())) {
                    mLayEta.setVisibility(View.VISIBLE);
                    mLayDate.setVisibility(View.GONE);
                    mTvEta.setVisibility(View.GONE);
                    mTvEtaDatip.setText(getString(R.string.car_up));
                } else if ("11".equals(mOrder.getTripStateCode())) {
                    mTvReserveTip.setText(getString(R.string.cancelled));
                } else {
                    mLayEta.setVisibility(View.GONE);
                    mLayDate.setVisibility(View.VISIBLE);
                }
            }
            mTvPlate.setText(mOrder.getPlate());
            mTvCarDetail.setText(mOrder.getBrand() + "-" + mOrder.getColor());
        }
        // Overwrites the state label set earlier from mOrder with the text passed in the intent.
        mTvOrderState.setText(mOrderState);

        if (TextUtil.isEmpty(mOrder.getCarDetail())) {
            mTvDetail.setVisibility(View.GONE);
        } else {
            mTvDetail.setVisibility(View.VISIBLE);
            mTvDetail.setText(mOrder.getCarType() + " " + mOrder.getCarDetail());
        }
        // Server types "1" and "2" show the flight number view, and "3" and "4" show the train
        // number view. initData later writes the response's flight or train number into them.
        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
            mTvFlightNo.setVisibility(View.VISIBLE);
            mTvFlightNo.setText(mOrder.getFlightNo());
        }
        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
            mTvTrainNo.setVisibility(View.VISIBLE);
            mTvTrainNo.setText(mOrder.getFlightNo());
        }
        // The Chinese order-number prefix is added only when SystemUtil.isZh reports a Chinese
        // setting; otherwise the bare number is shown.
        if (SystemUtil.isZh(mContext)) {
            mTvNumber.setText("订单号：" + mOrder.getOrderNum());
        } else {
            mTvNumber.setText(mOrder.getOrderNum());
        }
        //实时通讯推送
        mApp.setMessageListener(new BaseApplication.MessageListener() {
            // Sets trip state "5", shows the ETA header through message 110, and queries the car
            // position, which also starts the polling loop.
            @Override
            public void onDS() {
                mOrder.setTripStateCode("5");
                Message message = handler.obtainMessage();
                message.what = 110;
                handler.sendMessage(message);
                getDriverPosition();
            }

            // Redraws the driving route from origin to destination, sets trip state "6", which
            // makes polling wait 4 seconds per round, and stops the countdown through message 102.
            @Override
            public void onCS() {
                if (jRouteSearch != null) {
                    jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                }
                mOrder.setTripStateCode("6");
                Message message = handler.obtainMessage();
                message.what = 102;
                handler.sendMessage(message);
            }

            // Sets trip state "3" before the 101 message is handled. From then on, new location
            // fixes show the navigation entry and polled markers use the che_stop icon.
            @Override
            public void onDA() {
                Message message = handler.obtainMessage();
                message.what = 101;
                mOrder.setTripStateCode("3");
                handler.sendMessage(message);
            }

            // onCA and onHO both post 103, which opens the review dialog.
            @Override
            public void onCA() {
                Message message = handler.obtainMessage();
                message.what = 103;
                handler.sendMessage(message);
            }

            @Override
            public void onHO() {
                Message message = handler.obtainMessage();
                message.what = 103;
                handler.sendMessage(message);
            }

            // Counts only while the page is resumed and only messages whose targetId equals userId
            // from the order details. While userId is null, nothing is counted.
            @Override
            public void onMessageCount(String targetId) {
                if (isCount) {
                    if (userId != null && userId.equals(targetId)) {
                        Message message = handler.obtainMessage();
                        message.what = 188;
                        handler.sendMessage(message);
                    }
                }
            }
        });

        // Bound to mTvCount. The 101 message starts it and the 102 message clears it.
        textCount = new TextViewCountCarTimerUtil(mTvCount);
        textCount.setOnCompleteListener(new TextViewCountCarTimerUtil.OnCompleteListener() {
            @Override
            public void onFinish() {
                mTvCount.setText("00:00");
            }
        });

        // Built last. Its request chain loads the Kf reasons, then the Sj reasons, and then calls
        // initData again.
        initDialogView();
    }

    /**
     * Request code 5555 is the one initTitleBar uses when it opens CancelTextActivity. On
     * RESULT_OK, the tip shows as cancelled and the page closes one second later, so the toast can
     * still be seen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果取消订单成功
        if (requestCode == 5555 && resultCode == RESULT_OK) {
            mTvReserveTip.setText(getString(R.string.cancelled));
            showToast(getString(R.string.cancelled_tip));
            //1秒后自动finish当前页面
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * Opens an app's store page through the market scheme, restricted to the Play Store package.
     * Any exception, such as no activity handling that intent, falls back to the web listing,
     * which is opened only when some activity resolves it. An empty package name returns before
     * anything is launched.
     */
    public static void launchAppDetail(Context context, String appPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Used only for trip state "1" from the title bar's cancel action. It calls cancelTripNew, and
     * on code 1 it shows the server's data text in a dialog whose button marks the order cancelled
     * and closes the page. Other codes and network errors only print output.
     */
    private void cancel(String orderNum) {
        //取消订单
        HttpASPNETRequest.getInstence().cancelTripNew(orderNum, mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        String des = json.getString("data");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(des);
                        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mTvReserveTip.setText(getString(R.string.cancelled));
                                finish();
                            }
                        });
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.print(ex.toString());
            }
        });
    }

    /**
     * 坐标转换方法
     *
     * @param point 高德地图经纬度坐标
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        // Takes latitude first in both types and copies the values without rounding or conversion.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Fetches the order details. Code 1 copies the fields into mOrder and requests a route, code 9
     * logs the user out, and any other code or a JSONException dismisses the loading dialog.
     * getString and getInt throw JSONException for a missing key, so a response without any one
     * field falls into that catch before the route is requested.
     */
    private void initData() {
        HttpASPNETRequest.getInstence().orderDetail(mOrder.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        mOrder.setOrderNum(data.getString("order_number"));
                        mOrder.setCarType(data.getString("vehicle"));
                        // Chat partner used by onCall once the order is paid, and the only sender
                        // whose messages onMessageCount counts.
                        userId = data.getString("ry_adminid");
                        mOrder.setServerTypeText(data.getString("use_type"));
                        mOrder.setServerType(data.getString("use_type_code"));
                        mOrder.setDate(data.getString("start_time"));
                        mOrder.setCarDetail(data.getString("car_details"));
                        mOrder.setDistance(data.getString("kilo"));
                        mOrder.setAllTime(data.getString("minute"));
                        mOrder.setTotalFee(data.getString("total_fee"));
                        mOrder.setPrice(data.getString("total_currency_fee"));
                        mOrder.setTripStateCode(data.getString("trip_code"));
                        mOrder.setOrderStateText(data.getString("trip_state"));
                        // Decides who onCall opens a chat with, and whether onDriverPath starts
                        // position polling (only when it is 1).
                        isPay = data.getInt("pay_state");
                        // origin, destination, passenger, train and flight arrive as JSON text
                        // inside string fields, so each is read with getString and then decoded by
                        // Gson.
                        Location origin = new Gson().fromJson(data.getString("origin"), Location.class);
                        mOrder.setStart(origin.getAddress());
                        // Coordinates are kept in mOrder as strings by concatenation, for example
                        // 31.23 becomes "31.23", and are parsed back to doubles below to build the
                        // route points.
                        mOrder.setStartLat(origin.getPosition().getLatitude() + "");
                        mOrder.setStartLng(origin.getPosition().getLongitude() + "");
                        Location destination = new Gson().fromJson(data.getString("destination"), Location.class);
                        mOrder.setEnd(destination.getAddress());
                        mOrder.setEndLat(destination.getPosition().getLatitude() + "");
                        mOrder.setEndLng(destination.getPosition().getLongitude() + "");
                        Passenger passenger = new Gson().fromJson(data.getString("passenger"), Passenger.class);
                        mOrder.setPassengerName(passenger.getName());
                        mOrder.setPhoneNumber(passenger.getPhone());
                        Train train = new Gson().fromJson(data.getString("train"), Train.class);
                        Flight flight = new Gson().fromJson(data.getString("flight"), Flight.class);
                        // The response's flight or train number replaces the one taken from the
                        // intent.
                        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
                            mTvFlightNo.setText(flight.getNumber());
                        }
                        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
                            mTvTrainNo.setText(train.getNumber());
                        }
                        // Joins distance and minutes with their unit texts. For example, "12" and
                        // "25" give "12" + km + "/" + "25" + minutes.
                        mTvKmMin.setText(mOrder.getDistance() + getString(R.string.km) + "/" + mOrder.getAllTime() + getString(R.string.minutes));

                        //划线起始点
                        mBeginPoint = new LatLonPoint(Double.parseDouble(mOrder.getStartLat()), Double.parseDouble(mOrder.getStartLng()));
                        // Server type "7" has no JRouteSearch. Only a start marker is placed and
                        // the camera is centred on it, and the loading dialog is closed here
                        // because no route callback will come.
                        mEndPoint = new LatLonPoint(Double.parseDouble(mOrder.getEndLat()), Double.parseDouble(mOrder.getEndLng()));
                        if ("7".equals(mOrder.getServerType())) {
                            dismissProgressDialog();
                            LatLng start = new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
                            mAMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.route_start)));
                            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(start));
                        } else {
                            // onDriverPath receives the result, dismisses the loading dialog and,
                            // for a paid order, starts the first position query.
                            jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                        }
                    } else if (json.getInt("code") == 9) {
                        // Code 9 ends the session through IntentUtils.logout with "1".
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        dismissProgressDialog();
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
                System.out.print(ex.toString());
            }
        });
    }

    /**
     * Toggles the extra details. Showing sets the view visible first so the in animation plays on
     * it. Hiding starts the out animation and sets the view GONE only after 800 ms, so the
     * animation can finish first.
     */
    public void onMore(View view) {
        TextView tv = (TextView) view;
        if (isShow) {
            tv.setText(getString(R.string.hide));
            mLayDetail.setVisibility(View.VISIBLE);
            mLayDetailParent.startAnimation(inAnimation);
            isShow = false;
        } else {
            tv.setText(getString(R.string.show_more));
            mLayDetailParent.startAnimation(outAnimation);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayDetail.setVisibility(View.GONE);
                }
            }, 800);

            isShow = true;
        }
    }

    /**
     * Shows or hides the address detail block and flips the button text between
     * order_detail_button and hide.
     */
    public void onDetail(View view) {
        TextView tv = (TextView) view;
        if (isShowDetail) {
            mLayAddressDetailParent.setVisibility(View.GONE);
            tv.setText(getString(R.string.order_detail_button));
            isShowDetail = false;
        } else {
            mLayAddressDetailParent.setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.hide));
            isShowDetail = true;
        }
    }

    /**
     * First position query, run from onDS and from onDriverPath. On code 1 it places a car marker,
     * requests the routes the current state needs, and starts the polling thread. Any other code
     * stops polling by clearing isRun.
     */
    private void getDriverPosition() {
        HttpASPNETRequest.getInstence().QueryDriverPositon(mContext, mOrder.getOrderNum(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        // From now on, onDriverPath updates the ETA instead of calling this method
                        // again.
                        isFirst = false;
                        JSONObject data = json.getJSONObject("data");
                        double direction = data.getDouble("direction");
                        double longitude = data.getDouble("longitude");
                        double latitude = data.getDouble("latitude");

                        if ("5".equals(mOrder.getTripStateCode())) {
                            // duration arrives in seconds and is divided with integer division.
                            // 150 s gives 2 minutes, and anything under 60 s gives 0, which the
                            // line below shows as "1".
                            int duration = data.getInt("duration") / 60;
                            mLayDate.setVisibility(View.GONE);
                            mTvEta.setText(((duration == 0) ? "1" : duration) + " " + getString(R.string.minutes));
                            mLayEta.setVisibility(View.VISIBLE);
                        }

                        // Kept as the walking-route end point and the drive-route start.
                        che = new LatLonPoint(latitude, longitude);
                        // In state "3", a walking route from the user's own fix to the car is
                        // requested.
                        if ("3".equals(mOrder.getTripStateCode()) && jRouteSearch != null) {
                            jRouteSearch.calculateWalkRouteAsyn(mCurrentPosition, che);
                        }
                        LatLng car = new LatLng(che.getLatitude(), che.getLongitude());
                        if ("3".equals(mOrder.getTripStateCode())) {
                            icon = new MarkerOptions().position(car).icon(BitmapDescriptorFactory.fromResource(R.mipmap.che));
                        } else {
                            icon = new MarkerOptions().position(car).icon(BitmapDescriptorFactory.fromResource(R.mipmap.che));
                        }
                        Marker marker = mAMap.addMarker(icon);
                        // Turns the marker icon to the reported heading in degrees.
                        marker.setRotateAngle((float) direction);
                        markers.add(marker);
                        // In state "5", a drive route from the car to the pickup point is
                        // requested. Since isFirst is already false, onDriverPath shows its
                        // duration as the ETA.
                        if ("5".equals(mOrder.getTripStateCode()) && jRouteSearch != null) {
                            jRouteSearch.calculateDriveRouteAsyn(che, mBeginPoint);
                        }

                        // A position found starts polling again after an earlier refusal, unless the
                        // page is gone.
                        isRun = isActivityRun;
                        //轮询司机位置
                        thread = new Thread() {
                            // Calls getCurrDriverPosition every 2 seconds, or every 4 seconds in
                            // state "6". The call only sends a request and returns, so the loop
                            // does not wait for responses. isRun is checked once per round, so
                            // polling stops within one round of being cleared.
                            public void run() {
                                while (isRun) {
                                    getCurrDriverPosition();
                                    try {
                                        sleep(2000);
                                        if ("6".equals(mOrder.getTripStateCode())) {
                                            sleep(2000);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        thread.start();
                    } else {
                        // A refused position stops polling. A later getDriverPosition success can
                        // set isRun again and start a new loop.
                        isRun = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.print(ex.toString());
            }
        });
    }

    /**
     * One polling round. On code 1 it hides the earlier car markers and adds a new one at the
     * reported point and heading, and in state "5" it refreshes the ETA minutes the same way
     * getDriverPosition does. No routes are requested here. Any other code clears isRun, which
     * ends the loop.
     */
    private void getCurrDriverPosition() {
        HttpASPNETRequest.getInstence().QueryDriverPositon(mContext, mOrder.getOrderNum(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        isFirst = false;
                        // Markers are only hidden and stay in the markers list, so the list keeps
                        // growing, by one marker per successful round.
                        for (int i = 0; i < markers.size(); i++) {
                            markers.get(i).setVisible(false);
                        }

                        JSONObject data = json.getJSONObject("data");
                        double direction = data.getDouble("direction");
                        double longitude = data.getDouble("longitude");
                        double latitude = data.getDouble("latitude");

                        if ("5".equals(mOrder.getTripStateCode())) {
                            int duration = data.getInt("duration") / 60;
                            mLayDate.setVisibility(View.GONE);
                            mTvEta.setText(((duration == 0) ? "1" : duration) + " " + getString(R.string.minutes));
                            mLayEta.setVisibility(View.VISIBLE);
                        }

                        che = new LatLonPoint(latitude, longitude);
                        LatLng car = new LatLng(che.getLatitude(), che.getLongitude());
                        Marker carMarker;
                        // State "3" uses the che_stop icon, and every other state uses che.
                        if ("3".equals(mOrder.getTripStateCode())) {
                            carMarker = mAMap.addMarker(new MarkerOptions().position(car)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.che_stop)));
                        } else {
                            carMarker = mAMap.addMarker(new MarkerOptions().position(car)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.che)));
                        }
                        carMarker.setRotateAngle((float) direction);
                        markers.add(carMarker);
                    } else {
                        // Ends the polling loop at its next isRun check.
                        isRun = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.print(ex.toString());
            }
        });
    }


    /**
     * The map is obtained once, with English labels, no zoom buttons, the logo shifted, zoom level
     * 17 and no my-location button. The my-location style is applied on every call because it sits
     * outside the null check.
     */
    private void initMap(Bundle savedInstanceState) {
        //获取地图控件引用
        mMapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        if (mAMap == null) {
            // Needs the mMapView.onCreate call above to have run first.
            mAMap = mMapView.getMap();
            mAMap.setMapLanguage("en");
            mUiSettings = mAMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setLogoPosition(-50);
            // 改变地图显示级别
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        }

        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // LOCATION_TYPE_LOCATE is the style passed to setMyLocationStyle. The app's own fixes come
        // separately from mlocationClient in onLocationChanged.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
    }

    /**
     * Opens a RongIM private chat, using the same id as the target and as the title, and resets
     * the unread badge first.
     */
    public void onCall(View view) {
        count = 0;
        mTvMsgNum.setVisibility(View.GONE);
        //未付款联系客服
        if (isPay == 0) {
            //呼叫客服
            String adminId = OrderDetailIngActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("KEY_RONG_ADMIN_ID", "Customer_Service1");
            RongIM.getInstance().startPrivateChat(mContext, adminId, adminId);
        } else {
            RongIM.getInstance().startPrivateChat(mContext, userId, userId);
        }
    }

    /**
     * Asks for the car position again instead of reusing che, so navigation starts from the newest
     * point. The loading dialog is closed on both success and error.
     */
    public void onNavi(View view) {
        //查询
        showProgressDialog(getString(R.string.loading));
        // Only code 1 opens navigation. Other codes just close the loading dialog.
        HttpASPNETRequest.getInstence().QueryDriverPositon(mContext, mOrder.getOrderNum(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissProgressDialog();
                System.out.print(s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        isFirst = false;

                        // Hides the existing car markers before WalkRouteCalculateActivity opens.
                        for (int i = 0; i < markers.size(); i++) {
                            markers.get(i).setVisible(false);
                        }

                        JSONObject data = json.getJSONObject("data");
                        double direction = data.getDouble("direction");
                        double longitude = data.getDouble("longitude");
                        double latitude = data.getDouble("latitude");

                        che = new LatLonPoint(latitude, longitude);
                        // Passes the user's fix as startPoint and the car as endPoint. The title
                        // joins plate and colour with a middle dot, for example plate + "·" +
                        // "White".
                        Intent intent = new Intent(mContext, WalkRouteCalculateActivity.class);
                        intent.putExtra("startPoint", mCurrentPosition);
                        intent.putExtra("endPoint", che);
                        intent.putExtra("title", mOrder.getPlate() + "·" + mOrder.getColor());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
            }
        });


    }

    /**
     * MapView needs every lifecycle call forwarded. Unread counting is turned on again while the
     * page is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        isCount = true;
    }

    /**
     * Stops unread counting while paused and zeroes count, so the next 188 message starts again at
     * 1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        isCount = false;
        count = 0;
    }

    /**
     * The teardown order matters. Location updates stop before the map is destroyed, and the flags
     * are cleared so that queued handler messages and the polling loop stop touching views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the location client and nulls it.
        stopLocation();
        mMapView.onDestroy();
        // After this, mMapView is null.
        mMapView = null;
        isActivityRun = false;
        isRun = false;
        mApp.setIsRunOrderDetailAct(0);
        IntentUtils.removeActivity(this);
    }

    /**
     * Looks up the screen views. It must run before initTitleBar, initMap and the label filling in
     * onCreate, which all use these fields.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mMapView = (MapView) findViewById(R.id.map_view);
        mTvCarType = (TextView) findViewById(R.id.tv_car_type);
        mTvMsgNum = (BGABadgeView) findViewById(R.id.tv_message_num);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvServerType = (TextView) findViewById(R.id.tv_server_type);
        mTvStart = (TextView) findViewById(R.id.tv_start_address);
        mTvEnd = (TextView) findViewById(R.id.tv_end_address);
        mTvDetail = (TextView) findViewById(R.id.tv_details);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvPlate = (TextView) findViewById(R.id.tv_plate);
        mTvCarDetail = (TextView) findViewById(R.id.tv_car_detail);
        mTvFlightNo = (TextView) findViewById(R.id.tv_flight_no);
        mTvTrainNo = (TextView) findViewById(R.id.tv_train_no);
        mTvOrderState = (TextView) findViewById(R.id.tv_order_type);
        mTvKmMin = (TextView) findViewById(R.id.tv_km_min);
        mTvReserveTip = (TextView) findViewById(R.id.tv_reserve_tip);
        mTvNumber = (TextView) findViewById(R.id.tv_trip_num);
        mTvEta = (TextView) findViewById(R.id.tv_eta);
        mTvEtaDatip = (TextView) findViewById(R.id.tv_eta_da_tip);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvRNTime = (TextView) findViewById(R.id.tv_reserve_now_date);

        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvNowTip = (TextView) findViewById(R.id.tv_now_tip);
        mTvCount = (TextView) findViewById(R.id.tv_count);

        mLayDetail = (LinearLayout) findViewById(R.id.ll_details);
        mLayDetailParent = (LinearLayout) findViewById(R.id.ll_details_parent);
        mLayAddressDetailParent = (LinearLayout) findViewById(R.id.ll_address_detail);
        mLayDate = (RelativeLayout) findViewById(R.id.rl_date);
        mLayReserve = (LinearLayout) findViewById(R.id.ll_reserve_tip);
        mLayNavi = (LinearLayout) findViewById(R.id.ll_navi);
        mLayServiceDialog = (LinearLayout) findViewById(R.id.ll_service_dialog);
        mLayCar = (LinearLayout) findViewById(R.id.ll_car);
        mLayEtaLL = (LinearLayout) findViewById(R.id.ll_eta);
        mLayEta = (RelativeLayout) findViewById(R.id.rl_eta);
    }

    /**
     * Sets up the title bar. The title comes from getTitleText using the trip state code of the
     * intent's order, because this runs before initData returns.
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getTitleText(mOrder.getTripStateCode()));
        // The cancel action first asks getCancelTripMessage for the text to show. Code 1 offers a
        // confirm and a keep button, and code 2 shows the server's message with only an OK button.
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.cancel_car)) {
            @Override
            public void performAction(View view) {
                HttpASPNETRequest.getInstence().getCancelTripMessage(mOrder.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // The negative button confirms the cancellation. State "1" cancels
                            // directly through cancel(); any other state opens CancelTextActivity
                            // with from "2" and the order number, and onActivityResult handles its
                            // result under request code 5555.
                            if (json.getInt("code") == 1) {
                                String des = json.getString("data");
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(des);
                                builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                                builder.setNegativeButton(getString(R.string.cancel_trip_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if ("1".equals(mOrder.getTripStateCode())) {
                                            cancel(mOrder.getOrderNum());
                                        } else {
                                            Intent intent = new Intent(mContext, CancelTextActivity.class);
                                            intent.putExtra("from", "2");
                                            intent.putExtra("id", mOrder.getOrderNum());
                                            startActivityForResult(intent, 5555);
                                        }
                                    }
                                });
                                builder.setNeutralButton(getString(R.string.cancel_trip_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.show();
                            } else if (json.getInt("code") == 2) {
                                // Code 2 only shows the server's message, and no cancellation
                                // follows.
                                String des = json.getString("message");
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(des);
                                builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.print(ex.toString());
                    }
                });
            }
        });
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs for each driving route result: first from initData, then from onCS and from
     * getDriverPosition in state "5". It closes the loading dialog opened in onCreate.
     */
    @Override
    public void onDriverPath(DrivePath drivePath) {
        dismissProgressDialog();
        // The ETA comes from the route only after a position query has succeeded and only in state
        // "5". The seconds are integer-divided, so 45 s shows "0" here, unlike the minimum of "1"
        // used by the position queries.
        if ("5".equals(mOrder.getTripStateCode()) && !isFirst) {
            int duration = (int) (drivePath.getDuration() / 60);
            mLayDate.setVisibility(View.GONE);
            mTvEta.setText(duration + " " + getString(R.string.minutes));
            mLayEta.setVisibility(View.VISIBLE);
        }
        // For a paid order with no position yet, the first route result starts getDriverPosition.
        // If that query is refused, isFirst stays true and the next route result tries again.
        if (1 == isPay && isFirst) {
            getDriverPosition();
        }
    }

    @Override
    public void onWalkPath(WalkPath walkPath) {
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // The client is created only once. Its settings: high accuracy, a fix every 2000 ms,
        // addresses returned, GPS not preferred and no forced Wi-Fi scan. Any exception during
        // creation is rethrown unchecked.
        if (null == mlocationClient) {
            try {
                //初始化定位
                mlocationClient = new AMapLocationClient(this);
                //初始化定位参数
                mLocationOption = new AMapLocationClientOption();
                //设置定位回调监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置是否GPS优先
                mLocationOption.setGpsFirst(false);
                //设置是否返回地址信息
                mLocationOption.setNeedAddress(true);
                //设置是否强制刷新WIFI
                mLocationOption.setWifiActiveScan(false);
                //设置定位请求时间间隔
                mLocationOption.setInterval(2000);
                //给定位客户端指定定位参数
                mlocationClient.setLocationOption(mLocationOption);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        //停止定位后，本地定位服务并不会被销毁
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            //销毁定位客户端，同时销毁本地定位服务
            mlocationClient.onDestroy();
        }
        // Nulling the client lets a later startLocation build a new one.
        mlocationClient = null;
    }

    /**
     * Only fixes with LOCATION_SUCCESS are used. Failed fixes and null results leave
     * mCurrentPosition unchanged.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                System.out.print(amapLocation.toString());
                //定位成功回调信息，设置相关消息
                DecimalFormat df = new DecimalFormat("#,##0.000000", DecimalFormatSymbols.getInstance(Locale.US));

                // Rounds the fix to six decimals, for example 31.2304167 becomes 31.230417, with a
                // dot whatever the locale, so the text parses back.
                double lat = Double.parseDouble(df.format(amapLocation.getLatitude()));
                // The pattern has a grouping separator, but latitudes stay within ±90 and
                // longitudes within ±180, so no group comma ever appears and parseDouble accepts
                // the text. For example, -122.4194155 becomes -122.419416.
                double lng = Double.parseDouble(df.format(amapLocation.getLongitude()));
                mCurrentPosition = new LatLonPoint(lat, lng);
                // In state "3", every fix shows the navigation entry and the ETA row without
                // minutes again.
                if ("3".equals(mOrder.getTripStateCode())) {
                    mLayNavi.setVisibility(View.VISIBLE);
                    mLayDate.setVisibility(View.GONE);
                    mLayEta.setVisibility(View.VISIBLE);
                    mTvEta.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps the stored language to the keys used in the order state config: "TW" becomes "zh_tw",
     * "zh" becomes "zh_cn", and any other stored value is returned unchanged. Without a stored
     * value the result is "en".
     */
    private String getDefaultLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        String defaultLanguage = "en";
        if (null != prefs) {
            defaultLanguage = prefs.getString("language", "en");
            // Only these two values are renamed. For example, a stored "en" stays "en".
            if ("TW".equals(defaultLanguage)) {
                defaultLanguage = "zh_tw";
            } else if ("zh".equals(defaultLanguage)) {
                defaultLanguage = "zh_cn";
            }
        }
        return defaultLanguage;
    }

    /**
     * Returns the message of the first config entry whose status list contains the state and whose
     * language matches the user's setting. Otherwise it returns the activity_order_detail title.
     * For example, state "5" with language "zh" needs an entry that lists "5" and has language
     * "zh_cn".
     */
    private String getTitleText(String state) {
        String des = getString(R.string.activity_order_detail);
        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                List<String> orderStatus = mData.get(i).getOrderStatus();
                String defaultLanguage = getDefaultLanguage(mContext);
                // A state that is listed but has no entry for the current language falls through
                // to the default title.
                if (orderStatus.contains(state)) {
                    if (defaultLanguage.equals(mData.get(i).getLanguage())) {
                        return mData.get(i).getMessage();
                    }
                }
            }
        }
        return des;
    }

    private void showReviewDialog(View view) {
        // The view has one parent, so a second push shows the dialog built the first time.
        if (bottomDialog != null) {
            bottomDialog.show();
            return;
        }
        bottomDialog = new Dialog(OrderDetailIngActivity.this, R.style.BottomDialog);
        bottomDialog.setContentView(view);
        // The dialog content is stretched to the full screen width and anchored to the bottom
        // edge.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (getResources().getDisplayMetrics().widthPixels);
        view.setLayoutParams(lp);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    private void disDialog() {
        // Requires showReviewDialog to have run first, because bottomDialog is only created there.
        bottomDialog.dismiss();
    }

    private void initDialogView() {
        // The dialog view is inflated once, and the dialog showReviewDialog builds around it is reused each
        // time the review dialog opens.
        view = LayoutInflater.from(OrderDetailIngActivity.this).inflate(R.layout.dialog_layout, null);

        // Each rating row and the exit and submit buttons send their clicks to this activity's
        // onClick.
        mLlKfFcmy = view.findViewById(R.id.ll_kf_fcmy);
        mLlKfFcmy.setOnClickListener(this);
        mLlKfMy = view.findViewById(R.id.ll_kf_my);
        mLlKfMy.setOnClickListener(this);
        mLlKfBmy = view.findViewById(R.id.ll_kf_bmy);
        mLlKfBmy.setOnClickListener(this);

        mLlSjFcmy = view.findViewById(R.id.ll_sj_fcmy);
        mLlSjFcmy.setOnClickListener(this);
        mLlSjMy = view.findViewById(R.id.ll_sj_my);
        mLlSjMy.setOnClickListener(this);
        mLlSjBmy = view.findViewById(R.id.ll_sj_bmy);
        mLlSjBmy.setOnClickListener(this);

        mTvKfFcmy = view.findViewById(R.id.tv_kf_fcmy);
        mTvKfMy = view.findViewById(R.id.tv_kf_my);
        mTvKfBmy = view.findViewById(R.id.tv_kf_bmy);
        mTvSjFcmy = view.findViewById(R.id.tv_sj_fcmy);
        mTvSjMy = view.findViewById(R.id.tv_sj_my);
        mTvSjBmy = view.findViewById(R.id.tv_sj_bmy);

        // The submit button, which onClick handles under the id btn_unbind.
        mBtnSubmit = view.findViewById(R.id.btn_unbind);
        mBtnSubmit.setOnClickListener(this);

        mListKf = (MyListView) view.findViewById(R.id.ll_kf_list);
        mListSj = (MyListView) view.findViewById(R.id.ll_sj_list);

        TextView exit = (TextView) view.findViewById(R.id.tv_exit);
        exit.setOnClickListener(this);

        // Both lists share the same callback. The Sj adapter is built with 2 and the Kf adapter
        // with 1.
        mListSjData = new ArrayList<>();
        mAdapterSj = new KfSjAdapter(mContext, mListSjData, 2, callback);
        mListSj.setAdapter(mAdapterSj);

        mListKfData = new ArrayList<>();
        mAdapterKf = new KfSjAdapter(mContext, mListKfData, 1, callback);
        mListKf.setAdapter(mAdapterKf);

        // Loads the "reason_service" reasons for the Kf list. Its success handler first starts the
        // "reason_car" request, so the Sj list and the second initData call follow even when this
        // response is unusable.
        HttpASPNETRequest.getInstence().GetTranslationsNew("reason_service",mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // getSjText is called before parsing, whatever the response code and even when the
                // parsing below throws.
                getSjText();
                List<KfSjBean> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            KfSjBean bean = new KfSjBean();
                            // Each entry's m_Item2 becomes the shown title and m_Item1 the code
                            // sent with the review. Every entry starts unchecked.
                            bean.setTitle(jsonObject.getString("m_Item2"));
                            bean.setCheck(false);
                            bean.setCode(jsonObject.getString("m_Item1"));
                            list.add(bean);
                        }
                        // Entries are appended to the list the adapter already holds, so the
                        // adapter sees them without being replaced.
                        mListKfData.addAll(list);
                        mAdapterKf.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Loads the "reason_car" reasons into the Sj list.
     */
    private void getSjText() {
        HttpASPNETRequest.getInstence().GetTranslationsNew("reason_car",mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                List<KfSjBean> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            KfSjBean bean = new KfSjBean();
                            bean.setTitle(jsonObject.getString("m_Item2"));
                            bean.setCheck(false);
                            bean.setCode(jsonObject.getString("m_Item1"));
                            list.add(bean);
                        }
                        mListSjData.addAll(list);
                        mAdapterSj.notifyDataSetChanged();
                        // Reloads the order details once both reason lists are filled, so mOrder
                        // and the route are fetched a second time.
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Joins the codes of the checked Kf reasons with "|" and removes the trailing separator.
     * Checked codes "2" and "5" give "2|5", and no checked reason gives an empty string.
     */
    private StringBuffer getKfString() {
        StringBuffer str = new StringBuffer();
        for (KfSjBean g : mListKfData) {
            if (g.isCheck()) {
                str.append(g.getCode()).append("|");
            }
        }
        // Only a non-empty buffer has a trailing "|" to remove, so deleteCharAt is never called on
        // an empty buffer.
        if (!TextUtil.isEmpty(str.toString())) {
            //将字符串的最后一个字符去掉
            str.deleteCharAt(str.length() - 1);
        }
        return str;
    }

    /**
     * Same joining as getKfString, over the Sj reasons. One checked code "4" gives "4".
     */
    private StringBuffer getSjString() {
        StringBuffer str = new StringBuffer();
        for (KfSjBean g : mListSjData) {
            if (g.isCheck()) {
                str.append(g.getCode()).append("|");
            }
        }
        if (!TextUtil.isEmpty(str.toString())) {
            //将字符串的最后一个字符去掉
            str.deleteCharAt(str.length() - 1);
        }
        return str;
    }


    /**
     * Handles the review dialog: the exit button, the submit button and the six rating rows, three
     * in the Kf group and three in the Sj group.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                //退出
                disDialog();
                break;
            // The checks run in order, and only the first one that fails shows its toast. For
            // example, KfType "3" with no Kf reason checked shows tip_text_review_kf_yy even when
            // SjType is still "0".
            case R.id.btn_unbind:
                String str = getKfString().toString();
                String sjStr = getSjString().toString();
                // "0" means no Kf rating has been picked yet.
                if ("0".equals(KfType)) {
                    Toast.makeText(mContext, getString(R.string.tip_text_review_kf), Toast.LENGTH_SHORT).show();
                } else if (TextUtil.isEmpty(str) && "3".equals(KfType)) {
                    Toast.makeText(mContext, getString(R.string.tip_text_review_kf_yy), Toast.LENGTH_SHORT).show();
                } else if ("0".equals(SjType)) {
                    Toast.makeText(mContext, getString(R.string.tip_text_review_sj), Toast.LENGTH_SHORT).show();
                } else if (TextUtil.isEmpty(sjStr) && "3".equals(SjType)) {
                    Toast.makeText(mContext, getString(R.string.tip_text_review_sj_yy), Toast.LENGTH_SHORT).show();
                } else {
                    // The request sends both rating values, the order number and the two
                    // "|"-joined reason strings. A network error only closes the progress dialog
                    // and leaves the review dialog open.
                    showProgressDialog(getString(R.string.submit));
                    HttpASPNETRequest.getInstence().submitReview(KfType, SjType, mOrder.getOrderNum(), mContext, str, sjStr, new ServerCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            dismissProgressDialog();
                            System.out.println(s);
                            try {
                                JSONObject json = new JSONObject(s);
                                // Only code 1 saved the review; otherwise the server's message is
                                // shown and the dialog stays open.
                                if (json.getInt("code") != 1) {
                                    showToast(json.getString("message"));
                                    return;
                                }
                            } catch (JSONException e) {
                                showToast(getString(R.string.toast_fail));
                                return;
                            }
                            // The success toast appears and the dialog closes only after code 1.
                            showToast(getString(R.string.tip_text_review_result));
                            disDialog();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            dismissProgressDialog();
                            System.out.println(ex.toString());
                        }
                    });
                }
                break;
            // Picking a rating sets its value, hides the other two rows of that group and
            // highlights the chosen text.
            case R.id.ll_kf_fcmy:
                KfType = "1";
                mLlKfFcmy.setVisibility(View.VISIBLE);
                mLlKfBmy.setVisibility(View.GONE);
                mLlKfMy.setVisibility(View.GONE);
                mTvKfFcmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvKfFcmy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            // Rating "3" also reveals the Kf reason list, because submitting with "3" requires a
            // checked reason.
            case R.id.ll_kf_bmy:
                KfType = "3";
                mLlKfFcmy.setVisibility(View.GONE);
                mLlKfBmy.setVisibility(View.VISIBLE);
                mLlKfMy.setVisibility(View.GONE);
                mTvKfBmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvKfBmy.setTextColor(getResources().getColor(R.color.text_check_color));
                // The reason list stays visible once it is shown; nothing in onClick hides it
                // again.
                mListKf.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_kf_my:
                KfType = "2";
                mLlKfFcmy.setVisibility(View.GONE);
                mLlKfBmy.setVisibility(View.GONE);
                mLlKfMy.setVisibility(View.VISIBLE);
                mTvKfMy.setBackgroundResource(R.drawable.text_check_bg);
                mTvKfMy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            case R.id.ll_sj_fcmy:
                SjType = "1";
                mLlSjFcmy.setVisibility(View.VISIBLE);
                mLlSjBmy.setVisibility(View.GONE);
                mLlSjMy.setVisibility(View.GONE);
                mTvSjFcmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvSjFcmy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            case R.id.ll_sj_bmy:
                SjType = "3";
                mLlSjFcmy.setVisibility(View.GONE);
                mLlSjBmy.setVisibility(View.VISIBLE);
                mLlSjMy.setVisibility(View.GONE);
                mTvSjBmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvSjBmy.setTextColor(getResources().getColor(R.color.text_check_color));
                mListSj.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_sj_my:
                SjType = "2";
                mLlSjFcmy.setVisibility(View.GONE);
                mLlSjBmy.setVisibility(View.GONE);
                mLlSjMy.setVisibility(View.VISIBLE);
                mTvSjMy.setBackgroundResource(R.drawable.text_check_bg);
                mTvSjMy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            default:
                break;

        }
    }
}
