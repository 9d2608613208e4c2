/*
 * Shows a paged, pull-to-refresh list of the member's orders for the status filter
 * "1,2,3,4,5,6,11", fetched ten at a time and parsed into OrderBean rows held in mData, which the
 * adapter displays. Refresh and resume go back to page one and replace the rows, while load-more
 * requests the next page and appends it until the page count from the server is reached. Tapping a
 * row opens its detail screen, and each row's cancel control first asks the server whether
 * cancelling is allowed, then cancels at once or opens a cancel screen depending on the trip code.
 * Right after payment, becoming visible also opens the first order's detail screen.
 */
package com.galriro.maitexi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.CancelTextActivity;
import com.galriro.maitexi.activity.OrderActivity;
import com.galriro.maitexi.activity.OrderDetailActivity;
import com.galriro.maitexi.activity.OrderDetailIngActivity;
import com.galriro.maitexi.adapter.ArrangingAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrangingFragment extends ViewPagerFragment implements
        XListView.IXListViewListener {
    private XListView mXListView;
    private ArrangingAdapter mAdapter;
    /**
     * Backing list shared with the adapter by reference; it is changed in place and then
     * notifyDataSetChanged is called, so it must not be swapped for a new list object.
     */
    private List<OrderBean> mData;

    /**
     * One-based page number sent with each request; onLoadMore raises it before asking, and
     * refresh and resume set it back to 1.
     */
    private int mCurrentPage = 1;
    /**
     * Page count from the last successful response; the initial 1000 lets load-more go ahead
     * before the first response sets the real count.
     */
    private int mTotalPage = 1000;
    /**
     * Page size sent to the server and used to turn the returned total into a page count.
     */
    private int MAX_PAGE_SIZE = 10;
    /**
     * Empty-state view, shown when mData is empty and hidden once at least one order is loaded.
     */
    private View mLlParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view, list and adapter are created only on the first call; later calls return the
        // kept rootView with its existing rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_all, null);
            initViews(rootView);
            mData = new ArrayList<OrderBean>();
            mAdapter = new ArrangingAdapter(mContext, mData, callback);
            mXListView.setAdapter(mAdapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Each return to the fragment reloads page one and turns load-more back on, undoing the
        // switch-off that onLoadMore does at the last page.
        mCurrentPage = 1;
        requestData(true, 0);
        mXListView.setPullLoadEnable(true);
        super.onResume();
    }

    private void initViews(View view) {
        mLlParent = view.findViewById(R.id.ll_parent);
        mXListView = (XListView) view.findViewById(R.id.lv_route);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long rowId) {
                // position 0 is the list header
                final OrderBean bean = mData.get(position - 1);
                Intent intent = new Intent(mContext,
                        OrderDetailIngActivity.class);
                // The whole bean travels as a Serializable extra, with the arranging state text
                // and a from marker of "ing" beside it.
                intent.putExtra("order", bean);
                intent.putExtra("orderState",
                        getString(R.string.order_state_arranging));
                intent.putExtra("from", "ing");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same reset as onResume: page one, replace the rows, allow
        // load-more again.
        mCurrentPage = 1;
        requestData(true, 0);
        mXListView.setPullLoadEnable(true);
    }

    /**
     * 请求
     *
     * @param isRefresh
     */
    private void requestData(final boolean isRefresh, final int type) {
        // Without a member cid no request is made and no progress dialog appears; the list keeps
        // whatever it shows.
        if (TextUtil.isEmpty(mUser.getMemberCid())) {
            return;
        }

        // This progress dialog is dismissed in both onSuccess and onError, so every path that gets
        // past the cid check closes it.
        mBaseActivity.showProgressDialog(getString(R.string.loading));
        // The status filter is sent as one comma-separated string; page and size come from
        // mCurrentPage and MAX_PAGE_SIZE.
        HttpASPNETRequest.getInstence().orderList(mUser.getMemberId(), mUser.getMemberCid(), mContext, mCurrentPage, MAX_PAGE_SIZE, "1,2,3,4,5,6,11",
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mBaseActivity.dismissProgressDialog();
                        List<OrderBean> list = new ArrayList<OrderBean>();
                        OrderBean bean;
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            // Response code 1 means rows are present, 9 ends the session, and any
                            // other code shows the server's message text.
                            if (json.getInt("code") == 1) {
                                JSONObject data = json
                                        .getJSONObject("data");
                                // Ceiling division: a total of 25 with a page size of 10 gives 25
                                // / 10 + 1 = 3 pages, while a total of 30 gives exactly 3.
                                int totle = data.getInt("total");
                                mTotalPage = totle % MAX_PAGE_SIZE == 0 ? totle
                                        / MAX_PAGE_SIZE : totle / MAX_PAGE_SIZE + 1;
                                JSONArray arrJSON = data.getJSONArray("rows");
                                for (int i = 0; i < arrJSON.length(); i++) {
                                    bean = new OrderBean();
                                    JSONObject object = (JSONObject) arrJSON
                                            .get(i);
                                    // getString throws JSONException when a key is missing, which
                                    // ends the whole page: the catch below is reached, so no row
                                    // of this response reaches mData.
                                    bean.setCarType(object.getString("vehicle"));
                                    bean.setDate(object.getString("start_time"));
                                    bean.setFlightStartDate(object.getString("start_time"));
                                    bean.setServerTypeText(object.getString("use_type"));
                                    bean.setServerType(object.getString("use_type_code"));
                                    bean.setStart(object.getString("origin_address_en"));
                                    bean.setEnd(object.getString("destination_address_en"));
                                    bean.setPrice(object.getString("total_fee_currency"));
                                    bean.setTotalFee(object.getString("total_fee_rmb"));
                                    bean.setOrderNum(object.getString("order_number"));
                                    bean.setCarDetail(object.getString("car_details"));
                                    bean.setOrderStateText(object.getString("trip_status"));
                                    bean.setTripStateCode(object.getString("trip_code"));
                                    bean.setPlate(object.getString("vehicle_number"));
                                    bean.setColor(object.getString("vehicle_colour"));
                                    bean.setBrand(object.getString("vehicle_brand"));

                                    list.add(bean);
                                }
                                // list is never null at this point; the size check only tells a
                                // page with rows from an empty one.
                                if (null != list && list.size() > 0) {
                                    // A refresh replaces the current rows, while load-more appends
                                    // the new page after them.
                                    if (isRefresh) {
                                        mData.clear();
                                    }
                                    mData.addAll(list);
                                    mAdapter.notifyDataSetChanged();

                                    // Only the visibility path passes type 1, so the detail screen
                                    // opens automatically only when the tab becomes visible and
                                    // the hosting screen reports a payment just finished.
                                    if (type == 1
                                            && "paysuccess".equals(
                                            OrderActivity.getFrom())) {
                                        // 刚支付过，直接跳转到详情页
                                        final OrderBean paidOrder = mData.get(0);
                                        Intent intent = new Intent(mContext,
                                                OrderDetailActivity.class);
                                        intent.putExtra("order", paidOrder);
                                        intent.putExtra("from", "ing");
                                        startActivity(intent);
                                    }
                                } else {
                                    // An empty response clears mData whether or not this was a
                                    // refresh.
                                    mData.clear();
                                }
                                // PAGE_COUNT comes from the base class; the footer is shown once
                                // the row count reaches it.
                                if (mData.size() >= PAGE_COUNT) {
                                    mXListView.setFooterView(true);
                                } else {
                                    mXListView.setFooterView(false);
                                }
                                if (null != mData && mData.size() >= 1) {
                                    mLlParent.setVisibility(View.GONE);
                                } else {
                                    mLlParent.setVisibility(View.VISIBLE);
                                }
                            } else if (json.getInt("code") == 9) {
                                // The session ends through IntentUtils.logout, and the list itself
                                // is left as it was.
                                IntentUtils.logout(mApp, mContext, "1");
                            } else {
                                showToast(json.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed; the dialog was already dismissed at
                            // the top, and the rows stay as they were before this response.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On a network failure the rows are left unchanged and only a failure
                        // toast is shown.
                        mBaseActivity.dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));

                    }
                });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Becoming visible clears the rows at once so old orders do not show while the new request
        // runs; mCurrentPage is not reset here.
        if (isVisible) {
            mData.clear();
            mAdapter.notifyDataSetChanged();
            requestData(true, 1);
        }
    }

    /**
     * Adapter hook that attaches the cancel click handler to a row's view; id carries the row
     * position and params[0] the row's OrderBean.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, final Object id, OnClickListener.Type type,
                             final Object... params) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = (Integer) id;
                    final OrderBean bean = (OrderBean) params[0];
                    // 先判断是否可以取消

                    HttpASPNETRequest.getInstence().getCancelTripMessage(bean.getOrderNum(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Code 1 returns confirmation text to show with yes and no
                                // buttons, and code 2 returns a message shown with only an OK
                                // button; any other code shows nothing.
                                int code = object.getInt("code");
                                if (code == 1) {
                                    //可以取消
                                    String data = object.getString("data");
                                    new AlertDialog.Builder(mContext).setMessage(data)
                                            .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                                            .setNegativeButton(getString(R.string.cancel_trip_yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Trip code "1" cancels right away through cancel();
                                                    // any other code opens CancelTextActivity with from
                                                    // "2" and the order number.
                                                    if ("1".equals(bean.getTripStateCode())) {
                                                        cancel(bean.getOrderNum());
                                                    } else {
                                                        Intent intent = new Intent(mContext, CancelTextActivity.class);
                                                        intent.putExtra("from", "2");
                                                        intent.putExtra("id", bean.getOrderNum());
                                                        startActivity(intent);
                                                    }
                                                }
                                            })
                                            .setNeutralButton(getString(R.string.cancel_trip_no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                } else if (code == 2) {
                                    //不可以取消
                                    String msg = object.getString("message");
                                    new AlertDialog.Builder(mContext).setMessage(msg)
                                            .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Errors here are only printed to standard output, so the user gets no
                            // feedback.
                            System.out.print(ex.toString());
                        }
                    });
                }
            });
        }
    };

    /**
     * Sends the cancel request; on code 1 it shows the server's data text and reloads the list
     * with a refresh when OK is tapped, without resetting mCurrentPage, while other codes or a
     * parse failure change nothing on screen.
     */
    private void cancel(String id) {

        HttpASPNETRequest.getInstence().cancelTripNew(id, mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        String data = object.getString("data");
                        new AlertDialog.Builder(mContext).setMessage(data)
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestData(true, 0);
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

    @Override
    public void onLoadMore() {
        // Stops at the last known page: with 3 pages and mCurrentPage at 3, this shows the no-data
        // hint and turns load-more off until the next refresh or resume turns it back on.
        if (mCurrentPage >= mTotalPage) {
            showToast(getString(R.string.xlistview_footer_hint_no_data));
            mXListView.setPullLoadEnable(false);
            return;
        }
        // The page number moves before the request is sent and is not moved back if that request
        // fails.
        mCurrentPage++;
        requestData(false, 0);
        mXListView.setPullLoadEnable(true);
    }
}
