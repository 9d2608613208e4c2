/*
 * Lets the rider pick a trip start or end address, chosen by the "from" extra ("begin" or "end"),
 * from three lists. mList holds keyword POI results from PoiSearchUtil, mCommonList holds the
 * member's saved addresses fetched from the server, and mTuijianList holds server-recommended
 * destinations for the city. onCreate reads the launch extras, resolves the shown city to a code,
 * runs an empty-keyword search and starts the server fetch. The text watcher, the Enter key and
 * the two tabs then switch the visible list, tracked by the type field. Picking a row stores the
 * address in the shared Data fields, returns it with RESULT_OK and may open ConfirmCallCarActivity
 * before finishing.
 */
package com.galriro.maitexi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.LocCommonAdapter;
import com.galriro.maitexi.adapter.LocSearchAdapter;
import com.galriro.maitexi.bean.CityBean;
import com.galriro.maitexi.bean.SearchData;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.Data;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.PoiSearchUtil;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过关键字搜索POI
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Compared with mCityCode before every search; when equal, the search is given the fixed
     * city-name string instead of the code.
     */
    private static final String XI_AN_CODE = "029";
    private ListView mList;

    private LocSearchAdapter mAdapter;


    /**
     * Starts as the city label text. It is replaced by the zip from getCityCodeByCity when a match
     * exists, or by the cityCode the city picker returns. Every search call uses it.
     */
    private String mCityCode;
    private EditText mEtKeyWords;

    private PoiSearchUtil mPoiSearch;
    /**
     * From the "searchType" extra. The value "110202" selects the five-argument search in onCreate
     * and is replaced by an empty type in keyword searches.
     */
    private String mSearchType;

    private TextView mTvCity;
    /**
     * Expected to be "begin" or "end". Any other value skips the list setup in onCreate and makes
     * row clicks only finish, with no result set.
     */
    private String from;
    private TitleBar titleBar;
    /**
     * Never null: onCreate stores "" when the "num" extra is missing or empty.
     */
    private String mNumber = "";

    /**
     * Set from the "XY" extra only when from is "end". A non-null value means the start is already
     * known, so an end pick goes straight on to ConfirmCallCarActivity.
     */
    private LatLonPoint mBeginPoint;
    /**
     * Set from the "XY" extra only when from is "begin". A non-null value makes a start pick open
     * ConfirmCallCarActivity with this as the end.
     */
    private LatLonPoint mEndPoint;
    /**
     * Used only by the first search in onCreate, when the search type is 110202. mOriginPoint
     * takes its place after the city is changed.
     */
    private LatLng mStartPoint;
    /**
     * Value "7" on a begin pick opens the confirm screen with a placeholder end point. Values "2"
     * or "4" on an end pick keep the search list in place of recommended addresses.
     */
    private String mType;
    private String mCity;
    private String mTime;
    private LatLng mOriginPoint;

    private LinearLayout mHomeCompanyLl;
    private TextView mTvHomeAddress;
    private TextView mTvCompanyAddress;
    private SharedPreferences mSp;
    private ImageView mImgDel;
    private TextView mTvDefault;
    private TextView mTvCommon;
    private LocCommonAdapter mCommonAdapter;
    /**
     * Both lists are created once and refilled in place by the server callbacks, followed by
     * notifyDataSetChanged on their adapters.
     */
    private List<SearchData> mCommonData;
    private List<SearchData> mTuijianData;

    private LocCommonAdapter mTuijianAdapter;
    private ListView mCommonList;
    private ListView mTuijianList;
    private SharedPreferences.Editor mEditor;
    /**
     * Stays empty until the city picker returns. While empty, begin picks from the search list
     * copy Data.zh_province into Data.zh_city.
     */
    private String mZh_city = "";
    /**
     * Defaults to 0.5 when the extra is missing. It is forwarded only in the type "7" begin flow.
     */
    private double days;

    /**
     * mKm and mMinutes are read from the launch extras at click time in the type "7" flow, with
     * defaults 0.0 and 0.
     */
    private double mKm;
    private int mMinutes;

    /**
     * 1 while the search list is shown, 2 while the recommended or saved list is shown.
     * beforeTextChanged uses 2 to switch back to the search list as soon as typing starts.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        // Registered here and removed again in onDestroy.
        IntentUtils.addActivity(this);
        IntentUtils.addHomeCompany(this);
        // Saved labels are keyed by member id plus a suffix. For example, member id 42 reads
        // "42_Home" and "42_Company"; an empty value shows the "Add Address" placeholder.
        mSp = getSharedPreferences("location_home_company", Context.MODE_PRIVATE);
        String homeAddress = mSp.getString(mUser.getMemberId() + "_Home", "");
        String companyAddress = mSp.getString(mUser.getMemberId() + "_Company", "");
        from = getIntent().getStringExtra("from");
        days=getIntent().getDoubleExtra("days",0.5);
        mSearchType = getIntent().getStringExtra("searchType");
        mStartPoint = getIntent().getParcelableExtra("startPoint");
        mOriginPoint = getIntent().getParcelableExtra("originPoint");
        // Reads the extra twice and stores "" for a missing or empty value.
        mNumber = TextUtil.isEmpty(getIntent().getStringExtra("num")) ? "" : getIntent().getStringExtra("num");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtKeyWords = (EditText) findViewById(R.id.et_input_keywords);
        mList = (ListView) findViewById(R.id.lv_tip_list);
        mCommonList = (ListView) findViewById(R.id.lv_common_list);
        mTuijianList = (ListView) findViewById(R.id.lv_list);
        mHomeCompanyLl = (LinearLayout) findViewById(R.id.home_company_ll);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mTvHomeAddress = (TextView) findViewById(R.id.tv_home_address);
        mTvCompanyAddress = (TextView) findViewById(R.id.tv_company_address);
        mImgDel = (ImageView) findViewById(R.id.img_del);
        mTvDefault = (TextView) findViewById(R.id.tv_default);
        mTvCommon = (TextView) findViewById(R.id.tv_common);
        mTvDefault.setOnClickListener(this);
        mTvCommon.setOnClickListener(this);
        // Opens the city picker with request code 12349; its answer is handled in
        // onActivityResult.
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext,
                        CheckCityActivity.class), 12349);
            }
        });
        mType = getIntent().getStringExtra("type");
        mTime = getIntent().getStringExtra("time");
        mCity = getIntent().getStringExtra("city");
        // The label falls back to Data.citys when no "city" extra was passed. This label feeds
        // mCityCode and the server requests.
        if (TextUtil.isEmpty(mCity)) {
            mTvCity.setText(Data.citys);
        } else {
            mTvCity.setText(mCity);
        }
        if (TextUtils.isEmpty(homeAddress)) {
            mTvHomeAddress.setText("Add Address");
        } else {
            mTvHomeAddress.setText(homeAddress);
        }
        if (TextUtils.isEmpty(companyAddress)) {
            mTvCompanyAddress.setText("Add Address");
        } else {
            mTvCompanyAddress.setText(companyAddress);
        }

        // The lists and adapters must exist before getStartAddressList or getEndAddressList run,
        // because their callbacks fill them.
        mCommonData = new ArrayList<>();
        mTuijianData = new ArrayList<>();
        mCommonAdapter = new LocCommonAdapter(mContext, mCommonData);
        mTuijianAdapter = new LocCommonAdapter(mContext, mTuijianData);
        mCommonList.setAdapter(mCommonAdapter);
        mTuijianList.setAdapter(mTuijianAdapter);
        // Begin flow: fetches the saved start addresses into mCommonList, records the city in
        // Data.province and shows the search list with the default tab highlighted.
        if ("begin".equals(from)) {
            getStartAddressList();
            Data.province = mTvCity.getText().toString();
            mEndPoint = getIntent().getParcelableExtra("XY");
            mEtKeyWords.setHint(getResources().getString(R.string.start_location_hint));
            mTvDefault.setTextColor(Color.parseColor("#e60012"));
            mTvCommon.setTextColor(Color.parseColor("#666666"));
            mList.setVisibility(View.VISIBLE);
            mCommonList.setVisibility(View.GONE);

        } else if ("end".equals(from)) {
            getEndAddressList();
            Data.end_province = mTvCity.getText().toString();
            mBeginPoint = getIntent().getParcelableExtra("XY");
            mEtKeyWords.setHint(getResources().getString(R.string.end_location_hint));
            if (TextUtil.isEmpty(mUser.getMemberCid())) {
                mTvDefault.setTextColor(Color.parseColor("#e60012"));
                mTvCommon.setTextColor(Color.parseColor("#666666"));
                mList.setVisibility(View.VISIBLE);
                mCommonList.setVisibility(View.GONE);
                mTuijianList.setVisibility(View.GONE);
                type = 1;
            } else {
                if ("2".equals(mType) || "4".equals(mType)) {
                    mTvDefault.setTextColor(Color.parseColor("#e60012"));
                    mTvCommon.setTextColor(Color.parseColor("#666666"));
                    mList.setVisibility(View.VISIBLE);
                    mCommonList.setVisibility(View.GONE);
                    mTuijianList.setVisibility(View.GONE);
                    type = 1;
                } else {
                    mTvDefault.setTextColor(Color.parseColor("#e60012"));
                    mTvCommon.setTextColor(Color.parseColor("#666666"));
                    mList.setVisibility(View.GONE);
                    mCommonList.setVisibility(View.GONE);
                    mTuijianList.setVisibility(View.VISIBLE);
                    type = 2;
                }

            }

        }
        // For example, a label that equals a cached city's name or pinyin, ignoring case, becomes
        // that city's zip. With no match, mCityCode keeps the label text.
        mCityCode = mTvCity.getText().toString();
        String cityCodeByCity = getCityCodeByCity(mCityCode);
        if (cityCodeByCity != null) {
            mCityCode = cityCodeByCity;
        }

        // mAdapter is set on mList before the search helper is created with both of them.
        mAdapter = new LocSearchAdapter(this);
        mList.setAdapter(mAdapter);
        mPoiSearch = PoiSearchUtil.getInstance(this, mAdapter, mList);
        // Initial search with an empty keyword. For type 110202, when Data.zh_province is
        // non-empty and contains Data.zh_city, the overload taking from and mStartPoint is used.
        // All other cases use the three-argument form. The code 029 check swaps in the fixed name
        // either way.
        if ("110202".equals(mSearchType)) {
            if (!"".equals(Data.zh_province) && Data.zh_province.contains(Data.zh_city)) {
                if (XI_AN_CODE.equals(mCityCode)) {
                    mPoiSearch.search("", "西安", mSearchType, from, mStartPoint);
                } else {
                    mPoiSearch.search("", mCityCode, mSearchType, from, mStartPoint);
                }
            } else {
                if (XI_AN_CODE.equals(mCityCode)) {
                    mPoiSearch.search("", "西安", mSearchType);
                } else {
                    mPoiSearch.search("", mCityCode, mSearchType);
                }
            }

        } else {
            if (XI_AN_CODE.equals(mCityCode)) {
                mPoiSearch.search("", "西安", mSearchType);
            } else {
                mPoiSearch.search("", mCityCode, mSearchType);
            }

        }
        // Search-result pick. It writes the Data fields, sets the result intent and may start the
        // confirm screen; every path ends finished.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData item = mAdapter.getItem(position);
                Intent intent = new Intent();
                if ("begin".equals(from)) {
                    // Type "7" begin: clears Data.end_location_str and opens the confirm screen
                    // with LatLonPoint(0, 0) as the end. It also forwards days, km and alltime,
                    // which the other branches never send.
                    if ("7".equals(mType)) {
                        mKm = getIntent().getDoubleExtra("km", 0.0);
                        mMinutes = getIntent().getIntExtra("alltime", 0);
                        Data.province = mTvCity.getText().toString();
                        Data.zh_city = TextUtil.isEmpty(mZh_city) ? Data.zh_province : mZh_city;
                        // The address and name are joined with no separator; for example, "A Rd"
                        // and "Mall" give "A RdMall". That string is later compared with the other
                        // end to reject identical start and end.
                        Data.start_location_str = item.getAddress() + item.getName();
                        intent.putExtra("XY", item.getPoint());
                        intent.putExtra("adStr", item.getName());
                        intent.putExtra("adStrDetail", item.getAddress());
                        intent.putExtra("zh_city", mZh_city);
                        mContext.setResult(Activity.RESULT_OK, intent);
                        Data.end_location_str = "";
                        Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                        intent1.putExtra("Begin", item.getPoint());
                        intent1.putExtra("End", new LatLonPoint(0, 0));
                        intent1.putExtra("type", mType);
                        intent1.putExtra("num", mNumber);
                        intent1.putExtra("time", mTime);
                        intent1.putExtra("days",days);
                        intent1.putExtra("km",mKm);
                        intent1.putExtra("alltime",mMinutes);
                        startActivity(intent1);
                    } else {
                        Data.province = mTvCity.getText().toString();
                        Data.zh_city = TextUtil.isEmpty(mZh_city) ? Data.zh_province : mZh_city;
                        Data.start_location_str = item.getAddress() + item.getName();
                        intent.putExtra("XY", item.getPoint());
                        intent.putExtra("adStr", item.getName());
                        intent.putExtra("adStrDetail", item.getAddress());
                        intent.putExtra("zh_city", mZh_city);
                        item.getType();
                        // The result is set before finishing, so the caller receives it whether or
                        // not the confirm screen also starts.
                        mContext.setResult(Activity.RESULT_OK, intent);
                        // Only when the end is already known. Identical start and end strings
                        // finish with a toast and return early. Otherwise the confirm screen
                        // starts with the picked point as Begin.
                        if (mEndPoint != null) {
                            if (Data.start_location_str.equals(Data.end_location_str)) {
                                finish();
                                showToast(getString(R.string.address_faile));
                                return;
                            }
                            Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                            intent1.putExtra("Begin", item.getPoint());
                            intent1.putExtra("End", mEndPoint);
                            intent1.putExtra("type", mType);
                            intent1.putExtra("num", mNumber);
                            intent1.putExtra("time", mTime);
                            startActivity(intent1);
                        }
                    }
                } else if ("end".equals(from)) {
                    Data.end_province = mTvCity.getText().toString();
                    Data.end_location_str = item.getAddress() + item.getName();
                    intent.putExtra("XY", item.getPoint());
                    intent.putExtra("adStr", item.getName());
                    intent.putExtra("adStrDetail", item.getAddress());
                    item.getType();
                    mContext.setResult(Activity.RESULT_OK, intent);
                    // Mirror of the begin case: a known start plus a different end string opens
                    // the confirm screen, with the picked point as End.
                    if (mBeginPoint != null) {
                        if (Data.end_location_str.equals(Data.start_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        }
                        Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                        intent1.putExtra("Begin", mBeginPoint);
                        intent1.putExtra("End", item.getPoint());
                        intent1.putExtra("type", mType);
                        intent1.putExtra("num", mNumber);
                        intent1.putExtra("time", mTime);
                        startActivity(intent1);
                    }
                }
                // Reached by every path that did not return early, including a from value that is
                // neither begin nor end.
                finish();

            }

        });
        // Saved-address pick. Unlike the search list, the non-"7" begin branch takes Data.province
        // from the item's city and sets neither Data.zh_city nor the zh_city extra. Items built
        // from the server have an empty address, so the location string equals the name.
        mCommonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData item = mCommonAdapter.getItem(position);
                Intent intent = new Intent();
                if ("begin".equals(from)) {
                    if ("7".equals(mType)) {
                        mKm = getIntent().getDoubleExtra("km", 0.0);
                        mMinutes = getIntent().getIntExtra("alltime", 0);
                        Data.province = mTvCity.getText().toString();
                        Data.zh_city = TextUtil.isEmpty(mZh_city) ? Data.zh_province : mZh_city;
                        Data.start_location_str = item.getAddress() + item.getName();
                        intent.putExtra("XY", item.getPoint());
                        intent.putExtra("adStr", item.getName());
                        intent.putExtra("adStrDetail", item.getAddress());
                        intent.putExtra("zh_city", mZh_city);
                        mContext.setResult(Activity.RESULT_OK, intent);
                        Data.end_location_str = "";
                        Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                        intent1.putExtra("Begin", item.getPoint());
                        intent1.putExtra("End", new LatLonPoint(0, 0));
                        intent1.putExtra("type", mType);
                        intent1.putExtra("num", mNumber);
                        intent1.putExtra("time", mTime);
                        intent1.putExtra("days",days);
                        intent1.putExtra("km",mKm);
                        intent1.putExtra("alltime",mMinutes);
                        startActivity(intent1);
                    } else {
                        Data.province = item.getCity();
                        Data.start_location_str = item.getAddress() + item.getName();
                        intent.putExtra("XY", item.getPoint());
                        intent.putExtra("adStr", item.getName());
                        intent.putExtra("adStrDetail", item.getAddress());
                        mContext.setResult(Activity.RESULT_OK, intent);
                        if (mEndPoint != null) {
                            if (Data.start_location_str.equals(Data.end_location_str)) {
                                finish();
                                showToast(getString(R.string.address_faile));
                                return;
                            }
                            Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                            intent1.putExtra("Begin", item.getPoint());
                            intent1.putExtra("End", mEndPoint);
                            intent1.putExtra("type", mType);
                            intent1.putExtra("num", mNumber);
                            intent1.putExtra("time", mTime);
                            startActivity(intent1);
                        }
                    }

                } else if ("end".equals(from)) {
                    Data.end_province = item.getCity();
                    Data.end_location_str = item.getAddress() + item.getName();
                    intent.putExtra("XY", item.getPoint());
                    intent.putExtra("adStr", item.getName());
                    intent.putExtra("adStrDetail", item.getAddress());
                    mContext.setResult(Activity.RESULT_OK, intent);
                    if (mBeginPoint != null) {
                        if (Data.end_location_str.equals(Data.start_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        }
                        Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                        intent1.putExtra("Begin", mBeginPoint);
                        intent1.putExtra("End", item.getPoint());
                        intent1.putExtra("type", mType);
                        intent1.putExtra("num", mNumber);
                        intent1.putExtra("time", mTime);
                        startActivity(intent1);
                    }
                }
                finish();
            }
        });  //选中某列
        // Recommended-address pick. It has no type "7" branch; otherwise it follows the same
        // store, compare and confirm steps as the saved-address list.
        mTuijianList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData item = mTuijianAdapter.getItem(position);
                Intent intent = new Intent();
                if ("begin".equals(from)) {
                    Data.province = item.getCity();
                    Data.start_location_str = item.getAddress() + item.getName();
                    intent.putExtra("XY", item.getPoint());
                    intent.putExtra("adStr", item.getName());
                    intent.putExtra("adStrDetail", item.getAddress());
                    mContext.setResult(Activity.RESULT_OK, intent);
                    if (mEndPoint != null) {
                        if (Data.start_location_str.equals(Data.end_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        }
                        Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                        intent1.putExtra("Begin", item.getPoint());
                        intent1.putExtra("End", mEndPoint);
                        intent1.putExtra("type", mType);
                        intent1.putExtra("num", mNumber);
                        intent1.putExtra("time", mTime);
                        startActivity(intent1);
                    }
                } else if ("end".equals(from)) {
                    Data.end_province = item.getCity();
                    Data.end_location_str = item.getAddress() + item.getName();
                    intent.putExtra("XY", item.getPoint());
                    intent.putExtra("adStr", item.getName());
                    intent.putExtra("adStrDetail", item.getAddress());
                    mContext.setResult(Activity.RESULT_OK, intent);
                    if (mBeginPoint != null) {
                        if (Data.end_location_str.equals(Data.start_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        }
                        Intent intent1 = new Intent(mContext, ConfirmCallCarActivity.class);
                        intent1.putExtra("Begin", mBeginPoint);
                        intent1.putExtra("End", item.getPoint());
                        intent1.putExtra("type", mType);
                        intent1.putExtra("num", mNumber);
                        intent1.putExtra("time", mTime);
                        startActivity(intent1);
                    }
                }
                finish();
            }
        });  //选中某列

        initTitleBar();

        mEtKeyWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each edit. Leaving the recommended or saved list here makes any
                // typing show the search results.
                if (type == 2) {
                    mTvDefault.setTextColor(Color.parseColor("#e60012"));
                    mTvCommon.setTextColor(Color.parseColor("#666666"));
                    mList.setVisibility(View.VISIBLE);
                    mCommonList.setVisibility(View.GONE);
                    mTuijianList.setVisibility(View.GONE);
                    type = 1;
                }


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the delete icon and searches. The search type 110202 is
                // sent as an empty type for keyword searches. Empty text hides the icon and shows
                // the recommended list when it holds rows, otherwise the search list.
                if (!TextUtil.isEmpty(s.toString())) {
                    mImgDel.setVisibility(View.VISIBLE);
                    if (XI_AN_CODE.equals(mCityCode)) {
                        if ("110202".equals(mSearchType)) {
                            mPoiSearch.search(s.toString(), "西安", "");
                        } else {
                            mPoiSearch.search(s.toString(), "西安", mSearchType);
                        }
                    } else {
                        if ("110202".equals(mSearchType)) {
                            mPoiSearch.search(s.toString(), mCityCode, "");
                        } else {
                            mPoiSearch.search(s.toString(), mCityCode, mSearchType);
                        }
                    }
                } else {
                    mImgDel.setVisibility(View.INVISIBLE);
                    if (mTuijianData.size() > 0) {
                        mTvDefault.setTextColor(Color.parseColor("#e60012"));
                        mTvCommon.setTextColor(Color.parseColor("#666666"));
                        mList.setVisibility(View.GONE);
                        mTuijianList.setVisibility(View.VISIBLE);
                        mCommonList.setVisibility(View.GONE);
                        type = 2;
                    } else {
                        mTvDefault.setTextColor(Color.parseColor("#e60012"));
                        mTvCommon.setTextColor(Color.parseColor("#666666"));
                        mList.setVisibility(View.VISIBLE);
                        mCommonList.setVisibility(View.GONE);
                        mTuijianList.setVisibility(View.GONE);

                        type = 1;
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same city and type choice as onTextChanged for non-empty text; empty
                // text does nothing here.
                if (!TextUtil.isEmpty(s.toString())) {
                    if (XI_AN_CODE.equals(mCityCode)) {
                        if ("110202".equals(mSearchType)) {
                            mPoiSearch.search(s.toString(), "西安", "");
                        } else {
                            mPoiSearch.search(s.toString(), "西安", mSearchType);
                        }
                    } else {
                        if ("110202".equals(mSearchType)) {
                            mPoiSearch.search(s.toString(), mCityCode, "");
                        } else {
                            mPoiSearch.search(s.toString(), mCityCode, mSearchType);
                        }
                    }
                }

            }
        });

    }

    /**
     * The back arrow reports RESULT_CANCELED, so the caller can tell a back press from a pick.
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getResources().getString(R.string.activity_select_address));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    // 清除keywords
    public void onClear(View v) {
        // Setting empty text goes through the text watcher's empty branch, which hides the delete
        // icon and restores the default list.
        if (mEtKeyWords != null) {
            mEtKeyWords.setText("");
        }
    }

    /**
     * Request 12349 comes from the city picker. Request 1 comes from the home or company screens;
     * its non-null data is passed on unchanged as this activity's result before finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12349 && resultCode == RESULT_OK) {
            mZh_city = data.getStringExtra("zh_city");
            String cityName = data.getStringExtra("city");
            String cityCode = data.getStringExtra("cityCode");
            // The picker's label and code are used directly; getCityCodeByCity is not consulted
            // here.
            mTvCity.setText(cityName);
            mCityCode = cityCode;
            // Unlike onCreate, the five-argument search with mOriginPoint is chosen whenever
            // Data.zh_province contains the new zh_city, whatever the search type.
            if (!TextUtil.isEmpty(Data.zh_province) && Data.zh_province.contains(mZh_city)) {
                if (XI_AN_CODE.equals(mCityCode)) {
                    mPoiSearch.search("", "西安", mSearchType, from, mOriginPoint);
                } else {
                    mPoiSearch.search("", mCityCode, mSearchType, from, mOriginPoint);
                }
            } else {
                if (XI_AN_CODE.equals(mCityCode)) {
                    mPoiSearch.search("", "西安", mSearchType);
                } else {
                    mPoiSearch.search("", mCityCode, mSearchType);
                }
            }

            // Refetches the saved (and, for end, recommended) addresses for the newly chosen city
            // label.
            if ("begin".equals(from)) {
                getStartAddressList();
            } else if ("end".equals(from)) {
                getEndAddressList();

            }
        } else if (1 == requestCode && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }




    /**
     * Undoes the two IntentUtils registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
        IntentUtils.removeHomeCompany(this);
    }

    /**
     * Checks only the key code, not the action, so each Enter event is handled. It hides the
     * keyboard and runs the keyword search. Returning true consumes the key, so the EditText never
     * receives Enter.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
//处理回车事件
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            String keyword = mEtKeyWords.getText().toString();
            if (!TextUtil.isEmpty(keyword)) {
                if (XI_AN_CODE.equals(mCityCode)) {
                    if ("110202".equals(mSearchType)) {
                        mPoiSearch.search(keyword, "西安", "");
                    } else {
                        mPoiSearch.search(keyword, "西安", mSearchType);
                    }
                } else {
                    if ("110202".equals(mSearchType)) {
                        mPoiSearch.search(keyword, mCityCode, "");
                    } else {
                        mPoiSearch.search(keyword, mCityCode, mSearchType);
                    }
                }

            }
            return true;

        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Default tab: hides the home/company row. With an empty keyword it prefers the
            // recommended list when that list has rows (type 2); otherwise it shows the search
            // list (type 1).
            case R.id.tv_default:
                mHomeCompanyLl.setVisibility(View.GONE);
                if (TextUtil.isEmpty(mEtKeyWords.getText().toString())) {
                    if (mTuijianData.size() > 0) {
                        mTvDefault.setTextColor(Color.parseColor("#e60012"));
                        mTvCommon.setTextColor(Color.parseColor("#666666"));
                        mList.setVisibility(View.GONE);
                        mTuijianList.setVisibility(View.VISIBLE);
                        mCommonList.setVisibility(View.GONE);
                        type = 2;
                    } else {
                        mTvDefault.setTextColor(Color.parseColor("#e60012"));
                        mTvCommon.setTextColor(Color.parseColor("#666666"));
                        mList.setVisibility(View.VISIBLE);
                        mCommonList.setVisibility(View.GONE);
                        mTuijianList.setVisibility(View.GONE);
                        type = 1;
                    }

                } else {
                    mTvDefault.setTextColor(Color.parseColor("#e60012"));
                    mTvCommon.setTextColor(Color.parseColor("#666666"));
                    mList.setVisibility(View.VISIBLE);
                    mCommonList.setVisibility(View.GONE);
                    mTuijianList.setVisibility(View.GONE);
                    type = 1;
                }

                break;
            // Saved tab: shows the home/company row only for a member with a non-empty cid, then
            // shows the saved list as type 2.
            case R.id.tv_common:
                if (TextUtils.isEmpty(mUser.getMemberCid())) {
                    mHomeCompanyLl.setVisibility(View.GONE);
                } else {
                    mHomeCompanyLl.setVisibility(View.VISIBLE);
                }
                mTvDefault.setTextColor(Color.parseColor("#666666"));
                mTvCommon.setTextColor(Color.parseColor("#e60012"));
                mList.setVisibility(View.GONE);
                mCommonList.setVisibility(View.VISIBLE);
                mTuijianList.setVisibility(View.GONE);
                type = 2;
                break;

        }

    }

    /**
     * 获取起始点地址列表
     */
    private void getStartAddressList() {
        // Sends the member id, cid and current city label. Only a reply with code 1 replaces
        // mCommonData. Any other code, a parse error or onError leaves the list as it was.
        HttpASPNETRequest.getInstence().originAddress(mUser.getMemberId(), mContext, mUser.getMemberCid(), mTvCity.getText().toString(), new ServerCallback<String>() {

            @Override
            public void onSuccess(String response) {
                System.out.print(response);
                List<SearchData> data = new ArrayList<>();
                try {
                    JSONObject jsonObjectS = new JSONObject(response);
                    if (jsonObjectS.getInt("code") == 1) {
                        JSONArray jsonArray = jsonObjectS.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SearchData searchData = new SearchData();
                            JSONObject o = (JSONObject) jsonArray.get(i);
                            searchData.setName(o.getString("address"));
                            // Each row's "address" becomes the name. The point is read from the
                            // "latitud" and "longitude" keys, and the city is the label at reply
                            // time.
                            searchData.setPoint(new LatLonPoint(o.getDouble("latitud"), o.getDouble("longitude")));
                            searchData.setCity(mTvCity.getText().toString());
                            searchData.setAddress("");
                            data.add(searchData);
                        }
                        // Both branches leave mCommonData holding exactly the rows of this reply,
                        // which is empty when the array is empty.
                        if (data.size() > 0) {
                            mCommonData.clear();
                            mCommonData.addAll(data);
                            mCommonAdapter.notifyDataSetChanged();
                        } else {
                            mCommonData.clear();
                            mCommonAdapter.notifyDataSetChanged();
                        }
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

    /**
     * 获取终点地址列表
     */
    private void getEndAddressList() {
        // The progress dialog is dismissed in onError, on an answer other than code 1 or one that
        // cannot be read, in the type "2"/"4" branch, or by getTuijianEndAddressList once its
        // request returns.
        showProgressDialog(getString(R.string.loading));
        // Parses the same row format as getStartAddressList into mCommonData. It then highlights
        // the default tab and either shows the search list for type "2" or "4", or chains to
        // getTuijianEndAddressList.
        HttpASPNETRequest.getInstence().destinationAddress(mUser.getMemberId(), mContext, mUser.getMemberCid(), mTvCity.getText().toString(), new ServerCallback<String>() {

            @Override
            public void onSuccess(String response) {
                System.out.print(response);
                List<SearchData> data = new ArrayList<>();
                try {
                    JSONObject jsonObjectS = new JSONObject(response);
                    if (jsonObjectS.getInt("code") == 1) {
                        JSONArray jsonArray = jsonObjectS.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SearchData searchData = new SearchData();
                            JSONObject o = (JSONObject) jsonArray.get(i);
                            searchData.setName(o.getString("address"));
                            searchData.setPoint(new LatLonPoint(o.getDouble("latitud"), o.getDouble("longitude")));
                            searchData.setCity(mTvCity.getText().toString());
                            searchData.setAddress("");
                            data.add(searchData);
                        }
                        if (data.size() > 0) {
                            mCommonData.clear();
                            mCommonData.addAll(data);
                            mCommonAdapter.notifyDataSetChanged();
                        }
                        if (data.size() == 0) {
                            mCommonData.clear();
                            mCommonAdapter.notifyDataSetChanged();

                        }
                        mTvDefault.setTextColor(Color.parseColor("#e60012"));
                        mTvCommon.setTextColor(Color.parseColor("#666666"));

                        if ("2".equals(mType) || "4".equals(mType)) {
                            mCommonList.setVisibility(View.GONE);
                            mList.setVisibility(View.VISIBLE);
                            mTuijianList.setVisibility(View.GONE);
                            type = 1;
                            dismissProgressDialog();
                        } else {
                            getTuijianEndAddressList();
                        }

                    } else {
                        dismissProgressDialog();
                    }

                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                System.out.print(ex.toString());

            }
        });
    }

    /**
     * Turns the city label into the name sent to getCommonCity. An empty label gives "Beijing". In
     * a Chinese locale it returns the pinyin of the first cached city whose name the label
     * contains, or "" when none matches or the cache is empty ("[]"). In other locales the label
     * is returned unchanged.
     */
    private String checkCity(String name) {
        String cityName = "";
        if (TextUtil.isEmpty(name)) {
            cityName = "Beijing";
        } else {
            if (SystemUtil.isZh(mContext)) {
                String cityStr = mMCTPreferences.getString("MCT_CONFIG_CITY", "[]");
                Gson gson = new Gson();
                List<CityBean> cityBeanList = gson.fromJson(cityStr, new TypeToken<List<CityBean>>() {
                }.getType());
                for (CityBean cityBean : cityBeanList) {
                    if (name.contains(cityBean.getName())) {
                        cityName = cityBean.getPinyin();
                        break;
                    }
                }
            } else {
                cityName = name;
            }
        }
        return cityName;
    }

    /**
     * Dismisses the progress dialog on both success and error. A code-1 reply with rows fills
     * mTuijianData and shows the recommended list (type 2). An empty array shows the search list
     * (type 1) and leaves mTuijianData as it was, so the size checks in the tab and text watcher
     * still see any earlier rows.
     */
    private void getTuijianEndAddressList() {
        HttpASPNETRequest.getInstence().getCommonCity(checkCity(mTvCity.getText().toString()), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                System.out.print(response);
                List<SearchData> data = new ArrayList<>();
                try {
                    JSONObject jsonObjectS = new JSONObject(response);
                    if (jsonObjectS.getInt("code") == 1) {
                        JSONArray jsonArray = jsonObjectS.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SearchData searchData = new SearchData();
                            JSONObject o = (JSONObject) jsonArray.get(i);
                            searchData.setName(o.getString("address"));
                            // This endpoint's rows are read with the "latitude" key, unlike the
                            // saved-address replies.
                            searchData.setPoint(new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")));
                            searchData.setCity(mTvCity.getText().toString());
                            searchData.setAddress("");
                            data.add(searchData);
                        }
                        if (data.size() > 0) {
                            mTuijianData.clear();
                            mTuijianData.addAll(data);
                            mTuijianAdapter.notifyDataSetChanged();
                            mTuijianList.setVisibility(View.VISIBLE);
                            mList.setVisibility(View.GONE);
                            mCommonList.setVisibility(View.GONE);
                            type = 2;
                        }
                        if (data.size() == 0) {
                            mTuijianList.setVisibility(View.GONE);
                            mList.setVisibility(View.VISIBLE);
                            mCommonList.setVisibility(View.GONE);
                            type = 1;

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                System.out.print(ex.toString());

            }
        });
    }


    /**
     * Passes both points, either of which may be null, and maps from to "start" for begin and to
     * "end" for any other value. Request code 1 sends its result through onActivityResult, which
     * forwards it and finishes.
     */
    public void onHome(View view) {
        Intent intent = new Intent(this, SearchHomeAddressActivity.class);
        intent.putExtra("Begin", mBeginPoint);
        intent.putExtra("End", mEndPoint);
        intent.putExtra("type", mType);
        intent.putExtra("num", mNumber);
        intent.putExtra("time", mTime);
        if ("begin".equals(from))
            intent.putExtra("from", "start");
        else
            intent.putExtra("from", "end");

        startActivityForResult(intent, 1);
    }

    /**
     * Same extras and request code as onHome, but opens the company address screen.
     */
    public void onCompany(View view) {
        Intent intent = new Intent(this, SearchCompanyAddressActivity.class);
        intent.putExtra("Begin", mBeginPoint);
        intent.putExtra("End", mEndPoint);
        intent.putExtra("type", mType);
        intent.putExtra("num", mNumber);
        intent.putExtra("time", mTime);
        if ("begin".equals(from))
            intent.putExtra("from", "start");
        else
            intent.putExtra("from", "end");
        startActivityForResult(intent, 1);
    }

    /**
     * Returns the zip of the first cached city whose name or pinyin equals the given text,
     * ignoring case. It returns null for empty input, for no match, or when the cache is empty. In
     * that last case it only starts mApp.reloadConfig, so this call still returns null and the
     * caller keeps the label text.
     */
    private String getCityCodeByCity(String city) {
        String cityCode = null;
        if (!TextUtils.isEmpty(city)) {
            String cityStr = mMCTPreferences.getString("MCT_CONFIG_CITY", "");
            if (TextUtil.isEmpty(cityStr)) {
                mApp.reloadConfig();
            } else {
                Gson gson = new Gson();
                List<CityBean> cityBeanList = gson.fromJson(cityStr, new TypeToken<List<CityBean>>() {
                }.getType());
                for (CityBean bean : cityBeanList) {
                    if (bean.getName().equalsIgnoreCase(city) || bean.getPinyin().equalsIgnoreCase(city)) {
                        cityCode = bean.getZip();
                        break;
                    }
                }
            }

        }
        return cityCode;
    }


}
