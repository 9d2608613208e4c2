/*
 * Shows the detail screen for an order passed in the intent, then refreshes it from the server and
 * draws its places on an AMap map. onCreate binds the views, sets up the map and a route searcher,
 * fills the labels from the intent's OrderBean and starts initData. The server reply overwrites
 * fields on that same OrderBean and then either drops a start marker or asks JRouteSearch for a
 * driving route, whose callback onDriverPath closes the loading dialog. onMore toggles an animated
 * details panel, and onCall opens a RongIM private chat whose target depends on the pay state from
 * the reply.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.google.gson.Gson;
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
import com.galriro.maitexi.view.TitleBar;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives driving route results through OnSuccessDriveRouteSearched; the searcher is registered
 * with this activity only for orders whose intent server type is not "7".
 */
public class OrderDetailUnPayActivity extends BaseActivity
        implements JRouteSearch.OnSuccessDriveRouteSearched {

    private TitleBar titleBar;

    private AMap mAMap;
    private MapView mMapView;
    private JRouteSearch jRouteSearch;
    /**
     * Start and end points are built only after a successful detail reply, from the coordinates
     * the reply stored in mOrder.
     */
    private LatLonPoint mBeginPoint;
    private LatLonPoint mEndPoint;
    private UiSettings mUiSettings;

    private TextView mTvDate;
    private TextView mTvPrice;
    private TextView mTvKmMin;
    private TextView mTvServerType;
    private TextView mTvStart;
    private TextView mTvEnd;
    private TextView mTvOrderState;
    private TextView mTvFlightNo;
    private TextView mTvTrainNo;
    private TextView mTvNumber;

    private OrderBean mOrder;
    /**
     * Label text taken from the intent; after a successful reply it replaces the "book state" text
     * set in onCreate.
     */
    private String mOrderState;
    /**
     * Chat target read from "ry_adminid" in the reply; it stays null until a reply with code 1
     * arrives.
     */
    private String userId;
    /**
     * Read from "pay_state"; it is 0 until a reply is parsed, so onCall uses the customer service
     * id before then.
     */
    private int isPay;

    /**
     * Starts false, so the first onMore tap hides the panel and the next one shows it again.
     */
    private boolean isShow = false;
    private boolean isFirst = true;
    private boolean isFirstLocation = true;

    private LinearLayout mLayDetail;
    private LinearLayout mLayDetailParent;
    private Animation inAnimation;
    private Animation outAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_unpay_detail);
        IntentUtils.addActivity(this);

        inAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_up);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_down);

        // Dismissed by the "7" branch of the detail response, by onDriverPath once a route comes
        // back, or when the detail request fails.
        showProgressDialog(getString(R.string.loading));

        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        mOrderState = getIntent().getStringExtra("orderState");

        // Views must be bound before initTitleBar and initMap use titleBar and mMapView, and
        // initMap must run before JRouteSearch so that mAMap is not null.
        initViews();
        initTitleBar();
        initMap(savedInstanceState);
        if (!"7".equals(mOrder.getServerType())) {
            jRouteSearch = new JRouteSearch(this, mAMap);
            jRouteSearch.setOnSuccessDriveRouteSearched(this);
        }

        // The request runs asynchronously, so the labels below first show the intent's values and
        // are partly overwritten when the reply arrives.
        initData();

        mTvServerType.setText(mOrder.getServerTypeText());
        mTvDate.setText(mOrder.getDate());
        mTvStart.setText(mOrder.getStart());
        // With no end address the label is built from the half-day string, the day count and the
        // days string; for example, days "3" gives that string, then "3", then the days label.
        mTvEnd.setText(TextUtil.isEmpty(mOrder.getEnd()) ? getString(R.string.home_menu_half) + mOrder.getDays() + getString(R.string.days) : mOrder.getEnd());
        mTvOrderState.setText(getString(R.string.book_state) + ": " + mOrder.getOrderStateText());
        mTvPrice.setText(mOrder.getPrice());

        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
            mTvFlightNo.setVisibility(View.VISIBLE);
            mTvFlightNo.setText(mOrder.getFlightNo());
        }
        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
            mTvTrainNo.setVisibility(View.VISIBLE);
            // Until the reply supplies a train number, the train row shows the same getFlightNo
            // value the flight row uses.
            mTvTrainNo.setText(mOrder.getFlightNo());
        }
        // Chinese locales get a label prefix before the number; other locales show the bare order
        // number.
        if (SystemUtil.isZh(mContext)) {
            mTvNumber.setText("订单号：" + mOrder.getOrderNum());
        } else {
            mTvNumber.setText(mOrder.getOrderNum());
        }
    }

    /**
     * Fills mOrder from the server and then triggers the map drawing. Nothing is filled unless the
     * reply parses and its code is 1; otherwise the loading dialog is closed.
     */
    private void initData() {
        HttpASPNETRequest.getInstence().orderDetail(mOrder.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String data) {
                System.out.print(data);
                try {
                    JSONObject object = new JSONObject(data);
                    // A code of 1 fills the order. Code 9 logs the user out without closing the
                    // dialog, and any other code closes it and shows the server's message.
                    if (object.getInt("code") == 1) {
                        JSONObject obj = object.getJSONObject("data");
                        // getString and getInt throw JSONException when a key is missing, so a
                        // reply without any one field leaves mOrder only partly updated and ends
                        // in the catch branch.
                        mOrder.setOrderNum(obj.getString("order_number"));
                        mOrder.setCarType(obj.getString("vehicle"));
                        userId = obj.getString("ry_adminid");
                        mOrder.setServerTypeText(obj.getString("use_type"));
                        mOrder.setServerType(obj.getString("use_type_code"));
                        mOrder.setDate(obj.getString("start_time"));
                        mOrder.setCarDetail(obj.getString("car_details"));
                        mOrder.setDistance(obj.getString("kilo"));
                        mOrder.setAllTime(obj.getString("minute"));
                        mOrder.setTotalFee(obj.getString("total_fee"));
                        mOrder.setPrice(obj.getString("total_currency_fee"));
                        mOrder.setTripStateCode(obj.getString("trip_code"));
                        mOrder.setOrderStateText(obj.getString("trip_state"));
                        isPay = obj.getInt("pay_state");

                        Gson gson = new Gson();
                        // Each nested object arrives as a JSON string, so it is read as a string
                        // and parsed again with Gson.
                        Location origin = gson.fromJson(obj.getString("origin"), Location.class);
                        mOrder.setStart(origin.getAddress());
                        // Coordinates are kept in the bean as strings and parsed back into doubles
                        // below.
                        mOrder.setStartLat(origin.getPosition().getLatitude() + "");
                        mOrder.setStartLng(origin.getPosition().getLongitude() + "");

                        Location destination = gson.fromJson(obj.getString("destination"), Location.class);
                        mOrder.setEnd(destination.getAddress());
                        mOrder.setEndLat(destination.getPosition().getLatitude() + "");
                        mOrder.setEndLng(destination.getPosition().getLongitude() + "");

                        Passenger passenger = gson.fromJson(obj.getString("passenger"), Passenger.class);
                        mOrder.setPassengerName(passenger.getName());
                        mOrder.setPhoneNumber(passenger.getPhone());

                        Train train = gson.fromJson(obj.getString("train"), Train.class);
                        Flight flight = gson.fromJson(obj.getString("flight"), Flight.class);
                        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
                            mTvFlightNo.setText(flight.getNumber());
                        }
                        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
                            mTvTrainNo.setText(train.getNumber());
                        }

                        // For example, kilo "12.5" and minute "30" give "12.5", the km string,
                        // "/", "30", then the minutes string.
                        mTvKmMin.setText(mOrder.getDistance() + getString(R.string.km) + "/" + mOrder.getAllTime() + getString(R.string.minutes));
                        mTvOrderState.setText(mOrderState);

                        mBeginPoint = new LatLonPoint(Double.parseDouble(mOrder.getStartLat()), Double.parseDouble(mOrder.getStartLng()));
                        mEndPoint = new LatLonPoint(Double.parseDouble(mOrder.getEndLat()), Double.parseDouble(mOrder.getEndLng()));

                        // Server type "7" is decided here from the reply's code and not the
                        // intent's. It gets only a start marker and a camera move; other types go
                        // through the route search, which closes the dialog in onDriverPath.
                        if ("7".equals(mOrder.getServerType())) {
                            dismissProgressDialog();
                            LatLng latLng = new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
                            mAMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.route_start)));
                            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                        } else {
                            jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                        }
                    } else if (object.getInt("code") == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        dismissProgressDialog();
                        showToast(object.getString("message"));
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnUI) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
                System.out.print(ex.toString());
            }
        });
    }

    @Override
    public void onDriverPath(DrivePath drivePath) {
        dismissProgressDialog();
        long second = drivePath.getDuration();
        long min = second / 60;
    }


    /**
     * Click handler wired from the layout; the view is cast to TextView because its label is
     * swapped between hide and show more.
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
            // The 800 ms delay lets the slide-out animation play before the panel is set to GONE,
            // because hiding it at once would cut the animation off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayDetail.setVisibility(View.GONE);
                }
            }, 800);
            isShow = true;
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        // Map setup runs only once, while mAMap is still unset. The location style below is
        // applied on every call.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setMapLanguage("en");

            mUiSettings = mAMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(true);  //显示缩放按钮

            mUiSettings.setLogoPosition(-50);//设置高德地图在界面上的显示位置
            // Zoom level 17 is applied before any marker or route, so the later camera move for
            // server type "7" only recentres the map and keeps this zoom.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));//视图缩放级别

            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            mAMap.setMyLocationEnabled(true);
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);

        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    /**
     * Before payment it chats with an id from the "setting" preferences, with "Customer_Service1"
     * as the fallback. After payment it chats with the id from the reply, which is null if the
     * detail request has not succeeded yet.
     */
    public void onCall(View view) {
        if (isPay == 0) {
            String id = getSharedPreferences("setting", MODE_PRIVATE).getString("KEY_RONG_ADMIN_ID", "Customer_Service1");
            RongIM.getInstance().startPrivateChat(mContext, id, id);
        } else {
            RongIM.getInstance().startPrivateChat(mContext, userId, userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AMap MapView needs each activity lifecycle call passed on to it so that its
        // rendering pauses, resumes and is released in step with the screen.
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
        // The map is destroyed before the reference is cleared, and the activity is removed from
        // the same IntentUtils list it joined in onCreate.
        mMapView.onDestroy();
        mMapView = null;
        IntentUtils.removeActivity(this);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mMapView = (MapView) findViewById(R.id.map_view);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvKmMin = (TextView) findViewById(R.id.tv_km_min);
        mTvServerType = (TextView) findViewById(R.id.tv_server_type);
        mTvStart = (TextView) findViewById(R.id.tv_start_address);
        mTvEnd = (TextView) findViewById(R.id.tv_end_address);
        mTvFlightNo = (TextView) findViewById(R.id.tv_flight_no);
        mTvTrainNo = (TextView) findViewById(R.id.tv_train_no);
        mTvOrderState = (TextView) findViewById(R.id.tv_order_type);
        mTvNumber = (TextView) findViewById(R.id.tv_trip_num);
        mLayDetail = (LinearLayout) findViewById(R.id.ll_details);
        mLayDetailParent = (LinearLayout) findViewById(R.id.ll_details_parent);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);//是否沉浸
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));//设置标题栏背景
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_order_detail));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        // The back image only finishes this activity; no result is returned to the caller.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
