/*
 * Shows one order's details and follows its driver on a map. onCreate reads the order from the
 * Intent and fills the views from it. initData then fetches the full order from the server and
 * either marks the start point (service type "7") or asks JRouteSearch for a driving route.
 * onDriverPath dismisses the loading dialog and, when pay_state was 1 and no driver position is
 * known yet, calls getDriverPosition, which draws the car and starts a thread that polls
 * getCurrDriverPosition while isRun holds. Events from the application's MessageListener change
 * the trip state code and post messages 101, 102 or 103 to the main-thread handler. onDestroy
 * clears isActivityRun and isRun so the handler and polling loop stop acting.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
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
import com.galriro.maitexi.view.TitleBar;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements JRouteSearch.OnSuccessDriveRouteSearched, JRouteSearch.OnSuccessWalkRouteSearched, AMapLocationListener {

    /**
     * Set true in onCreate and false in onDestroy; the handler ignores messages while it is false,
     * and getDriverPosition copies it into isRun.
     */
    private boolean isActivityRun;

    private TitleBar titleBar;
    private MapView mMapView;
    private TextView mTvCarType;
    private TextView mTvDate;
    private TextView mTvServerType;
    private TextView mTvStart;
    private TextView mTvEnd;
    private TextView mTvDetail;
    private TextView mTvPrice;
    private TextView mTvPlate;
    private TextView mTvFlightNo;
    private TextView mTvTrainNo;
    private TextView mTvOrderState;
    private TextView mTvKm;
    private TextView mTvEta;
    private TextView mTvMin;
    private TextView mTvPhone;
    private TextView mTvNumber;
    private TextView mTvTip;
    private TextView mTvCount;

    private LinearLayout mLayDetail;
    private LinearLayout mLayDetailParent;
    private LinearLayout mLayServiceDialog;
    private LinearLayout mLayCar;
    private LinearLayout mLayEta;
    private TextView mTvCancel;

    /**
     * pay_state from the order detail response; onDriverPath starts driver tracking only when it
     * equals 1.
     */
    private int isPay = 0;
    /**
     * Toggled by onMore: false means the next tap collapses the detail block, true means it
     * expands it, so the first tap collapses.
     */
    private boolean isShow = false;
    /**
     * Loop condition of the polling thread; cleared when a position query returns a code other
     * than 1 and in onDestroy.
     */
    private boolean isRun = true;

    /**
     * Loaded once in onCreate and played on mLayDetailParent by onMore.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    private AMap mAMap;
    private JRouteSearch jRouteSearch;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    /**
     * Every car marker added so far; getCurrDriverPosition hides all of them before adding the
     * newest, so only one car shows at a time.
     */
    List<Marker> markers = new ArrayList<Marker>();
    /**
     * Built at the end of onCreate; message 101 starts it and message 102 clears it.
     */
    private TextViewCountCarTimerUtil textCount;

    /**
     * Created in onCreate with no Looper argument, so it runs on the main thread; MessageListener
     * callbacks post to it instead of touching views directly.
     */
    private Handler handler;
    private String mFrom;
    /**
     * Polling thread started by each successful getDriverPosition call.
     */
    private Thread thread;
    private MarkerOptions icon;

    /**
     * Start and end points are set by initData from the server's origin and destination
     * coordinates.
     */
    private LatLonPoint mBeginPoint;
    private LatLonPoint mEndPoint;
    /**
     * Latest successful fix from onLocationChanged; it is the start of every walking-route search.
     */
    private LatLonPoint mCurrentPosition;
    /**
     * Latest driver position from either position query.
     */
    private LatLonPoint che;

    private OrderBean mOrder;
    private String userId;

    /**
     * State text passed in the Intent; initData shows this rather than the server's trip_state
     * text.
     */
    private String mOrderState;

    /**
     * True until a driver position query succeeds; onDriverPath shows the ETA only after that, and
     * calls getDriverPosition only before it.
     */
    private boolean isFirst = true;
    private boolean isFirstLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        IntentUtils.addActivity(this);
        isActivityRun = true;
        // Tells the application this screen is open; onDestroy resets it to 0.
        mApp.setIsRunOrderDetailAct(1);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_up);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_down);

        // The dialog stays up until initData fails, takes the service type "7" branch, or a
        // driving route arrives in onDriverPath.
        showProgressDialog(getString(R.string.loading));

        // mOrder is used right below (getServerType), so the Intent must carry a serializable
        // OrderBean under "order".
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        mFrom = getIntent().getStringExtra("from");
        mOrderState = getIntent().getStringExtra("orderState");

        // initViews must run first, since initMap uses mMapView and everything after uses the text
        // views.
        initViews();
        initTitleBar();
        initMap(savedInstanceState);
        startLocation();

        // jRouteSearch exists only when the service type is not "7", so every call on it checks
        // for null.
        if (!"7".equals(mOrder.getServerType())) {
            jRouteSearch = new JRouteSearch(this, mAMap);
            jRouteSearch.setOnSuccessDriveRouteSearched(this);
            jRouteSearch.setOnSuccessWalkRouteSearched(this);
        }

        // Message 101 shows the car panel, starts the countdown and searches a walking route from
        // the user's position to the car. Message 102 hides the car, cancel and ETA views and
        // clears the countdown. Message 103 sends the "DW" broadcast and shows a dialog that
        // cannot be cancelled by tapping outside.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isActivityRun) {
                    if (msg.what == 101) {
                        mLayEta.setVisibility(View.GONE);
                        mLayCar.setVisibility(View.VISIBLE);
                        textCount.start();
                        if (jRouteSearch != null) {
                            jRouteSearch.calculateWalkRouteAsyn(mCurrentPosition, che);
                        }

                    } else if (msg.what == 102) {
                        mLayCar.setVisibility(View.GONE);
                        mTvCancel.setVisibility(View.GONE);
                        mLayEta.setVisibility(View.GONE);
                        textCount.clear();
                    } else if (msg.what == 103) {
                        OrderDetailActivity.this.sendBroadcast(new Intent("DW"));
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setCancelable(false);
                        dialog.setMessage(getString(R.string.review_tip))
                                .setNegativeButton(getString(R.string.review_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the store page for this package and then closes
                                        // the screen.
                                        launchAppDetail(OrderDetailActivity.this, "com.galriro.maitexi");
                                        finish();
                                    }
                                })
                                .setNeutralButton(getString(R.string.review_skip), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // userId comes from ry_adminid in initData and is passed
                                        // as both arguments. The chat opens only if that value has
                                        // arrived, and the jump to the main screen happens either
                                        // way.
                                        if (!TextUtil.isEmpty(userId)) {
                                            RongIM.getInstance().startPrivateChat(mContext, userId, userId);
                                        }
                                        IntentUtils.jumpMainActivity();
                                    }
                                }).show();
                    }
                }

            }
        };

        // The cancel button appears only when the caller passed "ing" as "from". A tap first asks
        // the server for a cancel message rather than cancelling at once.
        if ("ing".equals(mFrom)) {
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpASPNETRequest.getInstence().getCancelTripMessage(mOrder.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {


                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // Code 1 shows the server's data text with a confirm button that
                                // calls cancel; code 2 shows its message with only OK; any other
                                // code shows nothing.
                                if (json.getInt("code") == 1) {
                                    String message = json.getString("data");
                                    final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                    dialog.setMessage(message)
                                            .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                                            .setNegativeButton(getString(R.string.cancel_trip_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cancel(mOrder.getOrderNum());
                                                }
                                            })
                                            .setNeutralButton(getString(R.string.cancel_trip_no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                } else if (json.getInt("code") == 2) {
                                    String message = json.getString("message");
                                    final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                    dialog.setMessage(message)
                                            .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Network errors are only printed, so the tap has no visible effect.
                            System.out.print(ex.toString());
                        }


                    });


                }
            });
        }

        // initData is asynchronous, so the lines below fill the views from the Intent's order
        // first. Its response later overwrites the flight or train number, the state text and the
        // trip summary.
        initData();

        mTvCarType.setText(mOrder.getCarType());
        mTvServerType.setText(mOrder.getServerTypeText());
        mTvDate.setText(mOrder.getDate());
        mTvStart.setText(mOrder.getStart());
        // With no end address the label reads as the half-day service text followed by the day
        // count and the days label.
        mTvEnd.setText(TextUtil.isEmpty(mOrder.getEnd()) ? getString(R.string.home_menu_half) + mOrder.getDays() + getString(R.string.days) : mOrder.getEnd());
        mTvOrderState.setText(getString(R.string.book_state) + ": " + mOrder.getOrderStateText());

        if (TextUtil.isEmpty(mOrder.getCarDetail())) {
            mTvDetail.setVisibility(View.GONE);
        } else {
            mTvDetail.setVisibility(View.VISIBLE);
            mTvDetail.setText(mOrder.getCarType() + " " + mOrder.getCarDetail());
        }

        // Service types "1" and "2" show the flight number and "3" and "4" the train number; both
        // read getFlightNo here, and initData later replaces the text with the number from the
        // flight or train object.
        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
            mTvFlightNo.setVisibility(View.VISIBLE);
            mTvFlightNo.setText(mOrder.getFlightNo());
        }

        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
            mTvTrainNo.setVisibility(View.VISIBLE);
            mTvTrainNo.setText(mOrder.getFlightNo());
        }

        // Chinese locales get a label before the order number; others show the bare number.
        if (SystemUtil.isZh(mContext)) {
            mTvNumber.setText("订单号：" + mOrder.getOrderNum());
        } else {
            mTvNumber.setText(mOrder.getOrderNum());

        }


        // onHO and onCA both post 103. onDS sets trip code "5" and queries the driver. onCS
        // requests the start-to-end route, sets "6" and posts 102. onDA sets "3" and posts 101.
        // View changes go through the handler, so they happen on the main thread.
        mApp.setMessageListener(new BaseApplication.MessageListener() {
            @Override
            public void onHO() {
                Message msg = handler.obtainMessage();
                msg.what = 103;
                handler.sendMessage(msg);
            }


            @Override
            public void onCA() {
                Message msg = handler.obtainMessage();
                msg.what = 103;
                handler.sendMessage(msg);
            }

            @Override
            public void onDS() {
                // The code is set before the query, so getDriverPosition's state checks pick the
                // car-to-start driving route.
                mOrder.setTripStateCode("5");
                getDriverPosition();

            }

            @Override
            public void onCS() {
                if (jRouteSearch != null) {
                    jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                }
                mOrder.setTripStateCode("6");
                Message msg = handler.obtainMessage();
                msg.what = 102;
                handler.sendMessage(msg);
            }

            @Override
            public void onDA() {
                Message msg = handler.obtainMessage();
                msg.what = 101;
                // Setting "3" before the message makes later position updates use the stopped-car
                // icon and search walking routes.
                mOrder.setTripStateCode("3");
                handler.sendMessage(msg);
            }

            @Override
            public void onMessageCount(String count) {

            }


        });


        // An order that arrives already in state "6" never shows the cancel button or the ETA.
        if ("6".equals(mOrder.getTripStateCode())) {
            mTvCancel.setVisibility(View.GONE);
            mLayEta.setVisibility(View.GONE);
        }

        // When the countdown ends, the text is set to zeros explicitly.
        textCount = new TextViewCountCarTimerUtil(mTvCount);
        textCount.setOnCompleteListener(new TextViewCountCarTimerUtil.OnCompleteListener() {
            @Override
            public void onFinish() {
                mTvCount.setText("00:00");
            }
        });

    }

    /**
     * Tries a market URI restricted to the store app's package in a new task. If starting it
     * throws, it falls back to a web URL that starts only when some installed activity resolves
     * it. An empty package name returns without doing anything.
     */
    public static void launchAppDetail(Context context, String appPackageName) {
        try {
            if (TextUtils.isEmpty(appPackageName))
                return;
            //方案一
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");//启动应用市场
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {//没有安装应用市场
            //方案二
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            if (intent.resolveActivity(context.getPackageManager()) != null) {//可以接收
                context.startActivity(intent);
            }
        }
    }


    private void cancel(String orderId) {
        // Sends the cancellation. On code 1 the server's data text is shown and OK closes the
        // screen; other codes, JSON errors and network errors only print.
        HttpASPNETRequest.getInstence().cancelTripNew(orderId, mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        String message = json.getString("data");
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setMessage(message)
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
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


    /*
 * 将LatLonPoint转化为LatLng
 */
    public static LatLng convertToLatLng(LatLonPoint point) {
        // Copies latitude then longitude, the order LatLng's constructor takes.
        return new LatLng(point.getLatitude(), point.getLongitude());

    }


    private void initData() {
        // Fetches the full order and copies it into mOrder. Each getString or getInt throws
        // JSONException if its key is missing, which skips every later step and only dismisses the
        // dialog. Code 9 logs out, any other non-1 code shows the server message as a toast.
        HttpASPNETRequest.getInstence().orderDetail(mOrder.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {


            @Override
            public void onSuccess(String result) {
                System.out.print(result);

                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        // These overwrite the Intent's values, including the service type and trip
                        // state code that later checks read.
                        mOrder.setOrderNum(data.getString("order_number"));
                        mOrder.setCarType(data.getString("vehicle"));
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
                        isPay = data.getInt("pay_state");

                        // origin, destination, passenger, train and flight are JSON strings nested
                        // inside data, so each is parsed separately with Gson.
                        Location origin = new Gson().fromJson(data.getString("origin"), Location.class);
                        mOrder.setStart(origin.getAddress());
                        // Coordinates are kept as strings on the order and parsed back to doubles
                        // when mBeginPoint and mEndPoint are built.
                        mOrder.setStartLat("" + origin.getPosition().getLatitude());
                        mOrder.setStartLng("" + origin.getPosition().getLongitude());

                        Location destination = new Gson().fromJson(data.getString("destination"), Location.class);
                        mOrder.setEnd(destination.getAddress());
                        mOrder.setEndLat("" + destination.getPosition().getLatitude());
                        mOrder.setEndLng("" + destination.getPosition().getLongitude());

                        Passenger passenger = new Gson().fromJson(data.getString("passenger"), Passenger.class);
                        mOrder.setPassengerName(passenger.getName());
                        mOrder.setPhoneNumber(passenger.getPhone());

                        Train train = new Gson().fromJson(data.getString("train"), Train.class);
                        Flight flight = new Gson().fromJson(data.getString("flight"), Flight.class);

                        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
                            mTvFlightNo.setText(flight.getNumber());
                        }

                        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
                            mTvTrainNo.setText(train.getNumber());
                        }

                        // Uses the state text from the Intent, not the trip_state just stored.
                        mTvOrderState.setText(getString(R.string.book_state) + ": " + mOrderState);

                        if (SystemUtil.isZh(mContext)) {
                            // Builds distance + km label / minutes + minutes label / currency
                            // symbol + price; the Chinese version adds a word before the minutes.
                            mTvMin.setText((mOrder.getDistance()) + getString(R.string.km) + "/预计" + mOrder.getAllTime() + getString(R.string.minutes) + "/" + getString(R.string.meijin_fuhao) + mOrder.getPrice());
                        } else {
                            mTvMin.setText((mOrder.getDistance()) + getString(R.string.km) + "/" + mOrder.getAllTime() + getString(R.string.minutes) + "/" + getString(R.string.meijin_fuhao) + mOrder.getPrice());

                        }


                        mTvPhone.setText(mOrder.getPassengerName() + "/" + mOrder.getPhoneNumber());

                        mBeginPoint = new LatLonPoint(Double.parseDouble(mOrder.getStartLat()), Double.parseDouble(mOrder.getStartLng()));
                        mEndPoint = new LatLonPoint(Double.parseDouble(mOrder.getEndLat()), Double.parseDouble(mOrder.getEndLng()));


                        // Service type "7" gets only a start marker and camera move, and the
                        // dialog is dismissed here. Other types wait for onDriverPath, which
                        // dismisses it when the route arrives.
                        if ("7".equals(mOrder.getServerType())) {
                            dismissProgressDialog();
                            LatLng start = new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
                            mAMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.route_start)));
                            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(start));
                        } else {
                            jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                        }


                    } else if (json.getInt("code") == 9) {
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
                // Failures hide the loading dialog and show a generic toast.
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
                System.out.print(ex.toString());
            }


        });

    }

    /**
     * 电话
     *
     * @param view
     */
    public void onCall(View view) {

    }

    /**
     * 展开和折叠旅行详情
     *
     * @param view
     */
    public void onMore(View view) {
        // Expanding makes the layout visible before the in animation; collapsing plays the out
        // animation first.
        TextView tvMore = (TextView) view;
        if (isShow) {
            tvMore.setText(getString(R.string.hide));
            mLayDetail.setVisibility(View.VISIBLE);
            mLayDetailParent.startAnimation(inAnimation);
            isShow = false;

        } else {
            tvMore.setText(getString(R.string.show_more));
            mLayDetailParent.startAnimation(outAnimation);
            // Hiding waits 800 ms so the out animation can play before the layout disappears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayDetail.setVisibility(View.GONE);
                }
            }, 800);
            isShow = true;

        }
    }


    private void getDriverPosition() {
        // First position query after the route or a driver event. On code 1 it marks a position as
        // known, stores the car point, draws a car marker rotated by the reported direction and
        // starts the polling thread. Any other code stops polling.
        HttpASPNETRequest.getInstence().QueryDriverPositon(mContext, mOrder.getOrderNum(), new ServerCallback<String>() {


            @Override
            public void onSuccess(String result) {
                System.out.print(result);


                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        isFirst = false;
                        JSONObject data = json.getJSONObject("data");
                        double direction = data.getDouble("direction");
                        double lng = data.getDouble("longitude");
                        double lat = data.getDouble("latitude");
                        che = new LatLonPoint(lat, lng);

                        // In state "3" a walking route runs from the user's position to the car.
                        if (("3".equals(mOrder.getTripStateCode())) && jRouteSearch != null) {
                            jRouteSearch.calculateWalkRouteAsyn(mCurrentPosition, che);
                        }

                        LatLng car = new LatLng(che.getLatitude(), che.getLongitude());

                        if (("3").equals(mOrder.getTripStateCode())) {
                            icon = new MarkerOptions().position(car).icon(BitmapDescriptorFactory.fromResource(R.mipmap.che));
                        } else {
                            icon = new MarkerOptions().position(car).icon(BitmapDescriptorFactory.fromResource(R.mipmap.che));
                        }
                        Marker carMarker = mAMap.addMarker(icon);
                        carMarker.setRotateAngle((float) direction);
                        markers.add(carMarker);

                        // In state "5" a driving route from the car to the start point is
                        // searched; onDriverPath turns it into the ETA.
                        if (("5").equals(mOrder.getTripStateCode()) && jRouteSearch != null) {
                            jRouteSearch.calculateDriveRouteAsyn(che, mBeginPoint);
                        }


                        // A position found starts polling again after an earlier refusal, unless the
                        // screen is gone.
                        isRun = isActivityRun;
                        // Each round queries the car and sleeps 5 s, plus 25 s more in state "6",
                        // so queries come every 5 s or every 30 s.
                        thread = new Thread() {
                            @Override
                            public void run() {
                                while (isRun) {
                                    getCurrDriverPosition();
                                    try {
                                        sleep(5000);
                                        if (("6").equals(mOrder.getTripStateCode())) {
                                            sleep(25000);
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        };
                        thread.start();

                    } else {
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


    private void getCurrDriverPosition() {
        // Polling query run from the thread. Earlier markers are hidden rather than removed, and a
        // new marker goes up at the reported point and direction. In state "3" it uses the
        // stopped-car icon, otherwise the moving one, and any code other than 1 ends the loop.
        HttpASPNETRequest.getInstence().QueryDriverPositon(mContext, mOrder.getOrderNum(), new ServerCallback<String>() {


            @Override
            public void onSuccess(String result) {
                System.out.print(result);


                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        isFirst = false;

                        for (int i = 0; i < markers.size(); i++) {
                            markers.get(i).setVisible(false);
                        }

                        JSONObject data = json.getJSONObject("data");
                        double direction = data.getDouble("direction");
                        double lng = data.getDouble("longitude");
                        double lat = data.getDouble("latitude");
                        che = new LatLonPoint(lat, lng);
                        LatLng car = new LatLng(che.getLatitude(), che.getLongitude());
                        Marker carMarker = null;
                        if ("3".equals(mOrder.getTripStateCode())) {
                            carMarker = mAMap.addMarker(new MarkerOptions().position(car).icon(BitmapDescriptorFactory.fromResource(R.mipmap.che_stop)));
                        } else {
                            carMarker = mAMap.addMarker(new MarkerOptions().position(car).icon(BitmapDescriptorFactory.fromResource(R.mipmap.che)));

                        }
                        carMarker.setRotateAngle((float) direction);
                        markers.add(carMarker);

                    } else {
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

    @Override
    public void onWalkPath(WalkPath path) {

    }

    @Override
    public void onDriverPath(DrivePath path) {
        // Every driving-route result ends the loading state, whichever search produced it.
        dismissProgressDialog();
        if ("5".equals(mOrder.getTripStateCode())) {
            if (!isFirst) {
                // The duration is divided by 60 with truncation, so 754 becomes 12 and reads "ETA:
                // 12" followed by the minutes label.
                int time = (int) (path.getDuration() / 60L);
                mTvEta.setText("ETA: " + time + " " + getString(R.string.minutes));
                mLayEta.setVisibility(View.VISIBLE);
            }
        }

        // Routes requested by getDriverPosition arrive with isFirst already false, so they do not
        // start another query and thread.
        if (1 == isPay) {
            if (isFirst) {
                getDriverPosition();
            }
        }


    }

    private void initMap(Bundle savedInstanceState) {
        // The map view must receive the saved state before getMap is called.
        mMapView.onCreate(savedInstanceState);
        // The null check keeps the one-time map settings from being applied again; the location
        // style below is set on every call.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setMapLanguage("en");
            mUiSettings = mAMap.getUiSettings();

            mUiSettings.setZoomControlsEnabled(false);//隐藏+-
            mUiSettings.setLogoPosition(-50);//将logo不显示

            // Starts at zoom level 17 with the default locate button hidden and the location dot
            // on.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            mAMap.setMyLocationEnabled(true);
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The style locates once rather than following the user.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mAMap.setMyLocationStyle(myLocationStyle);

        mAMap.setMyLocationEnabled(true);
    }

    /**
     * Created lazily in startLocation and released in stopLocation.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    public void whatsapp(View view) {
        // Opens the contact insert-or-edit screen with a preset name and work phone. Each setType
        // replaces the one before, so only the last type is sent.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");

        String name = "SampleRide";
        String phone = "+8600000000000";

        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);

        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        startActivity(intent);

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only successful fixes update mCurrentPosition; failed or null results keep the previous
        // value.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                System.out.print(aMapLocation.toString());
                // Rounds each coordinate to six decimal places before storing it, e.g. 31.2304165
                // becomes 31.230417. Latitude and longitude are below 1000, so no grouping comma
                // appears, and the point is a dot in every locale, so the string parses back.
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.000000", DecimalFormatSymbols.getInstance(Locale.US));
                double lat = Double.parseDouble(decimalFormat.format(aMapLocation.getLatitude()));
                double lng = Double.parseDouble(decimalFormat.format(aMapLocation.getLongitude()));

                mCurrentPosition = new LatLonPoint(lat, lng);

            }

        }
    }

    private void startLocation() {
        // The client is built once with high accuracy, network before GPS, addresses, no active
        // Wi-Fi scan and a 2000 ms interval; later calls only restart it.
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                mlocationClient.setLocationListener(this);
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setGpsFirst(false);
                mLocationOption.setNeedAddress(true);
                mLocationOption.setWifiActiveScan(false);
                mLocationOption.setInterval(2000);
                mlocationClient.setLocationOption(mLocationOption);
            } catch (Exception e) {
                // Setup failures are rethrown unchecked, so they abort onCreate.
                throw new RuntimeException(e);
            }
        }
        mlocationClient.startLocation();
    }

    private void stopLocation() {
        // Stops and destroys the client, then nulls it so the next startLocation builds a new one.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume and pause calls forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isActivityRun and isRun stops the handler from acting and ends the polling loop
        // after its current sleep. Since all steps share one try, an exception in an earlier step
        // skips the later ones.
        try {
            mMapView.onDestroy();
            mMapView = null;
            isActivityRun = false;
            isRun = false;
            mApp.setIsRunOrderDetailAct(0);
            stopLocation();
            IntentUtils.removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_order_detail));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        // The back arrow just closes the screen.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        // Binds every view field; the layout must contain each id, since the fields are used
        // without null checks.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mMapView = (MapView) findViewById(R.id.map_view);
        mTvCarType = (TextView) findViewById(R.id.tv_car_type);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvServerType = (TextView) findViewById(R.id.tv_server_type);
        mTvStart = (TextView) findViewById(R.id.tv_start_address);
        mTvEnd = (TextView) findViewById(R.id.tv_end_address);
        mTvDetail = (TextView) findViewById(R.id.tv_details);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvPlate = (TextView) findViewById(R.id.tv_plate);
        mTvFlightNo = (TextView) findViewById(R.id.tv_flight_no);
        mTvTrainNo = (TextView) findViewById(R.id.tv_train_no);
        mTvOrderState = (TextView) findViewById(R.id.tv_order_type);
        mTvKm = (TextView) findViewById(R.id.tv_km);
        mTvNumber = (TextView) findViewById(R.id.tv_trip_num);
        mTvEta = (TextView) findViewById(R.id.tv_eta);
        mTvMin = (TextView) findViewById(R.id.tv_min);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvCount = (TextView) findViewById(R.id.tv_count);


        mLayDetail = (LinearLayout) findViewById(R.id.ll_details);
        mLayDetailParent = (LinearLayout) findViewById(R.id.ll_details_parent);
        mLayServiceDialog = (LinearLayout) findViewById(R.id.ll_service_dialog);
        mLayCar = (LinearLayout) findViewById(R.id.ll_car);
        mLayEta = (LinearLayout) findViewById(R.id.ll_eta);


    }

}
