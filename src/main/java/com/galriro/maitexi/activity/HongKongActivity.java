/*
 * Shows a fixed list of six airport transfer fares and turns a tapped row into a saved order.
 * requestData builds the rows in memory into mData, which the adapter shares, and the list shows
 * them under a header that cannot be selected. The adapter calls the callback field for a row
 * view, and that view gets a click listener. For type_2 the listener sends users without a member
 * cid to LoginActivity. Otherwise it calls orderSave, which posts the order and, on a code 1 reply
 * with data_type 0, opens ConfirmOrderHKActivity with an OrderBean built from the reply.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.HongKongOrderAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.OrderView;
import com.galriro.maitexi.http.Flight;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.Location;
import com.galriro.maitexi.http.Passenger;
import com.galriro.maitexi.http.Position;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.http.Train;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;
import com.galriro.maitexi.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HongKongActivity extends BaseActivity implements XListView.IXListViewListener {

    private TitleBar titleBar;
    private View mLlParent;
    private Thread mThread;
    private XListView mXListView;
    private List<OrderView> mData;
    private HongKongOrderAdapter mAdapter;
    private int mCurrentPage = 1;
    private int mTotalPage = 1000;
    private static int PAGE_COUNT = 10;
    private int MAX_PAGE_SIZE = 10;

    private boolean mIsRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hong_kong);
        IntentUtils.addActivity(this);
        initViews();
        initTitleBar();
        // The header is added before the adapter is set, so every list position is offset by the
        // header count; the item click handler has to undo that offset.
        View header = getLayoutInflater().inflate(R.layout.listview_header, null);
        mXListView.addHeaderView(header, null, false);
        mData = new ArrayList<OrderView>();
        // The adapter holds the same mData list that requestData fills later, so rows are added to
        // this list in place and the list is never replaced, followed by notifyDataSetChanged.
        mAdapter = new HongKongOrderAdapter(mContext, mData, callback);
        mXListView.setAdapter(mAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts header rows too, so with one header a tap on position 1 maps to
                // mData index 0.
                OrderView orderView = mData.get(position - mXListView.getHeaderViewsCount());
            }
        });
        // Must run after mAdapter is created and set, because requestData ends by calling
        // notifyDataSetChanged on it.
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mUser is read again on every resume, so after a return from LoginActivity the row
        // callback sees the newly stored member cid.
        mUser = ((BaseApplication) getApplication()).getUserView();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mLlParent = findViewById(R.id.ll_parent);
        mXListView = (XListView) findViewById(R.id.lv_route);
        mXListView.setXListViewListener(this);
    }

    @Override
    protected void onPause() {
        mIsRun = false;
        super.onPause();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle("Confirm the service");
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a progress dialog, then sends the row's origin and destination Locations, its total
     * fee and price, the passenger, flight and train, and fixed values: "5", the current time as
     * "yyyy-MM-dd HH:mm", zero amounts and "usd". Both onSuccess and onError close the dialog.
     */
    private void orderSave(OrderView orderView, Flight flight, Train train, Passenger passenger) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().saveOrder(
                mUser.getMemberId(),
                mUser.getMemberCid(),
                "5",
                DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"),
                0.00,
                0,
                "1",
                orderView.getOrigin(),
                orderView.getDestination(),
                passenger, "1", flight, train, orderView.getTotalFee(), orderView.getPrice(),
                "usd", mContext, 0.00,
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        // The dialog is closed before parsing, so a reply that throws
                        // JSONException below still leaves the screen usable.
                        dismissProgressDialog();
                        OrderBean orderbean = new OrderBean();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code 1 with data_type 0 opens the confirm screen; code 1 with
                            // any other data_type does nothing further.
                            if (jsonObject.getInt("code") == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.getInt("data_type") == 0) {
                                    orderbean.setCarType(data.getString("vehicle"));
                                    orderbean.setDate(data.getString("start_time"));
                                    orderbean.setFlightStartDate(data.getString("start_time"));
                                    orderbean.setServerTypeText(data.getString("use_type"));
                                    orderbean.setServerType("5");
                                    orderbean.setDays(data.getString("days"));
                                    orderbean.setFlightNo("0000");
                                    // Start and end text come from the tapped row, not from the
                                    // reply, while times, vehicle and fees come from the server.
                                    orderbean.setStart(orderView.getStart());
                                    orderbean.setEnd(orderView.getEnd());
                                    // The bean's price takes total_currency_fee and its total fee
                                    // takes total_fee, unlike the row's own price and totalFee
                                    // strings.
                                    orderbean.setPrice(data.getString("total_currency_fee"));
                                    orderbean.setTotalFee(data.getString("total_fee"));
                                    orderbean.setOrderNum(data.getString("order_number"));
                                    Intent intent = new Intent(mContext, ConfirmOrderHKActivity.class);
                                    intent.putExtra("order", orderbean);
                                    startActivity(intent);
                                }
                            } else {
                                dismissProgressDialog();
                                // Code 9 logs the user out through IntentUtils; any other non-1
                                // code shows the server's message text.
                                if (jsonObject.getInt("code") == 9) {
                                    IntentUtils.logout(mApp, mContext, "1");
                                } else {
                                    showToast(jsonObject.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing key is only printed, with no toast
                            // shown to the user.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        dismissProgressDialog();
                        // Reached on request failure; the user gets the generic failure toast.
                        showToast(getString(R.string.toast_fail));
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets paging to the first page and turns off pull-to-load; the rows built by
        // requestData stay as they are.
        mCurrentPage = 1;
        mXListView.setPullLoadEnable(false);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Builds six rows, one DayTime and one Midnight row for each of three destinations, all
     * sharing one origin Location. Location names are URI-encoded, while setStart and setEnd keep
     * the plain text for display.
     */
    private void requestData() {
        Location originHongKongPublic = new Location("Beijing", Uri.encode("Hong Kong International Airport", "UTF-8"), new Position(113.922992, 22.303701));//Hong Kong International Airport
        Location destinationIsland = new Location("Beijing", Uri.encode("Hong Kong Island Hotels", "UTF-8"), new Position(113.914921, 22.251453));//Island
        Location destinationKowloon = new Location("Beijing", Uri.encode("Kowloon Hotels", "UTF-8"), new Position(114.177129, 22.293057));//Kowloon
        // The newline in this name is percent-encoded by Uri.encode, while the plain end text
        // keeps the line break so it wraps in the row.
        Location destinationDisneyland = new Location("Beijing", Uri.encode("HK Disneyland Hotel/Disney's Hollywood\nHotel/Disney Explorers Lodge", "UTF-8"), new Position(114.048950, 22.305431));//Disneyland Area
        OrderView orderView = new OrderView();
        orderView.setDate("DayTime:7:00-23:59 hrs");
        orderView.setStart("Hong Kong International Airport");
        orderView.setOrigin(originHongKongPublic);
        orderView.setEnd("Hong Kong Island Hotels");
        orderView.setDestination(destinationIsland);
        orderView.setPrice("200");
        // Each row's total fee is 7.06 times its price: 200 gives 1412, 220 gives 1553.2 and 180
        // gives 1270.8.
        orderView.setTotalFee("1412");
        mData.add(orderView);
        OrderView orderView1 = new OrderView();
        orderView1.setDate("Midnight:00:00-06:00 hrs");
        orderView1.setStart("Hong Kong International Airport");
        orderView1.setOrigin(originHongKongPublic);
        orderView1.setEnd("Hong Kong Island Hotels");
        orderView1.setDestination(destinationIsland);
        orderView1.setPrice("220");
        orderView1.setTotalFee("1553.2");
        mData.add(orderView1);
        OrderView orderView2 = new OrderView();
        orderView2.setDate("DayTime:7:00-23:59 hrs");
        orderView2.setStart("Hong Kong International Airport");
        orderView2.setOrigin(originHongKongPublic);
        orderView2.setEnd("Kowloon Hotels");
        orderView2.setDestination(destinationKowloon);
        orderView2.setPrice("180");
        orderView2.setTotalFee("1270.8");
        mData.add(orderView2);
        OrderView orderView3 = new OrderView();
        orderView3.setDate("Midnight:00:00-06:00 hrs");
        orderView3.setStart("Hong Kong International Airport");
        orderView3.setOrigin(originHongKongPublic);
        orderView3.setEnd("Kowloon Hotels");
        orderView3.setDestination(destinationKowloon);
        orderView3.setPrice("200");
        orderView3.setTotalFee("1412");
        mData.add(orderView3);
        OrderView orderView4 = new OrderView();
        orderView4.setDate("DayTime:7:00-23:59 hrs");
        orderView4.setStart("Hong Kong International Airport");
        orderView4.setOrigin(originHongKongPublic);
        orderView4.setEnd("HK Disneyland Hotel/Disney's Hollywood\nHotel/Disney Explorers Lodge");
        orderView4.setDestination(destinationDisneyland);
        orderView4.setPrice("180");
        orderView4.setTotalFee("1270.8");
        mData.add(orderView4);
        OrderView orderView5 = new OrderView();
        orderView5.setDate("Midnight:00:00-06:00 hrs");
        orderView5.setStart("Hong Kong International Airport");
        orderView5.setOrigin(originHongKongPublic);
        orderView5.setEnd("HK Disneyland Hotel/Disney's Hollywood\nHotel/Disney Explorers Lodge");
        orderView5.setDestination(destinationDisneyland);
        orderView5.setPrice("200");
        orderView5.setTotalFee("1412");
        mData.add(orderView5);
        // One refresh after all six rows are added.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter passes the row view, a Type and the row's OrderView as params[0]. Each call sets
     * a new listener on that view, so a recycled view's old listener is replaced, and type is
     * fixed when the view is bound. Only type_2 does anything on click.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, Object object, Type type, Object... params) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderView orderView = (OrderView) params[0];
                    if (type == Type.type_2) {
                        // An empty member cid counts as logged out; after login, onResume reloads
                        // mUser and the next tap takes the order path.
                        if (TextUtil.isEmpty(mUser.getMemberCid())) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                        } else {
                            Flight flight = new Flight("0000", "", "");
                            Train train = new Train("0000", "", "");
                            // The phone is the area code and the number joined with no separator.
                            Passenger passenger = new Passenger(mUser.getName(), mUser.getAreaCode() + mUser.getMobileNoarea(), mUser.getEmail());
                            orderSave(orderView, flight, train, passenger);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsRun = false;
        // Pairs with addActivity in onCreate so IntentUtils stops tracking this screen.
        IntentUtils.removeActivity(this);
    }

}
