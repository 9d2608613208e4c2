/*
 * Shows the user's messages in a paged pull-to-refresh list filled from
 * HttpASPNETRequest.messageList, and opens MessageDetailActivity for a tapped row. requestData is
 * called from onCreate, onRefresh and onLoadMore; it asks for mCurrentPage and then either
 * replaces or extends mData, the list that MessageAdapter draws. onCreate also schedules a second
 * first-page load after 4500 ms. thread() can run a loop of the same request until mIsRun turns
 * false. Each reply's total sets mTotalPage, which onLoadMore checks before asking for another
 * page.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.MessageAdapter;
import com.galriro.maitexi.bean.MessageBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;
import com.galriro.maitexi.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 消息列表
 */
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {
    private TitleBar titleBar;
    private View mLlParent;
    private XListView mXListView;
    private List<MessageBean> mData;
    private MessageAdapter mAdapter;
    /**
     * Page size sent with every messageList call; once mData holds at least this many rows, the
     * list footer is turned on.
     */
    private static int PAGE_COUNT = 10;
    private int mCurrentPage = 1;
    /**
     * Set from each reply to the ceiling of total / MAX_PAGE_SIZE. The large starting value lets
     * onLoadMore advance before any reply has arrived.
     */
    private int mTotalPage = 1000;
    /**
     * Divisor for mTotalPage. It equals PAGE_COUNT, and the two must stay equal or the computed
     * page count will not match the pages actually requested.
     */
    private int MAX_PAGE_SIZE = 10;
    private Thread mThread;
    /**
     * Loop flag for the thread() poller. It is cleared by a successful poll reply, by the delayed
     * reload's reply, by onPause and by onDestroy.
     */
    private boolean mIsRun = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        IntentUtils.addActivity(this);
        initViews();
        initTitleBar();
        mData = new ArrayList<>();
        mAdapter = new MessageAdapter(mContext, mData);
        mXListView.setAdapter(mAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than mData indexes, so position 1 maps to
                // mData.get(0).
                MessageBean messageBean = mData.get(position - 1);
                // The read flag is set locally and the adapter redrawn before the detail screen
                // opens, so the row looks read on return.
                messageBean.setIsRead(true);
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                // MessageDetailActivity reads the bean back under this same "message" key, so the
                // two keys must match.
                intent.putExtra("message", messageBean);
                startActivity(intent);
            }
        });

        // First load of page 1, with isRefresh true so mData is cleared before rows are added.
        requestData(true);

        // Reload the first page once more after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes back to page 1 as onRefresh does, so the reloaded first page replaces the
                // list and a load-more moves on from it, even when the user has paged on by then.
                mCurrentPage = 1;
                HttpASPNETRequest.getInstence().messageList(mUser.getMemberId(), mUser.getMemberCid(), mContext, mCurrentPage, PAGE_COUNT, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        // Clearing mIsRun here also ends any running thread() loop.
                        mIsRun = false;
                        List<MessageBean> dataList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                int total = data.getInt("total");
                                // Rounds up. Total 25 gives 25 % 10 = 5, so 2 + 1 = 3 pages; total
                                // 20 gives 2; total 0 gives 0, so the next load-more stops at
                                // once.
                                mTotalPage = total % MAX_PAGE_SIZE == 0 ? total / MAX_PAGE_SIZE : (total / MAX_PAGE_SIZE) + 1;
                                JSONArray jsonArray = data.getJSONArray("rows");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MessageBean messageBean = new MessageBean();
                                    JSONObject object = (JSONObject) jsonArray.get(i);
                                    // getString and getBoolean throw JSONException on a missing or
                                    // mistyped field. That jumps to the catch before mData is
                                    // touched, so a bad row drops the whole page.
                                    messageBean.setId(object.getString("id"));
                                    messageBean.setAddTime(object.getString("send_time"));
                                    messageBean.setTitle(object.getString("title"));
                                    messageBean.setMsg(object.getString("content"));
                                    messageBean.setIsRead(object.getBoolean("is_read"));
                                    dataList.add(messageBean);
                                }
                                // The list is replaced only when rows came back, so an empty page
                                // keeps whatever was already shown.
                                if (dataList.size() > 0) {
                                    mData.clear();
                                    mData.addAll(dataList);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The footer shows only while at least one full page of rows is
                                // listed.
                                if (mData.size() >= PAGE_COUNT) {
                                    mXListView.setFooterView(true);
                                } else {
                                    mXListView.setFooterView(false);
                                }
                                // mLlParent is visible only while the list is empty.
                                if (mData == null || mData.size() < 1) {
                                    mLlParent.setVisibility(View.VISIBLE);
                                } else {
                                    mLlParent.setVisibility(View.GONE);
                                }
                            } else if (jsonObject.getInt("code") == 9) {
                                // Code 9 signs the user out through IntentUtils.logout; any other
                                // code besides 1 shows the server's message as a toast.
                                IntentUtils.logout(mApp, mContext, "1");
                            } else {
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showToast(getString(R.string.toast_fail));
                        dismissProgressDialog();
                    }
                });
                // Re-enables load-more, which onLoadMore may have switched off at the last page.
                mXListView.setPullLoadEnable(true);
            }
        }, 4500);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Starts a background poller only when the user has a member cid. After a 5 s sleep it keeps
     * issuing requests for mCurrentPage while mIsRun stays true, and each successful reply
     * replaces mData the same way the delayed reload does.
     */
    private void thread() {
        if (!TextUtil.isEmpty(mUser.getMemberCid())) {
            mIsRun = true;
            mThread = new Thread() {
                @Override
                public void run() {

                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep is only logged; the loop still starts
                        // afterwards.
                        e.printStackTrace();
                    }
                    // Each pass issues another request. The loop exits once mIsRun is cleared by a
                    // successful reply, onPause or onDestroy.
                    while (mIsRun) {
                        HttpASPNETRequest.getInstence().messageList(mUser.getMemberId(), mUser.getMemberCid(), mContext, mCurrentPage, PAGE_COUNT, new ServerCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                dismissProgressDialog();
                                mIsRun = false;
                                List<MessageBean> dataList = new ArrayList<>();
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (jsonObject.getInt("code") == 1) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        int total = data.getInt("total");
                                        mTotalPage = total % MAX_PAGE_SIZE == 0 ? total / MAX_PAGE_SIZE : (total / MAX_PAGE_SIZE) + 1;
                                        JSONArray jsonArray = data.getJSONArray("rows");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            MessageBean messageBean = new MessageBean();
                                            JSONObject object = (JSONObject) jsonArray.get(i);
                                            messageBean.setId(object.getString("id"));
                                            messageBean.setAddTime(object.getString("send_time"));
                                            messageBean.setTitle(object.getString("title"));
                                            messageBean.setMsg(object.getString("content"));
                                            messageBean.setIsRead(object.getBoolean("is_read"));
                                            dataList.add(messageBean);
                                        }
                                        if (dataList.size() > 0) {
                                            mData.clear();
                                            mData.addAll(dataList);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        if (mData.size() >= PAGE_COUNT) {
                                            mXListView.setFooterView(true);
                                        } else {
                                            mXListView.setFooterView(false);
                                        }
                                        if (mData == null || mData.size() < 1) {
                                            mLlParent.setVisibility(View.VISIBLE);
                                        } else {
                                            mLlParent.setVisibility(View.GONE);
                                        }
                                    } else if (jsonObject.getInt("code") == 9) {
                                        IntentUtils.logout(mApp, mContext, "1");
                                    } else {
                                        showToast(jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                showToast(getString(R.string.toast_fail));
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            };
            mThread.start();
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mLlParent = findViewById(R.id.ll_parent);
        mXListView = (XListView) findViewById(R.id.lv_route);
        // Routes the list's onRefresh and onLoadMore callbacks to this activity.
        mXListView.setXListViewListener(this);
    }

    @Override
    protected void onPause() {
        // Stops the thread() loop when the screen leaves the foreground.
        mIsRun = false;
        super.onPause();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.home_slide_message));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Goes back to page 1 with isRefresh true, so the reply replaces mData instead of
        // appending to it.
        mCurrentPage = 1;
        requestData(true);
        mXListView.setPullLoadEnable(true);
    }

    /**
     * Requests mCurrentPage with PAGE_COUNT rows and merges the reply. With isRefresh, mData is
     * cleared first; otherwise rows are appended for load-more. Nothing happens, not even the
     * dialog, when the user has no member cid.
     */
    private void requestData(final boolean isRefresh) {
        if (!TextUtil.isEmpty(mUser.getMemberCid())) {
            // The dialog is dismissed in both onSuccess and onError.
            showProgressDialog(getString(R.string.loading));
            HttpASPNETRequest.getInstence().messageList(mUser.getMemberId(), mUser.getMemberCid(), mContext, mCurrentPage, PAGE_COUNT, new ServerCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    dismissProgressDialog();
                    List<MessageBean> dataList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getInt("code") == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int total = data.getInt("total");
                            mTotalPage = total % MAX_PAGE_SIZE == 0 ? total / MAX_PAGE_SIZE : (total / MAX_PAGE_SIZE) + 1;
                            JSONArray jsonArray = data.getJSONArray("rows");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MessageBean messageBean = new MessageBean();
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                messageBean.setId(object.getString("id"));
                                messageBean.setAddTime(object.getString("send_time"));
                                messageBean.setTitle(object.getString("title"));
                                messageBean.setMsg(object.getString("content"));
                                messageBean.setIsRead(object.getBoolean("is_read"));
                                dataList.add(messageBean);
                            }
                            if (dataList.size() > 0) {
                                // Because clearing happens only once rows exist, a refresh that
                                // returns no rows keeps the old list.
                                if (isRefresh) {
                                    mData.clear();
                                }
                                mData.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                            if (mData.size() >= PAGE_COUNT) {
                                mXListView.setFooterView(true);
                            } else {
                                mXListView.setFooterView(false);
                            }
                            if (mData == null || mData.size() < 1) {
                                mLlParent.setVisibility(View.VISIBLE);
                            } else {
                                mLlParent.setVisibility(View.GONE);
                            }
                        } else if (jsonObject.getInt("code") == 9) {
                            IntentUtils.logout(mApp, mContext, "1");
                        } else {
                            showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast(getString(R.string.toast_fail));
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Example: total 25 gives mTotalPage 3. After pages 1, 2 and 3 are loaded, the next pull
        // shows the end toast and disables load-more until onRefresh turns it back on.
        if (mCurrentPage >= mTotalPage) {
            showToast(getString(R.string.fragment_message2));
            mXListView.setPullLoadEnable(false);
        } else {
            // Advances the page first, so requestData(false) asks for the new page and appends its
            // rows.
            mCurrentPage++;
            requestData(false);
            mXListView.setPullLoadEnable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the poll loop; removeActivity undoes the addActivity call from onCreate.
        mIsRun = false;
        IntentUtils.removeActivity(this);
    }
}
