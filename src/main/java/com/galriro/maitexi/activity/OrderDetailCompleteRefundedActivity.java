/*
 * Shows the details of one order over an AMap map, starting from the OrderBean passed in the
 * intent and then refreshing it from the server. onCreate fills the views at once from the
 * intent's bean, then initData fetches the order detail. On success initData updates the bean and
 * some views, then either marks the start point (server type "7") or starts an asynchronous
 * drive-route search whose result arrives in onDriverPath. The title text comes from a list of
 * order-state messages cached as JSON in SharedPreferences, matched by trip state code and
 * language. Buttons expand the panels and open a RongIM chat whose target depends on the pay
 * state.
 */
package com.galriro.maitexi.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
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
import com.galriro.maitexi.view.TitleBar;

import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the JRouteSearch callback so route results reach onDriverPath; it is registered only
 * for orders whose server type is not "7".
 */
public class OrderDetailCompleteRefundedActivity extends BaseActivity implements JRouteSearch.OnSuccessDriveRouteSearched {
    private TitleBar titleBar;
    private MapView mMapView;
    private LinearLayout mLayDetail, mLayCar, mLayDetailParent, mLayAddressDetailParent;

    private TextView mTvDate, mTvPlate, mTvPrice, mTvKmMin, mTvCarDetail, mTvServerType, mTvStart, mTvEnd, mTvFlightNo,
            mTvTrainNo, mTvOrderState, mTvNumber;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private AMap mAMap;
    private OrderBean mOrder;
    private Animation inAnimation, outAnimation;
    /**
     * Starts false, so the first onMore tap takes the collapse branch; when true the detail panel
     * is currently hidden.
     */
    private boolean isShow = false;
    /**
     * Tracks whether the address detail panel is visible; it starts hidden.
     */
    private boolean isShowDetail = false;
    /**
     * Set only in initData's success path, from the coordinates the server returns.
     */
    private LatLonPoint mBeginPoint;
    private LatLonPoint mEndPoint;
    private boolean isFirst = true;
    private boolean isFirstLocation = true;
    private JRouteSearch jRouteSearch;
    /**
     * Entries pairing order status codes and a language with a title message; null when the
     * preference is absent, because Gson returns null for empty input.
     */
    private List<OrderStateModel> mData;
    /**
     * Label passed by the caller; after a successful load it replaces the server's trip_state text
     * in the state view.
     */
    private String mOrderState;
    /**
     * Comes from "pay_state" and stays 0 until the detail loads, so onCall before then opens the
     * admin chat.
     */
    private int isPay;

    /**
     * Chat target from "ry_adminid"; null until initData succeeds.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete_refunded_detail);
        IntentUtils.addActivity(this);
        inAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_up);
        outAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.popup_window_anim_down);
        // Holds a JSON array of OrderStateModel; the "" default makes mData null, which
        // getTitleText tolerates.
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        String state = preferences.getString("MCT_CONFIG_ORDER_STATE", "");
        // Dismissed by the type "7" branch of initData, onDriverPath, or a failed initData.
        showProgressDialog(getString(R.string.loading));
        Gson gson = new Gson();
        mData = gson.fromJson(state, new TypeToken<List<OrderStateModel>>() {
        }.getType());

        // The caller must supply a serializable OrderBean under "order"; mOrder is dereferenced
        // below without a null check.
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        mOrderState = getIntent().getStringExtra("orderState");
        // initViews must come first because initTitleBar and initMap use titleBar and mMapView;
        // initTitleBar also needs mData and mOrder already set.
        initViews();
        initTitleBar();
        initMap(savedInstanceState);
        // The route searcher exists only for non-"7" types, and initData's callback relies on that
        // when it calls jRouteSearch for those types.
        if (!"7".equals(mOrder.getServerType())) {
            jRouteSearch = new JRouteSearch(this, mAMap);
            jRouteSearch.setOnSuccessDriveRouteSearched(this);
        }
        // The request is asynchronous, so the lines below show the intent's values first. The
        // callback later updates mOrder but refreshes only the flight or train number, the
        // distance/time row and the state label.
        initData();
        mTvServerType.setText(mOrder.getServerTypeText());
        mTvDate.setText(mOrder.getDate());
        mTvStart.setText(mOrder.getStart());
        // With no end address the text reads half-day label + days + days label; for example, days
        // "2" gives the half-day label, then "2", then the days string.
        String end = "";
        if (TextUtil.isEmpty(mOrder.getEnd())) {
            end = getString(R.string.home_menu_half) + mOrder.getDays() + getString(R.string.days);
        } else {
            end = mOrder.getEnd();
        }
        mTvEnd.setText(end);
        mTvOrderState.setText(getString(R.string.book_state) + ": " + mOrder.getOrderStateText());
        mTvPrice.setText(mOrder.getPrice());

        // The car row is hidden only when plate, brand and color are all empty; otherwise it shows
        // "carType·brand-color".
        if (TextUtil.isEmpty(mOrder.getPlate()) && TextUtil.isEmpty(mOrder.getBrand()) && TextUtil.isEmpty(mOrder.getColor())) {
            mLayCar.setVisibility(View.GONE);
        } else {
            mLayCar.setVisibility(View.VISIBLE);
            mTvPlate.setText(mOrder.getPlate());
            mTvCarDetail.setText(mOrder.getCarType() + "·" + mOrder.getBrand() + "-" + mOrder.getColor());
        }

        // Flight rows appear only for types "1" and "2", train rows only for "3" and "4"; other
        // types keep the layout's default visibility.
        if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
            mTvFlightNo.setVisibility(View.VISIBLE);
            mTvFlightNo.setText(mOrder.getFlightNo());
        }

        if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
            mTvTrainNo.setVisibility(View.VISIBLE);
            mTvTrainNo.setText(mOrder.getFlightNo());
        }

        // In a Chinese locale the order number gets a Chinese label prefix.
        if (SystemUtil.isZh(mContext)) {
            mTvNumber.setText("订单号：" + mOrder.getOrderNum());
        } else {
            mTvNumber.setText(mOrder.getOrderNum());
        }
    }

    /**
     * Requests the order by number with the member id and cid. Code 1 refreshes the order, code 9
     * logs out, and any other code shows the server message.
     */
    private void initData() {
        HttpASPNETRequest.getInstence().orderDetail(mOrder.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext,
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("code")==1) {
                                JSONObject data = object.getJSONObject("data");
                                // Each getString or getInt throws JSONException when its key is
                                // missing; that skips the rest of the update and only closes the
                                // dialog in the catch.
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

                                Gson gson = new Gson();
                                // origin, destination, passenger, train and flight are JSON
                                // strings nested inside data and are parsed separately with Gson.
                                Location origin = gson.fromJson(data.getString("origin"), Location.class);
                                mOrder.setStart(origin.getAddress());
                                // Coordinates are kept as strings by appending "", then parsed
                                // back into doubles when mBeginPoint and mEndPoint are built.
                                mOrder.setStartLat(origin.getPosition().getLatitude() + "");
                                mOrder.setStartLng(origin.getPosition().getLongitude() + "");

                                Location destination = gson.fromJson(data.getString("destination"), Location.class);
                                mOrder.setEnd(destination.getAddress());
                                mOrder.setEndLat(destination.getPosition().getLatitude() + "");
                                mOrder.setEndLng(destination.getPosition().getLongitude() + "");

                                Passenger passenger = gson.fromJson(data.getString("passenger"), Passenger.class);
                                mOrder.setPassengerName(passenger.getName());
                                mOrder.setPhoneNumber(passenger.getPhone());

                                Train train = gson.fromJson(data.getString("train"), Train.class);
                                Flight flight = gson.fromJson(data.getString("flight"), Flight.class);

                                if ("1".equals(mOrder.getServerType()) || "2".equals(mOrder.getServerType())) {
                                    mTvFlightNo.setText(flight.getNumber());
                                }

                                if ("3".equals(mOrder.getServerType()) || "4".equals(mOrder.getServerType())) {
                                    mTvTrainNo.setText(train.getNumber());
                                }

                                // For example, kilo "12.5" and minute "30" give "12.5" + km label
                                // + "/" + "30" + minutes label.
                                mTvKmMin.setText(mOrder.getDistance() + getString(R.string.km) + "/" + mOrder.getAllTime() + getString(R.string.minutes));

                                mTvOrderState.setText(mOrderState);

                                mBeginPoint = new LatLonPoint(Double.parseDouble(mOrder.getStartLat()), Double.parseDouble(mOrder.getStartLng()));
                                mEndPoint = new LatLonPoint(Double.parseDouble(mOrder.getEndLat()), Double.parseDouble(mOrder.getEndLng()));
                                // Type "7" gets only a start marker with the camera centred on it,
                                // and the dialog closes here. Other types search a drive route,
                                // and the dialog closes in onDriverPath.
                                if ("7".equals(mOrder.getServerType())) {
                                    dismissProgressDialog();
                                    LatLng begin = new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
                                    MarkerOptions startMarker = new MarkerOptions().position(begin).icon(BitmapDescriptorFactory.fromResource(R.mipmap.route_start));//起点marker
                                    mAMap.addMarker(startMarker);
                                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(begin));//换个新的位置
                                } else {
                                    jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                                }
                            }else if (object.getInt("code")==9){
                                // Code 9 sends the user through IntentUtils.logout with the
                                // argument "1".
                                IntentUtils.logout(mApp,mContext,1+"");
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
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure closes the dialog and shows a generic failure toast;
                        // the views keep the intent's values.
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));
                        System.out.print(ex.toString());
                    }
                });
    }

    /**
     * When isShow is true the panel is hidden, so this branch shows it with the up animation and
     * relabels the button "hide".
     */
    public void onMore(View view) {
        TextView textView = (TextView) view;
        if (isShow) {
            textView.setText(getString(R.string.hide));
            mLayDetail.setVisibility(View.VISIBLE);
            mLayDetailParent.startAnimation(inAnimation);
            isShow = false;
        } else {
            textView.setText(getString(R.string.show_more));
            mLayDetailParent.startAnimation(outAnimation);
            // The panel is set GONE 800 ms later, so the down animation can play before the panel
            // leaves the layout.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mLayDetail.setVisibility(View.GONE);
                }
            };
            handler.postDelayed(runnable, 800);
            isShow = true;
        }
    }

    /**
     * A plain visibility toggle with no animation; the button label switches between the detail
     * text and "hide".
     */
    public void onDetail(View view) {
        TextView textView = (TextView) view;
        if (isShowDetail) {
            mLayAddressDetailParent.setVisibility(View.GONE);
            textView.setText(getString(R.string.order_detail_button));
            isShowDetail = false;
        } else {
            mLayAddressDetailParent.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.hide));
            isShowDetail = true;
        }
    }


    /**
     * mMapView.onCreate must receive the saved state before getMap is used. The null check applies
     * the UI configuration and the fixed zoom of 17 only once.
     */
    private void initMap(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setMapLanguage(AMap.ENGLISH); // 设置语言
            mUiSettings = mAMap.getUiSettings();//实例化UiSettings类对象
            mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
            mUiSettings.setLogoPosition(-50);
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));//设置地图固定缩放级别
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        }
        // The location style is set on every call, outside the null check.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
    }

    /**
     * Before payment (pay state 0) the chat goes to the admin id from preferences, defaulting to
     * "Customer_Service1"; otherwise it goes to the id from the server. Each id serves as both
     * chat target and title.
     */
    public void onCall(View v) {
        if (isPay == 0) {
            SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
            String adminId = preferences.getString("KEY_RONG_ADMIN_ID", "Customer_Service1");
            RongIM.getInstance().startPrivateChat(mContext, adminId, adminId);
        } else {
            RongIM.getInstance().startPrivateChat(mContext, userId, userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive each lifecycle event from its host activity.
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
        // The map is destroyed and the activity is removed from the IntentUtils registry it joined
        // in onCreate.
        mMapView.onDestroy();
        mMapView = null;
        IntentUtils.removeActivity(this);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mMapView = (MapView) findViewById(R.id.map_view);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvPlate = (TextView) findViewById(R.id.tv_plate);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvKmMin = (TextView) findViewById(R.id.tv_km_min);
        mTvCarDetail = (TextView) findViewById(R.id.tv_car_detail);
        mTvServerType = (TextView) findViewById(R.id.tv_server_type);
        mTvStart = (TextView) findViewById(R.id.tv_start_address);
        mTvEnd = (TextView) findViewById(R.id.tv_end_address);
        mTvFlightNo = (TextView) findViewById(R.id.tv_flight_no);
        mTvTrainNo = (TextView) findViewById(R.id.tv_train_no);
        mTvOrderState = (TextView) findViewById(R.id.tv_order_type);
        mTvNumber = (TextView) findViewById(R.id.tv_trip_num);
        mLayDetail = (LinearLayout) findViewById(R.id.ll_details);
        mLayCar = (LinearLayout) findViewById(R.id.ll_car);
        mLayDetailParent = (LinearLayout) findViewById(R.id.ll_details_parent);
        mLayAddressDetailParent = (LinearLayout) findViewById(R.id.ll_address_detail);
    }

    /**
     * The title uses the trip state code from the intent's bean, because this runs before initData
     * returns; the title is not refreshed after the server load.
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getTitleText(mOrder.getTripStateCode()));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDriverPath(DrivePath path) {
        // Closes the loading dialog opened in onCreate once a drive route is found.
        dismissProgressDialog();
        long s = path.getDuration() / 60;
    }

    /**
     * Maps a stored "TW" to "zh_tw" and "zh" to "zh_cn", and returns any other value unchanged,
     * defaulting to "en". These codes are compared with OrderStateModel languages.
     */
    private String getDefaultLanguage(Context context) {
        String currentLanguage = "en";
        SharedPreferences preferences = context.getSharedPreferences("LanguageSetting", MODE_PRIVATE);
        if (null != preferences) {
            currentLanguage = preferences.getString("language", "en");
            if ("TW".equals(currentLanguage)) {
                currentLanguage = "zh_tw";
            } else if ("zh".equals(currentLanguage)) {
                currentLanguage = "zh_cn";
            }
        }
        return currentLanguage;
    }

    /**
     * Returns the message of the first entry whose status list contains the state and whose
     * language matches, or else the default title. For example, state "5" with language preference
     * "zh" gives "zh_cn", which matches an entry {["4","5"], "zh_cn"}.
     */
    private String getTitleText(String state) {
        String message = getString(R.string.activity_order_detail);
        if (null != mData && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                List<String> orderStatus = mData.get(i).getOrderStatus();
                String language = getDefaultLanguage(mContext);
                if (orderStatus.contains(state) && language.equals(mData.get(i).getLanguage())) {
                    return mData.get(i).getMessage();
                }
            }
        }
        return message;
    }
}
