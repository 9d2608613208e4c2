/*
 * Lists the schools read from the bundled school.json asset and geocodes each one through the AMap
 * search service, uploading each match's longitude and latitude to the server against that
 * school's id. onCreate parses the asset on a background thread and posts SUCCESS to the handler.
 * The handler fills the list and starts a second thread that asks for every school's location.
 * Tapping a row asks again for that one school. Each answer lands in onGeocodeSearched, which
 * works out the school from the query, sends the coordinates and toasts the server's reply. A grid
 * of hot cities can instead return a city to the caller.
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

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.HotCityAdapter;
import com.galriro.maitexi.adapter.PinyinComparator;
import com.galriro.maitexi.adapter.SchoolAdapter;
import com.galriro.maitexi.bean.CityBean;
import com.galriro.maitexi.bean.SchoolBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.SideBar;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSchoolActivity extends BaseActivity
        implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * 快速索引的侧边栏
     */
    private SideBar sideBar;
    /**
     * 显示字母的文本框
     */
    private TextView dialog;

    private ListView sortListView;

    private SchoolAdapter mAdapter;

    private EditText mEtSearch;

    private TextView mTvSearch;

    private GridView mGridView;

    private HotCityAdapter gvAdapter;

    /**
     * Data source for the hot-city grid; starts empty in onCreate and is read by position in the
     * grid click handler.
     */
    private ArrayList<CityBean> mReMenCitys;

    /**
     * Schools parsed from school.json on the loader thread; list positions index straight into it
     * because the adapter is built from this same list.
     */
    private List<SchoolBean> mData;

    /**
     * Receives a copy of mData on each SUCCESS message; addAll appends, so a second SUCCESS would
     * hold every school twice.
     */
    private List<SchoolBean> mDatatemp = new ArrayList<>();
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private TitleBar titleBar;

    private static final int SUCCESS = 11111;

    /**
     * Id sent with the next coordinate upload; set by the geocode loop, by row taps and again in
     * onGeocodeSearched, which matches the answering query against mData.
     */
    private String mSchoolID;

    /**
     * Built with the no-argument constructor during field setup on the main thread, so
     * handleMessage runs there and may touch views the loader thread cannot.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS: {
                    dismissProgressDialog();
                    // The adapter shares mData itself, so row positions and mData indexes stay the
                    // same.
                    mAdapter = new SchoolAdapter(mContext, mData);
                    sortListView.setAdapter(mAdapter);
                    mDatatemp.addAll(mData);

                    // Sends one geocode request per school, sleeping 200 ms before each so
                    // requests are spaced out; 50 schools take about 10 seconds before the last
                    // one goes out.
                    new Thread() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mData.size() ; i++){
                                SchoolBean school = mData.get(i);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mSchoolID = school.getId();
                                // The school name is the location text and its city narrows the
                                // search; onGeocodeSearched later matches on both fields.
                                GeocodeQuery query = new GeocodeQuery(school.getName(), school.getCity());
                                geocoderSearch.getFromLocationNameAsyn(query);
                            }
                        }
                    }.start();

                }
            }
        }
    };

    private GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_school);
        IntentUtils.addActivity(this);

        mReMenCitys = new ArrayList<>();

        // The GeocodeSearch constructor declares AMapException; rethrowing it unchecked stops the
        // activity from starting without a geocoder.
        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        // The listener is attached before the loader thread starts, so no answer can arrive
        // without a handler.
        geocoderSearch.setOnGeocodeSearchListener(this);

        initView();
        initTitleBar();

        pinyinComparator = new PinyinComparator();

        // The dialog stays up until the SUCCESS message dismisses it.
        showProgressDialog(getResources().getString(R.string.loading));
        new Thread() {
            @Override
            public void run() {
                String source = FileUtils.readAssets(mContext, "school.json");
                // An empty or unread asset reloads the app config, tells the user it failed and
                // closes the screen, so SUCCESS is never posted.
                if (TextUtil.isEmpty(source)) {
                    mApp.reloadConfig();
                    showToast(getString(R.string.toast_fail));
                    finish();
                } else {
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<SchoolBean> element type that a plain class
                    // literal would lose.
                    mData = gson.fromJson(
                            source, new TypeToken<List<SchoolBean>>() {}.getType());
                    Message m = handler.obtainMessage();
                    m.what = SUCCESS;
                    handler.sendMessage(m);
                }
            }
        }.start();


    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mTvSearch = (TextView) findViewById(R.id.search);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        View headView = View.inflate(this, R.layout.head_city_list, null);
        mGridView = (GridView) headView.findViewById(R.id.id_gv_remen);
        gvAdapter = new HotCityAdapter(this, mReMenCitys);
        mGridView.setAdapter(gvAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        sideBar.setTextView(dialog);

        sortListView = (ListView) findViewById(R.id.lv_city);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a school geocodes just that one; the upload happens once
                // onGeocodeSearched gets the answer.
                SchoolBean school = mData.get(position);
                mSchoolID = school.getId();
                GeocodeQuery query = new GeocodeQuery(school.getName(), school.getCity());
                geocoderSearch.getFromLocationNameAsyn(query);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进入其他特殊页面

                String pinyin = mReMenCitys.get(position).getPinyin();

                // Hong Kong opens its own screen and returns no result; every other city is handed
                // back to the caller.
                if ("Hong Kong".equals(pinyin)) {
                    Intent i = new Intent(mContext, HongKongActivity.class);
                    startActivity(i);
                } else {
                    String zhCity = mReMenCitys.get(position).getName();
                    Intent i = new Intent();
                    // "city" holds the Chinese name on a Chinese-language system and the pinyin
                    // otherwise, while "zh_city" always holds the Chinese name.
                    if (SystemUtil.isZh(mContext)) {
                        i.putExtra("city", zhCity);
                    } else {
                        i.putExtra("city", pinyin);
                    }
                    i.putExtra("zh_city", zhCity);
                    setResult(RESULT_OK, i);
                }
                finish();
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle("选择学校");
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

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Failed codes, a null result and an empty address list all end here, so no upload happens
        // for that school.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getGeocodeAddressList().isEmpty()) {
            return;
        }
        // Answers can arrive after later schools were asked for: the school is the one this query named.
        GeocodeQuery query = result.getGeocodeQuery();
        // Looks up the school named in the answering query; with duplicate name and city pairs the
        // last one wins, and with no match the previous mSchoolID is kept.
        for (SchoolBean school : mData) {
            if (query.getLocationName().equals(school.getName()) && query.getCity().equals(school.getCity())) {
                mSchoolID = school.getId();
            }
        }
        // Only the first geocode match is used.
        String address = result.getGeocodeAddressList().get(0).getFormatAddress();
        double lat = result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
        double lon = result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();

        // Coordinates go up as "longitude,latitude", for example "116.4,39.9".
        HttpASPNETRequest.getInstence().updateLongLat(mSchoolID, lon + "," + lat, new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Here the server's "code" is a boolean; true means the update was stored.
                    if (jsonObject.getBoolean("code")) {
                        showToast(address + "{" + lon + "," +lat + "}");
                    } else {
                        String msg = jsonObject.getString("msg");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println(ex.toString());
            }
        });
    }
}
