/*
 * Shows the signed-in user's completed orders in a pull-to-refresh list that loads page by page,
 * and lets a row be opened, reviewed or deleted. onRefresh and onLoadMore set currentPage and then
 * call requestData. Its response handler parses each row into an OrderBean, merges the rows into
 * mData, which the adapter renders, and recomputes mTotalPage from the returned total. Becoming
 * visible clears the list and refreshes it, and a confirmed delete also ends in a refresh.
 * Response code 1 means success, code 9 logs the user out, and any other code shows the server's
 * message.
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
import com.galriro.maitexi.activity.OrderDetailCompleteRefundedActivity;
import com.galriro.maitexi.activity.ReviewActivity;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.adapter.OrderCompleteAdapter;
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

public class CompleteFragment extends ViewPagerFragment implements XListView.IXListViewListener {

    private XListView mXListView;
    private List<OrderBean> mData;
    private OrderCompleteAdapter mAdapter;
    /**
     * Caps onLoadMore. The large starting value lets load-more go ahead until the first successful
     * response replaces it with the real page count.
     */
    private int mTotalPage = 1000; // 总页数
    private View mLlParent;
    /**
     * The adapter is given this object. Each call attaches a click listener to the given view, and
     * that listener acts on the row's order according to type.
     */
    private OnClickListener callback = new OnClickListener() {

        @Override
        public void callback(final View view, final Object id, final Type type, final Object... params) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    @SuppressWarnings("unused")
                    int pId = (Integer) id;
                    // params[0] must be an OrderBean, or the cast fails when the row's view is
                    // clicked.
                    final OrderBean bean = (OrderBean) params[0];
                    if (type == OnClickListener.Type.type_1) {
                        // Deletion waits for confirmation. The confirm label sits on the negative
                        // button slot, and the neutral cancel button only closes the dialog.
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.btn_delete))
                                .setMessage(getString(R.string.toast_delete_message))
                                .setIcon(android.R.drawable.ic_delete)
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        delOrder(bean.getOrderNum());
                                    }
                                })
                                .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();
					} else if (type == OnClickListener.Type.type_2) {
						Intent intent = new Intent(mContext, ReviewActivity.class);
						intent.putExtra("order", bean);
						startActivity(intent);
					}
				}
			});
		}
	};
    private int currentPage = 1; // 当前页
    private String mNowTime;
    /**
     * Rows asked for per page. It is also the divisor that turns the server's total into
     * mTotalPage.
     */
    private int MAX_PAGE_SIZE = 10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, list and adapter are built once. Later calls return the same rootView, so
        // mData and mAdapter outlive view recreation and stay linked.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_complete, null);
            initViews(rootView);
            mData = new ArrayList<OrderBean>();
            mAdapter = new OrderCompleteAdapter(mContext, mData, callback);
            mXListView.setAdapter(mAdapter);
        }
        return rootView;
    }

	private void initViews(View rootView) {
		mLlParent = rootView.findViewById(R.id.ll_parent);
		mXListView = (XListView) rootView.findViewById(R.id.lv_route);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header
				OrderBean item = mData.get(position - 1);

				Intent intent = new Intent(mContext, OrderDetailCompleteRefundedActivity.class);
				// The detail screen gets the completed-state label along with the order.
				intent.putExtra("orderState", getString(R.string.order_state_complete));
				intent.putExtra("order", item);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 before requestData(true) makes the response replace mData instead of
		// appending to it. Load-more is turned back on in case onLoadMore switched it off at the
		// last page.
		currentPage = 1;
        requestData(true);
        mXListView.setPullLoadEnable(true);
    }

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		if (isVisible) {
            // Clearing first keeps old rows from showing while the new request runs, which
            // starts from page 1 as a refresh does.
            mData.clear();
            mAdapter.notifyDataSetChanged();
            onRefresh();
		}
	}

    private void requestData(boolean refresh) {
        // With an empty member cid, nothing is sent and no progress dialog appears.
        if (!TextUtil.isEmpty(mUser.getMemberCid())) {
            mBaseActivity.showProgressDialog(getString(R.string.loading));
            // Asks for page currentPage with MAX_PAGE_SIZE rows and the fixed argument "9". The
            // callback captures refresh, so it knows whether to replace or append.
            HttpASPNETRequest.getInstence().orderList(mUser.getMemberId(), mUser.getMemberCid(), mContext, currentPage, MAX_PAGE_SIZE,"9", new ServerCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mBaseActivity.dismissProgressDialog();
                    List<OrderBean> data = new ArrayList<OrderBean>();
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == 1) {
                            JSONObject contentJson = json.getJSONObject("data");
                            int count = contentJson.getInt("total");
                            // Rounds the total up to whole pages. A total of 23 gives 23 % 10 = 3,
                            // so 2 + 1 = 3 pages; a total of 20 gives 2; a total of 0 gives 0, so
                            // the next onLoadMore stops at once.
                            mTotalPage = count % MAX_PAGE_SIZE == 0 ? count / MAX_PAGE_SIZE : count / MAX_PAGE_SIZE + 1;
                            JSONArray contentArr = contentJson.getJSONArray("rows");
                            for (int i = 0; i < contentArr.length(); i++) {
                                OrderBean d = new OrderBean();
                                // Each getString throws JSONException on a missing key, which
                                // jumps to the catch and leaves mData and the views unchanged for
                                // the whole page.
                                JSONObject o = (JSONObject) contentArr.get(i);

                                d.setCarType(o.getString("vehicle"));
                                // start_time fills both the date and the flight start date.
                                d.setDate(o.getString("start_time"));
                                d.setFlightStartDate(o.getString("start_time"));
                                d.setServerTypeText(o.getString("use_type")); // 服务类型
                                d.setServerType(o.getString("use_type_code")); // 服务类型
                                d.setStart(o.getString("origin_address_en"));
                                d.setEnd(o.getString("destination_address_en"));
                                d.setPrice(o.getString("total_fee_currency"));
                                d.setTotalFee(o.getString("total_fee_rmb"));
                                d.setOrderNum(o.getString("order_number")); // 订单号
                                d.setCarDetail(o.getString("car_details"));
                                d.setPlate(o.getString("vehicle_number"));
                                d.setColor(o.getString("vehicle_colour"));
                                d.setBrand(o.getString("vehicle_brand"));
                                // The state label comes from a resource, not from the response.
                                d.setOrderStateText(getString(R.string.order_state_complete));

                                data.add(d);
                            }

                            // An empty first page clears the whole list, so the empty view
                            // appears; an empty later page keeps the rows already loaded.
                            if (data.size() > 0) {
                                if (refresh) {
                                    mData.clear();
                                }
                                mData.addAll(data);
                                mAdapter.notifyDataSetChanged();
                            } else if (refresh) {
                                mData.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            // The footer shows once the rows in mData, counted across all loaded
                            // pages, reach PAGE_COUNT.
                            if (mData.size() >= PAGE_COUNT) {
                                mXListView.setFooterView(true);
                            } else {
                                mXListView.setFooterView(false);
                            }
                            if (mData != null && mData.size() >= 1) {
                                // mLlParent is hidden while rows exist and shown when the list is
                                // empty.
                                mLlParent.setVisibility(View.GONE);
                            } else {
                                mLlParent.setVisibility(View.VISIBLE);
                            }
                        } else if (json.getInt("code") == 9) {
                            IntentUtils.logout(mApp, mContext, "1");
                        } else {
                            showToast(json.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A parse failure only prints the trace. The progress dialog was already
                        // dismissed, so the screen is not left blocked.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mBaseActivity.dismissProgressDialog();
                    showToast(getString(R.string.toast_fail));
                    // A failed load-more is asked for again by the next one.
                    if (!refresh) {
                        currentPage--;
                    }
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Paging ends when currentPage reaches mTotalPage. With 3 pages and currentPage at 3, the
        // hint shows and pull-to-load stays off until the next refresh.
        if (currentPage >= mTotalPage) {
            showToast(getString(R.string.xlistview_footer_hint_no_data));
            mXListView.setPullLoadEnable(false);
        } else {
            // The page moves forward before the request, and onError steps it back if the load
            // fails.
            currentPage++;
            requestData(false);
            mXListView.setPullLoadEnable(true);
        }
    }

    protected void delOrder(String ordernumber) {
        // No progress dialog is shown while deleting.
        HttpASPNETRequest.getInstence().Userdelete(mUser.getMemberId(), ordernumber, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println(result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                    	// Reloads from page 1, as a refresh, so the list is replaced, not appended to.
                    	onRefresh();
                        // On success, the response's data field is used as the toast text.
                        showToast(json.getString("data"));
                    } else if (json.getInt("code") == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed delete only prints the error; the list is not reloaded.
                System.out.println(ex.toString());
            }
        });
    }

}
