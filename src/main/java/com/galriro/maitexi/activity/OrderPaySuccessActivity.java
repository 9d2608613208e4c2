/*
 * Shows the waiting screen for a placed order. It reads cached order-state and alert-message lists
 * from the "setting" preferences, fetches the order's details from the server, and then either
 * pins the start point on the map (server type "7") or asks JRouteSearch for a driving route; the
 * route's arrival in onDriverPath closes the loading dialog. A one-second Runnable on the shared
 * Handler counts elapsed seconds into two labels until onDestroy removes it. Screen text comes
 * from getMessage, which picks an entry by key and by the language from getDefaultLanguage, and
 * restarts the screen when no messages are loaded. The user can cancel the order through a confirm
 * dialog, and application-level listeners can close the screen or, on onHO, open a chat with the
 * user id taken from the order details.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.AlertMsgModel;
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
import com.galriro.maitexi.view.TitleBar;

import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drive-route callback so that JRouteSearch can hand the computed path back to this
 * screen.
 */
public class OrderPaySuccessActivity extends BaseActivity implements JRouteSearch.OnSuccessDriveRouteSearched {
    private SharedPreferences.Editor mEditor;
    private TitleBar titleBar;
    private OrderBean mOrder;
    private List<OrderStateModel> mData;
    /**
     * Alert-message entries parsed in onCreate from cached JSON; getMessage treats null or empty
     * as "not loaded yet".
     */
    private List<AlertMsgModel> mMsgList;
    private String mOrderState;
    private AMap mAMap;
    private UiSettings mUiSettings;
    private MapView mMapView;
    private JRouteSearch jRouteSearch;
    /**
     * Both points are set only after a successful detail response, from coordinates that were
     * stored as strings on mOrder.
     */
    private LatLonPoint mBeginPoint;
    private LatLonPoint mEndPoint;
    private TextView tvCount, tvCount1, tvCancel, tvPassTime, tvWaitNowAlert, tvWaitReserveAlert, tvWaitReserveDetailAlert;
    private TextView tvWaitReserveDetailBtn;
    private RelativeLayout mLayDetailParent, mLayDetailReserveParent;
    /**
     * Filled from the "ry_adminid" field of the detail response and used by onHO as the chat
     * target.
     */
    private String userId;

    /**
     * Created with the default constructor while the activity is constructed, so the counter
     * Runnable runs on the main thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Seconds elapsed since the counter started; the first tick, one second after onCreate, shows
     * "1s".
     */
    private int recLen = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen++;
            tvCount.setText(recLen + "s");
            tvCount1.setText(recLen + "s");
            // Re-posting itself each tick keeps the counter running until onDestroy calls
            // removeCallbacks.
            handler.postDelayed(this, 1000);
        }
    };
    private int isPay;

    /**
     * Must run before initTitleBar, the click listeners and the label texts in onCreate, since all
     * of them use these fields.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        mMapView = findViewById(R.id.map_view);
        tvCount = findViewById(R.id.time_count);
        tvCount1 = findViewById(R.id.time_count1);
        tvPassTime = findViewById(R.id.t5);
        tvWaitNowAlert = findViewById(R.id.t1);
        tvCancel = findViewById(R.id.tv_cancel);
        tvWaitReserveAlert = findViewById(R.id.t3);
        tvWaitReserveDetailAlert = findViewById(R.id.t2);
        tvWaitReserveDetailBtn = findViewById(R.id.tv_jump);
        mLayDetailParent = findViewById(R.id.rl_details_parent);
        mLayDetailReserveParent = findViewById(R.id.rl_details_parent_reserve);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success_detail);
        IntentUtils.addActivity(this);
        IntentUtils.addPaySuccessActivity(this);
        // Both config lists are cached as JSON strings; Gson returns null for an empty string,
        // which leaves mMsgList null and sends getMessage down its reload path.
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        mEditor = sharedPreferences.edit();
        String orderState = sharedPreferences.getString("MCT_CONFIG_ORDER_STATE", "");
        String alertMsg = sharedPreferences.getString("MCT_CONFIG_ALERT_MESSAGE", "");
        // The dialog stays up until the detail request fails or returns a non-success code, the
        // type-7 marker is drawn, or the route arrives in onDriverPath.
        showProgressDialog(getString(R.string.loading));
        Gson gson = new Gson();
        mData = gson.fromJson(orderState, new TypeToken<List<OrderStateModel>>() {
        }.getType());
        mMsgList = gson.fromJson(alertMsg, new TypeToken<List<AlertMsgModel>>() {
        }.getType());
        // The caller's order supplies the order number and the initial server type; initData later
        // overwrites most of its fields with server values.
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        initViews();
        initTitleBar();
        // initMap must come before the JRouteSearch constructor, which is given mAMap.
        initMap(savedInstanceState);
        // Route search is set up only for non-"7" types, matching the branch in initData that uses
        // it.
        if (!"7".equals(mOrder.getServerType())) {
            jRouteSearch = new JRouteSearch(this, mAMap);
            jRouteSearch.setOnSuccessDriveRouteSearched(this);
        }
        // Called after jRouteSearch is assigned, because the success callback starts the route
        // search through it.
        initData();
        handler.postDelayed(runnable, 1000);
        // Lets the application close this screen from elsewhere; the listener is cleared again in
        // onDestroy.
        mApp.setFinishActListener(new BaseApplication.FinishActivityListener() {
            @Override
            public void onFinishActivity() {
                finish();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative button carries the confirm text and sends the cancel request; the
                // neutral button only dismisses the dialog.
                new AlertDialog.Builder(mContext).setMessage(getMessage("wait_cancelMsg"))
                        .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                        .setNegativeButton(getMessage("wait_cancelConfirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel(mOrder.getOrderNum());
                            }
                        })
                        .setNeutralButton(getMessage("wait_notCanceled"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });

        tvWaitReserveDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderPaySuccessActivity.this, OrderActivity.class);
                startActivity(intent);
            }
        });

        // With no messages loaded, the first getMessage call restarts the screen, so these labels
        // may be empty on that pass.
        tvPassTime.setText(getMessage("wait_passTime"));
        tvWaitNowAlert.setText(getMessage("wait_nowAlert"));
        tvWaitReserveDetailBtn.setText(getMessage("wait_reserveBtn"));
        tvWaitReserveAlert.setText(getMessage("wait_reserveAlert"));
        tvWaitReserveDetailAlert.setText(getMessage("wait_reserveDetail"));
        tvCancel.setText(getMessage("wait_nowBtn"));

        // Only onHO acts; the other callbacks are left empty.
        mApp.setMessageListener(new BaseApplication.MessageListener() {
            @Override
            public void onMessageCount(String count) {

            }

            @Override
            public void onDA() {

            }

            @Override
            public void onCA() {

            }

            @Override
            public void onCS() {

            }

            @Override
            public void onDS() {

            }

            @Override
            public void onHO() {
                // Opens a private chat using userId as both the target id and the title, then
                // closes this screen.
                RongIM.getInstance().startPrivateChat(mContext, userId, userId);
                finish();
            }
        });
    }

    /**
     * Sends the cancel request with the member's id and cid. On code 1 it shows the server's
     * "data" text and closes the screen once the user taps OK; other codes only print the
     * response, so the screen stays open.
     */
    private void cancel(String orderNum) {
        HttpASPNETRequest.getInstence().cancelTripNew(orderNum, mUser.getMemberId(), mUser.getMemberCid(), mContext,
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("code") == 1) {
                                String dataStr = object.getString("data");
                                new AlertDialog.Builder(mContext).setMessage(dataStr).setNegativeButton(R.string.dialog_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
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
     * Loads the order's details and copies them onto mOrder. Code 1 fills the order and draws the
     * map, code 9 logs the user out, and any other code shows the server's message; every path
     * except the route search closes the loading dialog here.
     */
    private void initData() {
        HttpASPNETRequest.getInstence().orderDetail(mOrder.getOrderNum(), mUser.getMemberId(),
                mUser.getMemberCid(), mContext, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("code") == 1) {
                                JSONObject dataObj = object.getJSONObject("data");
                                // Server values replace the intent's copy of the order, including
                                // the server type that the branches below read.
                                mOrder.setOrderNum(dataObj.getString("order_number"));
                                mOrder.setCarType(dataObj.getString("vehicle"));
                                userId = dataObj.getString("ry_adminid");
                                mOrder.setServerTypeText(dataObj.getString("use_type"));
                                mOrder.setServerType(dataObj.getString("use_type_code"));
                                mOrder.setDate(dataObj.getString("start_time"));
                                mOrder.setCarDetail(dataObj.getString("car_details"));
                                mOrder.setDistance(dataObj.getString("kilo"));
                                mOrder.setAllTime(dataObj.getString("minute"));
                                mOrder.setTotalFee(dataObj.getString("total_fee"));
                                mOrder.setPrice(dataObj.getString("total_currency_fee"));
                                mOrder.setTripStateCode(dataObj.getString("trip_code"));
                                mOrder.setOrderStateText(dataObj.getString("trip_state"));
                                isPay = dataObj.getInt("pay_state");

                                Gson gson = new Gson();
                                // "origin" and "destination" are nested JSON strings, each decoded
                                // with Gson into a Location carrying an address and a position.
                                Location location = gson.fromJson(dataObj.getString("origin"), Location.class);
                                mOrder.setStart(location.getAddress());
                                // Coordinates are kept as strings on the order, e.g. 22.3 becomes
                                // "22.3", and are parsed back to doubles when the LatLonPoints are
                                // built.
                                mOrder.setStartLat(location.getPosition().getLatitude() + "");
                                mOrder.setStartLng(location.getPosition().getLongitude() + "");

                                location = gson.fromJson(dataObj.getString("destination"), Location.class);
                                mOrder.setEnd(location.getAddress());
                                mOrder.setEndLat(location.getPosition().getLatitude() + "");
                                mOrder.setEndLng(location.getPosition().getLongitude() + "");

                                Passenger passenger = gson.fromJson(dataObj.getString("passenger"), Passenger.class);
                                mOrder.setPassengerName(passenger.getName());
                                mOrder.setPhoneNumber(passenger.getPhone());

                                Train trainModel = gson.fromJson(dataObj.getString("train"), Train.class);
                                Flight flightModel = gson.fromJson(dataObj.getString("flight"), Flight.class);
                                if (TextUtils.equals(mOrder.getServerType(), "1")) {

                                } else if (TextUtils.equals(mOrder.getServerType(), "2")) {

                                } else if (TextUtils.equals(mOrder.getServerType(), "3")) {

                                } else if (TextUtils.equals(mOrder.getServerType(), "4")) {

                                }

                                mBeginPoint = new LatLonPoint(Double.parseDouble(mOrder.getStartLat()), Double.parseDouble(mOrder.getStartLng()));
                                mEndPoint = new LatLonPoint(Double.parseDouble(mOrder.getEndLat()), Double.parseDouble(mOrder.getEndLng()));

                                // Type "7" gets only a start marker with the camera centred on it,
                                // so the dialog must be closed here; no route search runs.
                                if ("7".equals(mOrder.getServerType())) {
                                    dismissProgressDialog();
                                    LatLng latLng = new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
                                    mAMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.route_start)));
                                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                                } else {
                                    // The loading dialog is closed later in onDriverPath when the
                                    // route arrives.
                                    jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
                                }
                                // Type "5" shows rl_details_parent; every other type, "7"
                                // included, shows the reserve panel.
                                if ("5".equals(mOrder.getServerType())) {
                                    mLayDetailParent.setVisibility(View.VISIBLE);
                                    mLayDetailReserveParent.setVisibility(View.GONE);
                                } else if ("7".equals(mOrder.getServerType())) {
                                    mLayDetailParent.setVisibility(View.GONE);
                                    mLayDetailReserveParent.setVisibility(View.VISIBLE);
                                } else {
                                    mLayDetailParent.setVisibility(View.GONE);
                                    mLayDetailReserveParent.setVisibility(View.VISIBLE);
                                }
                            } else if (object.getInt("code") == 9) {
                                // Code 9 closes the dialog and logs the user out via IntentUtils
                                // with the argument "1".
                                dismissProgressDialog();
                                IntentUtils.logout(mApp, mContext, "1");
                            } else {
                                dismissProgressDialog();
                                showToast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field in the response lands here, after which
                            // only the dialog is closed.
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissProgressDialog();
                        System.out.print(ex.toString());
                    }

                });
    }

    /**
     * MapView.onCreate has to receive the saved state before getMap is called. The null check
     * applies the map and UI settings only when mAMap has not been set yet.
     */
    private void initMap(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setMapLanguage("en");
            mUiSettings = mAMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setLogoPosition(-50);
            // Starts at zoom level 17 before any marker or route moves the camera.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            mAMap.setMyLocationEnabled(true);
        }

        // The location style is applied on every call, outside the null check, and location
        // display is enabled again after it.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The AMap MapView needs the activity's lifecycle forwarded; onPause and onDestroy below
        // do the same.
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
        // An exception in any step skips the remaining cleanup steps and is only printed.
        try {
            // Removing the Runnable stops the counter from posting further updates to the views
            // after destroy.
            handler.removeCallbacks(runnable);
            mMapView.onDestroy();
            mMapView = null;
            mApp.setFinishActListener(null);
            IntentUtils.removeActivity(this);
            IntentUtils.removePaySuccessActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when the activity started with request code 2222 returns
        // RESULT_OK.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        // The title is the first getMessage call in onCreate, so with no messages loaded it is
        // where the restart is triggered.
        titleBar.setTitle(getMessage("wait_Title"));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onDriverPath(DrivePath path) {
        // Receiving a path ends the loading state that onCreate started for non-"7" orders.
        dismissProgressDialog();
        long allTime = path.getDuration() / 60;

    }

    /**
     * Maps the stored language setting to the language codes used by the config lists: "TW"
     * becomes "zh_tw", "zh" becomes "zh_cn", and any other value, such as "en", passes through
     * unchanged. A missing setting yields "en".
     */
    private String getDefaultLanguage(Context context) {
        String lan = "en";
        SharedPreferences preferences = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        if (preferences != null) {
            lan = preferences.getString("language", "en");
            if ("TW".equals(lan)) {
                lan = "zh_tw";
            } else if ("zh".equals(lan)) {
                lan = "zh_cn";
            }
        }
        return lan;
    }


    private String getTitleText(String orderStatus) {
        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                List<String> list = mData.get(i).getOrderStatus();
                String language = getDefaultLanguage(mContext);
                if (list.contains(orderStatus) && language.equals(mData.get(i).getLanguage())) {
                    return mData.get(i).getMessage();
                }
            }
        }
        return "等待页面";
    }

    /**
     * Scans the messages in order and returns the first one whose stored key is contained in the
     * requested key and whose language matches. For example, a stored key "wait_Title" matches a
     * request for "wait_Title", and a stored key "wait" listed earlier would also match it.
     * Returns "" when nothing matches or when the reload path runs.
     */
    private String getMessage(String key) {
        if (mMsgList != null && mMsgList.size() > 0) {
            for (int i = 0; i < mMsgList.size(); i++) {
                String keyR = mMsgList.get(i).getKey();
                // The language is read from preferences again on each iteration, so the scan
                // always uses the current setting.
                String language = getDefaultLanguage(mContext);
                if (key.contains(keyR) && language.equals(mMsgList.get(i).getLanguage())) {
                    return mMsgList.get(i).getMessage();
                }
            }
        } else if (!isFinishing()) {
            // messages not loaded yet: reload the config and restart this screen, once
            mApp.reloadConfig();
            Intent intent = new Intent(OrderPaySuccessActivity.this, OrderPaySuccessActivity.class);
            intent.putExtra("order", mOrder);
            // NEW_TASK with CLEAR_TASK clears the whole task, so the new instance replaces the
            // entire back stack and not only this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // After finish, isFinishing is true, so later getMessage calls in the same onCreate
            // return "" instead of starting more instances.
            finish();
        }
        return "";
    }

}
