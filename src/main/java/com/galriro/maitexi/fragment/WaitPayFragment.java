/*
 * Shows a paged, pull-to-refresh list of the signed-in member's orders, each labeled with the
 * wait-pay state string. When the fragment becomes visible it clears the list and calls onRefresh,
 * which resets to page 1 and calls requestData. onLoadMore advances the page first, and the
 * response handler parses rows into OrderBean objects, replaces or extends mData, and notifies
 * mAdapter. mCurrentPage and mTotalPage carry paging state between calls, and mTotalPage changes
 * only on a successful response. A row tap opens OrderDetailUnPayActivity, while the adapter's
 * actions either confirm and delete an order or open ConfirmOrderActivity with it.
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
import com.galriro.maitexi.activity.ConfirmOrderActivity;
import com.galriro.maitexi.activity.OrderDetailUnPayActivity;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.adapter.OrderWaitPayAdapter;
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

/**
 *用车订单模块Fragment
 */
public class WaitPayFragment extends ViewPagerFragment implements XListView.IXListViewListener {

	private XListView mXListView;
	private View mLlParent;
	/**
	 * Backing list shared with mAdapter, which is built on this same instance, so it is cleared
	 * and refilled in place and never reassigned.
	 */
	private List<OrderBean> mData;
	private OrderWaitPayAdapter mAdapter;
	private String mNowTime;

	/**
	 * 1-based number of the last requested page: reset by onRefresh, incremented by onLoadMore
	 * before its request, and stepped back after a failed load-more.
	 */
	private int mCurrentPage = 1;
	/**
	 * Holds this large value until a successful response recomputes it from total, so load-more is
	 * not blocked before then.
	 */
	private int mTotalPage = 10000;

	/**
	 * The adapter passes each row's view here. params[0] must be that row's OrderBean. type_1 asks for
	 * confirmation before deleting, and type_2 opens the confirm page with the order.
	 */
	private OnClickListener callback = new OnClickListener() {

		@Override
		public void callback(final View convertView, final Object position, final Type type, final Object... params) {
			// Each call replaces any listener already on convertView, so a reused row view acts on
			// the bean passed in the latest call.
			convertView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int index = (Integer) position;
					final OrderBean bean = (OrderBean) params[0];

					if (type == Type.type_1) {
						// The button labeled dialog_ok is the negative button and runs delOrder
						// with this order number; the neutral cancel button just closes the
						// dialog.
						new AlertDialog.Builder(mContext)
								.setTitle(getString(R.string.btn_delete))
								.setMessage(getString(R.string.toast_delete_message))
								.setIcon(android.R.drawable.ic_delete)
								.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										delOrder(bean.getOrderNum());
									}
								}).setNeutralButton(
								R.string.dialog_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					} else if (type == Type.type_2) {
						// The bean goes out under the "order" key, the same key the row tap uses
						// for the detail screen.
						Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
						intent.putExtra("order", bean);
						startActivity(intent);
					}
				}
			});

		}
	};
	private int MAX_PAGE_SIZE = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept on the fragment, so a recreated view reuses the same tree, list and
		// adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_wait_pay, null);
			initViews(rootView);
			// Must follow initViews, because it sets the adapter on mXListView, which initViews
			// looks up.
			initVars();
		}
		return rootView;
	}

	private void initViews(View view) {
		mLlParent = view
				.findViewById(R.id.ll_parent);
		mXListView = (XListView) view.findViewById(R.id.lv_route);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read at position - 1, so the first data row is taken to be at list
				// position 1.
				OrderBean orderBean = mData.get(position -1);
				Intent intent = new Intent(mContext, OrderDetailUnPayActivity.class);
				intent.putExtra("orderState",getString(R.string.order_state_wait_pay));
				intent.putExtra("order",orderBean);
				startActivity(intent);
			}
		});
	}

	private void initVars() {

		mData = new ArrayList<>();
		mAdapter = new OrderWaitPayAdapter(mContext, mData, callback);
		mXListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
		mCurrentPage = 1;
		// 请求数据
		requestData(true);
		// Re-enables load-more, which onLoadMore turns off after the last page.
		mXListView.setPullLoadEnable(true);
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		// On each change to visible, the list is emptied and redrawn before onRefresh, so old rows
		// are not shown while page 1 loads; becoming hidden does nothing.
		if (isVisible) {
			// 开始请求数据
			mData.clear();
			mAdapter.notifyDataSetChanged();
			onRefresh();
		}
	}

	private void requestData(final boolean isRefresh){

		// Without a member cid, nothing is requested and no progress dialog appears, so the list
		// keeps its contents.
		if (TextUtil.isEmpty(mUser.getMemberCid())) {
			return;
		}

		//执行网络请求
		mBaseActivity.showProgressDialog(getString(R.string.loading));
		// Asks for page mCurrentPage with MAX_PAGE_SIZE rows and the fixed argument "0"; both
		// callbacks dismiss the progress dialog opened above.
		HttpASPNETRequest.getInstence().orderList(mUser.getMemberId(), mUser.getMemberCid(), mContext, mCurrentPage, MAX_PAGE_SIZE, "0", new ServerCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// 取消对话框
				mBaseActivity.dismissProgressDialog();
				List<OrderBean> data = new ArrayList<OrderBean>();
				try{
					JSONObject json = new JSONObject(result);

					// Any code other than 1 only shows the server's "message". A JSONException is
					// printed, and because mData changes only after every row has parsed, the list
					// stays as it was.
					if(json.getInt("code")==1){
						JSONObject jsonObjData = json.getJSONObject("data");
						//获取总条数
						int total = jsonObjData.getInt("total");
						// Ceiling division: total 37 gives 37 / 10 + 1 = 4 pages, total 30 gives
						// 3, and total 0 gives 0, which stops the next onLoadMore.
						if(total % MAX_PAGE_SIZE ==0){
							mTotalPage = total / MAX_PAGE_SIZE;
						}else{
							mTotalPage = (total / MAX_PAGE_SIZE) +1;
						}

						JSONArray jsonArrData = jsonObjData.getJSONArray("rows");
						// Each row must carry every key read here, including latest_pay_time and
						// days; one missing key throws and drops the whole page.
						for (int i = 0; i < jsonArrData.length(); i++) {
							OrderBean orderBean =new OrderBean();
							JSONObject jsonObj = (JSONObject) jsonArrData.get(i);
							orderBean.setCarType(jsonObj.getString("vehicle"));
							orderBean.setDate(jsonObj.getString("start_time"));
							orderBean.setFlightStartDate(jsonObj.getString("start_time"));
							orderBean.setLatest_pay_time(jsonObj.getString("latest_pay_time"));
							orderBean.setServerTypeText(jsonObj.getString("use_type"));
							orderBean.setServerType(jsonObj.getString("use_type_code"));
							orderBean.setStart(jsonObj.getString("origin_address_en"));
							orderBean.setEnd(jsonObj.getString("destination_address_en"));
							orderBean.setPrice(jsonObj.getString("total_fee_currency"));
							orderBean.setOrderStateText(getString(R.string.order_state_wait_pay));
							orderBean.setTotalFee(jsonObj.getString("total_fee_rmb"));
							orderBean.setOrderNum(jsonObj.getString("order_number"));
							orderBean.setCarDetail(jsonObj.getString("car_details"));
							orderBean.setDays(jsonObj.getString("days"));
							data.add(orderBean);
						}

						if(data.size() > 0) {
							// A refresh replaces the list and a load-more appends to it. A
							// refresh with no rows clears the list; a load-more with none keeps it.
							if(isRefresh) {
								mData.clear();
							}
							mData.addAll(data);
							// 通知适配器数据已更新
							mAdapter.notifyDataSetChanged();
						}else if(isRefresh){
							mData.clear();
							mAdapter.notifyDataSetChanged();
						}
						// 判断是否显示脚部
						if(mData.size() >= PAGE_COUNT) {
							mXListView.setFooterView(true);
						}else {
							mXListView.setFooterView(false);
						}
						// mLlParent is hidden when any row is loaded and shown when mData is
						// empty.
						if(mData != null && mData.size()>=1){
							mLlParent.setVisibility(View.GONE);
						}else{
							mLlParent.setVisibility(View.VISIBLE);
						}
					}else{
						showToast(json.getString("message"));
					}

				}catch (JSONException e){
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// 取消对话框
				mBaseActivity.dismissProgressDialog();
				showToast(getString(R.string.toast_fail));
				// A failed load-more is asked for again by the next one.
				if(!isRefresh){
					mCurrentPage--;
				}
			}
		});
	}

	/**
	 * 删除订单
	 */
	protected void delOrder(String orderNum) {
		HttpASPNETRequest.getInstence().Userdelete(mUser.getMemberId(), orderNum, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				try {
					JSONObject json = new JSONObject(result);
					// Code 1 refreshes and shows the response's "data" string, code 9 calls
					// IntentUtils.logout, and other codes show "message".
					if (json.getInt("code") == 1) {
						// After a successful delete, reload from page 1 as a refresh so the list
						// is replaced, not appended to.
						onRefresh();
						showToast(json.getString("data"));
					} else if(json.getInt("code")==9){
						IntentUtils.logout(mApp, mContext, "1");
					}else{
						showToast(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}



			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure only the exception text is printed; the list is not reloaded and no
				// toast appears.
				System.out.println(ex.toString());
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Past the last known page, load-more turns off until onRefresh turns it back on; with
		// mTotalPage still at 10000 the else branch runs.
		if(mCurrentPage >=mTotalPage){
			showToast(getString(R.string.xlistview_footer_hint_no_data));
			mXListView.setPullLoadEnable(false);
		}else{
			// The page is advanced before the call, so requestData sends the new page number.
			mCurrentPage++;
			requestData(false);
			mXListView.setPullLoadEnable(true);
		}
	}
}
