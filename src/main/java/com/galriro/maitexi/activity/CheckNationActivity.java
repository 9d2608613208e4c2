/*
 * Lets the user pick a nationality from a pinyin-sorted list and returns it to the caller.
 * onCreate shows a progress dialog, and a worker thread parses the nationality JSON cached in
 * preferences and sorts it with NationPinyinComparator. It then posts SUCCESS so the handler
 * attaches the adapter on the UI thread. The side bar jumps to the first entry for a touched
 * letter, and tapping a row returns that entry through setResult and closes the screen.
 */
package com.galriro.maitexi.activity;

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
import com.galriro.maitexi.adapter.NationAdapter;
import com.galriro.maitexi.adapter.NationPinyinComparator;
import com.galriro.maitexi.bean.NationalityBean;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.SideBar;
import com.galriro.maitexi.view.TitleBar;

import java.util.Collections;
import java.util.List;

public class CheckNationActivity extends BaseActivity {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private NationAdapter mAdapter;
    private TitleBar titleBar;
    private NationPinyinComparator pinyinComparator;
    private List<NationalityBean> mData;

    /**
     * Message code the worker thread posts once mData is parsed and sorted; handleMessage builds
     * the adapter only on this code.
     */
    private static final int SUCCESS = 11111;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    dismissProgressDialog();
                    mAdapter = new NationAdapter(mContext, mData);
                    sortListView.setAdapter(mAdapter);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_area);

        // Paired with removeActivity in onDestroy.
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        pinyinComparator = new NationPinyinComparator();

        showProgressDialog(getResources().getString(R.string.loading));
        new Thread() {
            @Override
            public void run() {
                String nationJson = mMCTPreferences.getString("MCT_CONFIG_NATION", "");
                // An empty cache means no nationality config is saved yet, so a reload is
                // requested and the screen closes rather than showing an empty list.
                if (TextUtil.isEmpty(nationJson)) {
                    mApp.reloadConfig();
                    showToast(getString(R.string.toast_fail));
                    finish();
                } else {
                    Gson gson = new Gson();
                    mData = gson.fromJson(nationJson, new TypeToken<List<NationalityBean>>() {
                    }.getType());
                    // Sorted before posting, so the adapter and the side-bar lookups start from
                    // the ordered list.
                    Collections.sort(mData, pinyinComparator);
                    Message msg = handler.obtainMessage();//得到一个消息对象
                    msg.what = SUCCESS;//标识哪个线程传递的数据
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no position was found, so the list stays where it is. This list has no
                // header view, so the adapter position is used unchanged.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView = (ListView) findViewById(R.id.lv_city);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions map one-to-one onto mData because no header view is added here.
                NationalityBean nationalityBean = mData.get(position);
                Intent intent = new Intent();
                // The entry's getC() goes back under "cn" and getN() under "en"; the caller reads
                // these keys from the RESULT_OK intent.
                intent.putExtra("cn", nationalityBean.getC());
                intent.putExtra("en", nationalityBean.getN());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initTitleBar() {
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
        // Undoes the addActivity call made in onCreate.
        IntentUtils.removeActivity(this);
    }
}
