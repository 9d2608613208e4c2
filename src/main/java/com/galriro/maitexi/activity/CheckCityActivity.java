/*
 * Lets the user pick a city from a fixed grid of hot cities shown as the list header, or from a
 * full alphabetical list, and returns the choice to the caller through setResult. onCreate builds
 * the hot-city list and wires the views. A worker thread then parses the city JSON cached in
 * preferences, sorts it with PinyinComparator and posts SUCCESS to the handler. The handler
 * attaches the adapter on the UI thread and snapshots the full list into mDatatemp. The search box
 * then narrows mData in place from that snapshot, and both click listeners read mData or
 * mReMenCitys by position.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.CityAdapter;
import com.galriro.maitexi.adapter.HotCityAdapter;
import com.galriro.maitexi.adapter.PinyinComparator;
import com.galriro.maitexi.bean.CityBean;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.SideBar;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索城市
 */
public class CheckCityActivity extends BaseActivity {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private CityAdapter mAdapter;
    private TitleBar titleBar;
    private EditText mEtSearch;
    private PinyinComparator pinyinComparator;
    /**
     * Sorted cities backing the list. It stays null until the worker thread parses the cache,
     * which is why the search listener checks it first, and filtering overwrites it in place.
     */
    private List<CityBean> mData;
    private TextView mTvSearch;

    /**
     * 热门城市
     **/
    private GridView mGridView;
    /**
     * Fixed hot-city entries for the header grid; grid positions index straight into this list,
     * with no header offset.
     */
    private ArrayList<CityBean> mReMenCitys;
    private HotCityAdapter gvAdapter;

    /**
     * Full sorted copy taken once loading finishes. Each search rebuilds mData from it, so
     * clearing the search box restores every city.
     */
    private List<CityBean> mDatatemp = new ArrayList<>();
    /**
     * Message code the worker thread sends and handleMessage matches to know the city list is
     * ready.
     */
    private static final int SUCCESS = 11111;
    /**
     * Created with the activity, so handleMessage runs on the UI thread and the adapter is built
     * and attached there rather than on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    dismissProgressDialog();
                    mAdapter = new CityAdapter(mContext, mData);
                    sortListView.setAdapter(mAdapter);
                    // The snapshot is taken after mData is fully sorted, so later filtering keeps
                    // the same order the list shows.
                    mDatatemp.addAll(mData);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_city);

        // Registered here and removed in onDestroy, so the two calls stay paired over the
        // activity's life.
        IntentUtils.addActivity(this);
        // Built before initView, because initView hands this list to HotCityAdapter for the header
        // grid.
        mReMenCitys = new ArrayList<>();
        mReMenCitys.add(new CityBean("北京Beijing010", "北京", "Beijing", "010"));
        mReMenCitys.add(new CityBean("上海Shanghai021", "上海", "Shanghai", "021"));
        mReMenCitys.add(new CityBean("广州Guangzhou020", "广州", "Guangzhou", "020"));
        mReMenCitys.add(new CityBean("深圳Shenzhen0755", "深圳", "Shenzhen", "0755"));
        mReMenCitys.add(new CityBean("西安Xian029", "西安", "Xian", "029"));
        mReMenCitys.add(new CityBean("天津Tianjin022", "天津", "Tianjin", "022"));
        mReMenCitys.add(new CityBean("成都Chengdu028", "成都", "Chengdu", "028"));
        mReMenCitys.add(new CityBean("重庆Chongqing023", "重庆", "Chongqing", "023"));
        mReMenCitys.add(new CityBean("南京Nanjing025", "南京", "Nanjing", "025"));
        mReMenCitys.add(new CityBean("苏州Suzhou0512", "苏州", "Suzhou", "0512"));
        mReMenCitys.add(new CityBean("宁波Ningbo0574", "宁波", "Ningbo", "0574"));
        mReMenCitys.add(new CityBean("丽江Lijiang0888", "丽江", "Lijiang", "0888"));
        mReMenCitys.add(new CityBean("大理Dali0872", "大理", "Dali", "0872"));
        mReMenCitys.add(new CityBean("昆明Kunming0871", "昆明", "Kunming", "0871"));
        mReMenCitys.add(new CityBean("杭州Hangzhou0571", "杭州", "Hangzhou", "0571"));
        mReMenCitys.add(new CityBean("香港Hong Kong0000", "香港", "Hong Kong", "0000"));
        initView();
        initTitleBar();
        pinyinComparator = new PinyinComparator();

        // The dialog stays up until handleMessage dismisses it on SUCCESS; on the empty-cache path
        // the activity finishes instead.
        showProgressDialog(getResources().getString(R.string.loading));
        new Thread() {
            @Override
            public void run() {
                FileUtils.readAssets(mContext, "city.json");
                //将已经保存在本地的json数据取出来
                String cityJson = mMCTPreferences.getString("MCT_CONFIG_CITY", "");
                // An empty cached string means no city config is saved yet, so a config reload is
                // requested and this screen closes instead of showing an empty list.
                if (TextUtil.isEmpty(cityJson)) {
                    mApp.reloadConfig();
                    showToast(getString(R.string.toast_fail));
                    finish();
                } else {
                    Gson gson = new Gson();
                    mData = gson.fromJson(cityJson, new TypeToken<List<CityBean>>() {
                    }.getType());
                    // Hong Kong is appended before sorting so it takes its place in the pinyin
                    // order; selecting it opens HongKongActivity rather than returning a result.
                    CityBean hk = new CityBean("香港Hong Kong0000", "香港", "Hong Kong", "0000");
                    mData.add(hk);
                    // Sorting happens on the worker thread before the message is posted, so the UI
                    // thread only ever receives the ordered list.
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
        mTvSearch = (TextView) findViewById(R.id.search);//搜索
        mEtSearch = (EditText) findViewById(R.id.et_search);
        //热门城市
        View view = View.inflate(this, R.layout.head_city_list, null);
        mGridView = (GridView) view.findViewById(R.id.id_gv_remen);
        gvAdapter = new HotCityAdapter(this, mReMenCitys);
        mGridView.setAdapter(gvAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉默认选中背景
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (s.equals("★")) {//设置top
                    sortListView.setSelection(0);
                }
                // For "★" the selection has already jumped to the top above, and a -1 from the
                // adapter leaves that selection as it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // The adapter position counts only cities, so the header rows are added back
                    // to reach the matching list row.
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }

            }
        });
        sortListView = (ListView) findViewById(R.id.lv_city);
        // Added here, before handleMessage sets the adapter, because older ListView versions
        // require headers to be added before setAdapter.
        sortListView.addHeaderView(view);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtract the header: list position 1 is mData.get(0). The header row itself
                // (a tap beside the hot-city cells) holds no city.
                if (position == 0) {
                    return;
                }
                String pinyin = mData.get(position - 1).getPinyin();
                String zip = mData.get(position - 1).getZip();

                // Hong Kong is matched by its pinyin and opens its own screen. No result is set on
                // that path, yet this activity still finishes below.
                if ("Hong Kong".equals(pinyin)) {
                    Intent intent = new Intent(mContext, HongKongActivity.class);
                    startActivity(intent);
                } else {
                    String city = mData.get(position - 1).getName();
                    Intent intentBack = new Intent();
                    // "city" carries the Chinese name when the device language is Chinese and the
                    // pinyin otherwise, while "zh_city" always carries the Chinese name.
                    if (SystemUtil.isZh(mContext)) {
                        intentBack.putExtra("city", city);
                    } else {
                        intentBack.putExtra("city", pinyin);
                    }
                    intentBack.putExtra("cityCode", zip);
                    intentBack.putExtra("zh_city", city);
                    setResult(RESULT_OK, intentBack);
                }
                // Runs on both paths, so a Hong Kong tap closes this screen and leaves
                // HongKongActivity in its place.
                finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Produces the same result shape as the list click, but reads from the fixed
                // hot-city list.
                String pinyin = mReMenCitys.get(position).getPinyin();
                if ("Hong Kong".equals(pinyin)) {
                    Intent intent = new Intent(mContext, HongKongActivity.class);
                    startActivity(intent);
                } else {
                    String city = mReMenCitys.get(position).getName();
                    Intent intentBack = new Intent();
                    // Example: tapping 上海 on a non-Chinese device returns city=Shanghai,
                    // cityCode=021, zh_city=上海.
                    if (SystemUtil.isZh(mContext)) {
                        intentBack.putExtra("city", city);
                    } else {
                        intentBack.putExtra("city", pinyin);
                    }
                    intentBack.putExtra("cityCode", mReMenCitys.get(position).getZip());
                    intentBack.putExtra("zh_city", city);
                    setResult(RESULT_OK, intentBack);
                }
                finish();
            }
        });

        // Filters by pinyin substring, ignoring case: typing "SHEN" keeps Shenzhen and drops
        // Shanghai. Only the pinyin is matched, never the Chinese name.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text restores the full snapshot. mData is refilled in place rather than
                // reassigned, and the adapter is then told to redraw.
                if (TextUtil.isEmpty(charSequence.toString())) {
                    if (mData != null) {
                        mData.clear();
                        mData.addAll(mDatatemp);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Scans mDatatemp, not mData, so each keystroke filters the full list rather
                    // than the previous result, and deleting a letter widens the match again.
                    List<CityBean> tempList = new ArrayList<>();
                    for (CityBean cityBean : mDatatemp) {
                        if (cityBean.getPinyin().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            tempList.add(cityBean);
                        }
                    }
                    if (mData != null) {
                        mData.clear();
                        mData.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs the same filter again on the final text after each edit, leaving mData
                // matching whatever the box holds.
                if (TextUtil.isEmpty(editable.toString())) {
                    if (mData != null) {
                        mData.clear();
                        mData.addAll(mDatatemp);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    List<CityBean> tempList = new ArrayList<>();
                    for (CityBean cityBean : mDatatemp) {
                        if (cityBean.getPinyin().toLowerCase().contains(editable.toString().toLowerCase())) {
                            tempList.add(cityBean);
                        }
                    }
                    if (mData != null) {
                        mData.clear();
                        mData.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        // isImmersive is inherited from BaseActivity.
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getResources().getString(R.string.activity_check_city));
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
