/*
 * Lists the user's orders fetched with the fixed argument "3", in the same pull-to-refresh,
 * page-by-page list as the completed orders, and opens a tapped row in the order detail screen.
 * onRefresh and onLoadMore set currentPage and call requestData. requestData parses the orderlist
 * array into OrderBean items in mData and takes mTotalPage straight from the server's pagecount.
 * Row buttons of type_1 only show the car type as a toast, and a status other than 1 passes
 * is_must_relogin to the logout helper.
 */
package com.galriro.maitexi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.OrderDetailActivity;
import com.galriro.maitexi.adapter.DriverArriveAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverArrangingFragment extends ViewPagerFragment implements XListView.IXListViewListener {

	private XListView mXListView;
	private List<OrderBean> mData;
	private DriverArriveAdapter mAdapter;
	/**
	 * Only a starting cap. Until the first response sets pagecount, load-more is not blocked.
	 */
	private int mTotalPage = 1444; // 总页数
	private View mLlParent;
	private OnClickListener callback = new OnClickListener() {

		@Override
		public void callback(final View view, final Object id, final Type type, final Object... params) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					@SuppressWarnings("unused")
					int pId = (Integer) id;
					final OrderBean bean = (OrderBean) params[0];
					if (type == OnClickListener.Type.type_1) {
						showToast(bean.getCarType());
					}
				}
			});
		}
	};
    private int currentPage = 1; // 当前页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Reuses the completed-orders layout, so the same view ids are looked up in initViews.
			rootView = inflater.inflate(R.layout.fragment_order_complete, null);
			initViews(rootView);
			mData = new ArrayList<OrderBean>();
			mAdapter = new DriverArriveAdapter(mContext, mData, callback);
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
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("order", item);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		requestData(true);
		mXListView.setPullLoadEnable(true);
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		if (isVisible) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			// From page 1, as a refresh does.
			onRefresh();
		}
	}

    private void requestData(boolean refresh) {
            if (!TextUtil.isEmpty(mUser.getMemberCid())) {
				mBaseActivity.showProgressDialog(getString(R.string.loading));

				// Only the page number is sent here; no page size is passed.
				HttpRequest.getInstence().orderList(mContext, mUser.getMemberId(),
						mUser.getMemberCid(), "3", currentPage ,new ServerCallback<String>() {
							@Override
							public void onSuccess(String result) {
								mBaseActivity.dismissProgressDialog();
								List<OrderBean> data = new ArrayList<OrderBean>();
								try {
									JSONObject json = new JSONObject(result);
									// pagecount is read before status is checked. It is updated
									// even for an error response, and a missing pagecount throws
									// to the catch before anything else runs.
									mTotalPage = json.getInt("pagecount");
									if (json.getInt("status") == 1) {
										JSONArray contentJson = json.getJSONArray("orderlist");
										for (int i = 0; i < contentJson.length(); i++) {
											OrderBean d = new OrderBean();
											JSONObject o = (JSONObject) contentJson.get(i);
											d.setCarType(o.getString("cartype"));
											d.setDate(o.getString("starttime"));
											// Flight date, flight number and time type come from
											// their own fields, unlike the completed list, which
											// reuses start_time.
											d.setFlightStartDate(o.getString("flight_startdate"));
											d.setTimeType(o.getString("time_type"));
											d.setServerType(o.getString("service_type")); // 服务类型
											d.setServerTypeText(o.getString("service_type_txt")); // 服务类型
											d.setOrderStateText(o.getString("order_state_txt"));
											d.setFlightNo(o.getString("flightno")); // 航班号
											d.setOrderNum(o.getString("ordernumber")); // 订单号
											d.setStart(o.getString("start_location_en"));
											d.setEnd(o.getString("end_location_en"));
											d.setPrice(o.getString("zongjia"));
											d.setuCode(o.getString("ucode"));
			                                d.setColor(o.getString("car_color"));
			                                d.setPlate(o.getString("car_number"));
			                                d.setBrand(o.getString("car_brand"));

											data.add(d);
										}
										// An empty first page clears the whole list, so the
										// empty view appears; an empty later page keeps the rows.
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
										// The footer shows once the rows in mData, counted across
										// all loaded pages, reach PAGE_COUNT.
										if (mData.size() >= PAGE_COUNT) {
											mXListView.setFooterView(true);
										} else {
											mXListView.setFooterView(false);
										}
										if (mData != null && mData.size() >= 1) {
											mLlParent.setVisibility(View.GONE);
										} else {
											mLlParent.setVisibility(View.VISIBLE);
										}
									} else {
										// The value "1" goes straight to logout with no toast. Any
										// other value first shows the server's errors text. Logout
										// receives the value in both cases.
										String mustRelogin = json.getString("is_must_relogin");
										if (!"1".equals(mustRelogin)) {
											showToast(json.getString("errors"));
										}
										IntentUtils.logout(mApp, mContext, mustRelogin);
									}
								} catch (JSONException e) {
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
        // Here mTotalPage is the server's pagecount as given. A pagecount of 2 lets currentPage go
        // from 1 to 2, and the next pull shows the no-data hint.
        if (currentPage >= mTotalPage) {
            showToast(getString(R.string.xlistview_footer_hint_no_data));
            mXListView.setPullLoadEnable(false);
        } else {
            currentPage++;
            requestData(false);
            mXListView.setPullLoadEnable(true);
        }
    }
}
