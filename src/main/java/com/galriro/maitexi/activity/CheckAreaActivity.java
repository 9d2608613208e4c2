/*
 * Lets the user pick a phone area code and returns it to the caller. A worker thread parses the
 * area list from the "MCT_CONFIG_AREA" preference, sorts it with AreaPinyinComparator and posts
 * SUCCESS to handler, which builds the adapter on the main thread. An empty preference posts
 * FAILED instead. The FAILED dialog and showDialog offer exit or retry: a retry asks the app to
 * load config again, then polls the preference for up to 3 s using the shared isRun flag and posts
 * SUCCESS or RETRY_TIMEOUT. The side bar jumps to a letter's first row, and a row tap finishes
 * with "areaCode" and "areaName" extras.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.AreaAdapter;
import com.galriro.maitexi.adapter.AreaPinyinComparator;
import com.galriro.maitexi.bean.PhoneAreaBean;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.SideBar;
import com.galriro.maitexi.view.TitleBar;

import java.util.Collections;
import java.util.List;

/**
 * 地区码选择界面
 */

public class CheckAreaActivity extends BaseActivity {

    private TitleBar titleBar;

    private ListView sortListView; // 地区列表
    private SideBar sideBar; // 侧面拼音征程索引栏
    private TextView dialog; // 弹框

    private AreaAdapter mAdapter; // 城市列表适配器
    private AreaPinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类

    /**
     * Written by worker threads and read by handler and the row click. Rows index straight into it
     * because the adapter is built from this same list.
     */
    private List<PhoneAreaBean> mData; //地区列表数据

    /**
     * The values only need to be distinct. SUCCESS means mData is ready, FAILED means the first
     * read found no area config, and RETRY_TIMEOUT means a retry gave up after 3 s.
     */
    private static final int SUCCESS = 0X2B67;
    private static final int FAILED = 0X2B69;
    private static final int RETRY_TIMEOUT = 0X2B6A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_area);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();

        pinyinComparator = new AreaPinyinComparator();
        

        // 显示加载动画
        showProgressDialog(getResources().getString(R.string.loading));
        // Parsing and sorting run off the main thread, and the results reach the views through
        // handler messages.
        new Thread() {
            @Override
            public void run() {
                FileUtils.readAssets(mContext, "area.json");
                // A missing key gives the empty default, which the check below sends down the
                // FAILED path.
                String config_area = mMCTPreferences.getString("MCT_CONFIG_AREA", "");
                if(TextUtil.isEmpty(config_area)){
                    Message message = handler.obtainMessage();
                    message.what = FAILED;
                    handler.sendMessage(message);
                }else {
                    // Sorted before SUCCESS is posted, so the adapter and the side bar lookup see
                    // pinyin order.
                    mData=new Gson().fromJson(config_area, new TypeToken<List<PhoneAreaBean>>() {}.getType());
                    Collections.sort(mData, pinyinComparator);
                    Message message = handler.obtainMessage();
                    message.what = SUCCESS;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * That lets it touch views and dialogs in response to messages posted from the worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==SUCCESS){
                // 加载动画结束
                dismissProgressDialog();
                // A fresh adapter is built on each SUCCESS, so a successful retry replaces what is
                // shown.
                mAdapter = new AreaAdapter(mContext, mData);
                sortListView.setAdapter(mAdapter);
            }else if(msg.what==FAILED){
                // 加载动画结束
                dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Not cancelable, so the user must choose exit or retry.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.fail_tip))
                        .setNegativeButton(getString(R.string.tuichu), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 进入主页
                                IntentUtils.jumpMainActivity();
                                //发个广播退出app
                                Intent intent = new Intent("EXIT");
                                // Broadcasts the "EXIT" action after opening the main screen;
                                // receivers that listen for that action handle the exit.
                                sendBroadcast(intent);
                            }
                        })
                        .setNeutralButton(getString(R.string.chongshi), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(getResources().getString(R.string.loading));
                                // This first retry calls reloadConfig, while retries from
                                // showDialog call configLoad. In both cases the loop below then
                                // waits for the preference to become non-empty.
                                mApp.reloadConfig();
                                // 开始计时
                                isRun = true;
                                final long begin = System.currentTimeMillis();
                                new Thread() {
                                    public void run() {
                                        // Re-reads the preference on every pass until it is
                                        // non-empty or the 3 s window has passed. Either branch
                                        // clears isRun, so the loop posts one message and stops.
                                        while (isRun) {
                                            long endTime = System.currentTimeMillis();
                                            String config_area = mMCTPreferences.getString("MCT_CONFIG_AREA", "");
                                            if (!TextUtil.isEmpty(config_area)) {
                                                dismissProgressDialog();
                                                mData = new Gson().fromJson(config_area, new TypeToken<List<PhoneAreaBean>>() {}.getType());
                                                Collections.sort(mData, pinyinComparator);

                                                Message message = handler.obtainMessage();
                                                message.what = SUCCESS;
                                                handler.sendMessage(message);

                                                // 结束计时
                                                isRun = false;
                                            } else {
                                                // 3*1000 = 3000 ms. After that, RETRY_TIMEOUT opens
                                                // showDialog, whose retry starts the same polling
                                                // again, so the user can retry any number of times.
                                                if ((endTime - begin) >= 3*1000) {
                                                    // 结束计时
                                                    isRun = false;
                                                    Message message = handler.obtainMessage();
                                                    message.what = RETRY_TIMEOUT;
                                                    handler.sendMessage(message);
                                                }
                                            }
                                        }
                                    }
                                }.start();
                            }
                        })
                        .show();
            }else if(msg.what==RETRY_TIMEOUT){
                // A timed-out retry lands here, and showDialog's retry restarts the same polling
                // with configLoad.
                dismissProgressDialog();
                showDialog();
            }
        }
    };

    /**
     * Loop flag for the polling threads. A retry click sets it to true, and the polling thread
     * clears it on success or timeout.
     */
    private boolean isRun;

    /**
     * Offers the same choices as the FAILED dialog and is used after a timed-out retry. Its retry
     * calls configLoad instead of reloadConfig and then polls the preference the same way.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.fail_tip))
                .setNegativeButton(getString(R.string.tuichu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 进入主页
                        IntentUtils.jumpMainActivity();
                        //发个广播退出app
                        Intent intent = new Intent("EXIT");
                        sendBroadcast(intent);
                    }
                })
                .setNeutralButton(getString(R.string.chongshi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getResources().getString(R.string.loading));
                        mApp.configLoad();
                        // 开始计时
                        isRun = true;
                        final long begin = System.currentTimeMillis();
                        new Thread() {
                            public void run() {
                                while (isRun) {
                                    long endTime = System.currentTimeMillis();
                                    String config_area = mMCTPreferences.getString("MCT_CONFIG_AREA", "");
                                    if (!TextUtil.isEmpty(config_area)) {
                                        dismissProgressDialog();
                                        mData = new Gson().fromJson(config_area, new TypeToken<List<PhoneAreaBean>>() {}.getType());
                                        Collections.sort(mData, pinyinComparator);

                                        Message message = handler.obtainMessage();
                                        message.what = SUCCESS;
                                        handler.sendMessage(message);

                                        // 结束计时
                                        isRun = false;
                                    } else {
                                        // Timeout check in milliseconds: with begin = 10000, a
                                        // pass at 12999 keeps polling and one at 13000 posts
                                        // RETRY_TIMEOUT.
                                        if ((endTime - begin) >= 3*1000) {
                                            // 结束计时
                                            isRun = false;
                                            Message message = handler.obtainMessage();
                                            message.what = RETRY_TIMEOUT;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }.start();
                    }
                })
                .show();
    }

    private void initView(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.lv_city);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returns the row's index as "areaCode" and its name as "areaName"; RESULT_OK
                // tells the caller that a choice was made.
                PhoneAreaBean areaBean = mData.get(i);
                Intent intent = new Intent();
                intent.putExtra("areaCode", areaBean.getIndex());
                intent.putExtra("areaName", areaBean.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initTitleBar(){
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getResources().getString(R.string.activity_check_area));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity that onCreate added to IntentUtils.
        IntentUtils.removeActivity(this);
    }
}
