/*
 * Lets the user search for places in a chosen city, keep a list of saved home addresses on the
 * server, and pick one as a trip's start or end. Typing or pressing Enter runs mPoiSearch against
 * the city label's text. Tapping a suggestion uploads it and reloads the saved list through
 * getData, and the delete dialog in the row callback reloads it the same way. Tapping a saved
 * entry writes the pick into the shared Data fields. It then either hands the pick back to the
 * caller or, when the other endpoint came in the intent, opens ConfirmCallCarActivity.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.LocHomeAdapter;
import com.galriro.maitexi.adapter.LocSearchAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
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

public class SearchHomeAddressActivity extends BaseActivity implements View.OnClickListener {
    private String mCity;
    /**
     * Holds the city label's text rather than a separate code; it is set in onCreate and
     * onActivityResult and passed as the city argument to every search.
     */
    private String mCityCode;
    private TitleBar titleBar;
    private EditText mEtKeyWords;
    private ListView mList;
    private ImageView mImgDel;
    private LocSearchAdapter mAdapter;
    private PoiSearchUtil mPoiSearch;
    private LatLonPoint mBeginPoint, mEndPoint;
    private String mType;
    private String mTime;
    /**
     * Starts as an empty string, so searches pass "" as the type unless this is set to something
     * other than "110202".
     */
    private String mSearchType = "";
    private SharedPreferences mSp;
    /**
     * Editor for the "location_home_company" preferences; each write below calls commit, which
     * saves synchronously before the activity finishes.
     */
    private SharedPreferences.Editor mEditor;
    private String from;
    private TextView mTvCity;
    private ListView mHomeLv;
    private LocHomeAdapter mHomeAdapter;
    private String mZh_city = "";
    /**
     * Backing list shared with mHomeAdapter; getData clears and refills this same instance, so the
     * adapter keeps its reference and only needs notifyDataSetChanged.
     */
    private List<SearchData> mHomeList;
    /**
     * The adapter hands each row view here with its position as id and the row's SearchData as
     * params[0]; only Type.type_1 rows get a click that opens the delete confirmation.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View v, final Object id, final Type type, final Object... params) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is unboxed but unused; deletion relies on the bean's server id
                    // instead.
                    int position = (int) id;
                    final SearchData bean = (SearchData) params[0];
                    if (type == Type.type_1) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.btn_delete))
                                .setMessage(getString(R.string.delete_tip))
                                .setIcon(android.R.drawable.ic_delete)
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    // 设置确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirming action sits on the negative button, so
                                        // the dialog's ok label deletes while the neutral cancel
                                        // button does nothing.
                                        delAddress(bean.getId());
                                    }
                                })
                                .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
            });
        }
    };

    private String mNumber = "";

    /**
     * Asks the server to remove the saved address with this id, then branches on the response
     * "code": 1 reloads the list and shows "data", 9 logs the user out, and any other value shows
     * "message".
     */
    protected void delAddress(String id) {
        HttpASPNETRequest.getInstence().delete_home_company_address(mUser.getMemberId(),
                id, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            if (code == 1) {
                                getData();
                                showToast(object.getString("data"));
                            } else if (code == 9) {
                                IntentUtils.logout(mApp, mContext, "1");
                            } else {
                                showToast(object.getString("message"));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        // Registers this activity in the IntentUtils lists; onDestroy removes it from both again.
        IntentUtils.addActivity(this);
        IntentUtils.addHomeCompany(this);
        mSp = getSharedPreferences("location_home_company", Context.MODE_PRIVATE);
        mEditor = mSp.edit();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtKeyWords = (EditText) findViewById(R.id.et_input_keywords);
        mList = (ListView) findViewById(R.id.lv_tip_list);
        mHomeLv = (ListView) findViewById(R.id.lv_home);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mImgDel = (ImageView) findViewById(R.id.img_del);

        // Only one of Begin or End is normally known here; whichever is non-null decides whether a
        // saved pick leads straight to ConfirmCallCarActivity.
        mBeginPoint = getIntent().getParcelableExtra("Begin");
        mEndPoint = getIntent().getParcelableExtra("End");
        from = getIntent().getStringExtra("from");
        mType = getIntent().getStringExtra("type");
        mTime = getIntent().getStringExtra("time");
        // Passenger count and time are carried through unchanged so they can be passed on to
        // ConfirmCallCarActivity.
        mNumber = getIntent().getStringExtra("num");
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CheckCityActivity.class);
                // Request code 12349 must match the check in onActivityResult, or the chosen city
                // is ignored.
                startActivityForResult(intent, 12349);
            }
        });

        mCity = Data.citys;
        if (TextUtil.isEmpty(mCity)) {
            mTvCity.setText(Data.citys);
        } else {
            mTvCity.setText(mCity);
        }
        // Reads the label back, so the search city is whatever text the label ended up showing.
        mCityCode = mTvCity.getText().toString();

        mAdapter = new LocSearchAdapter(this);
        mList.setAdapter(mAdapter);

        // The search helper is given the suggestion adapter and list, so results appear in mList
        // without this activity handling them.
        mPoiSearch = PoiSearchUtil.getInstance(this, mAdapter, mList);

        mHomeList = new ArrayList<>();
        mHomeAdapter = new LocHomeAdapter(this, mHomeList, callback);
        mHomeLv.setAdapter(mHomeAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uploads the tapped suggestion as a saved address, using the label text as the
                // city and "1" as a fixed type argument.
                SearchData data = mAdapter.getItem(position);
                String cityEn = mTvCity.getText().toString();
                HttpASPNETRequest.getInstence().create_home_company_address(mUser.getMemberId(),
                         cityEn, "1", data, mUser.getMemberCid(),
                        mContext, new ServerCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The response body is not parsed here; any successful reply
                                // reloads the saved list and hides the suggestions.
                                getData();
                                mList.setVisibility(View.GONE);//隐藏搜索列表
                                System.out.println(result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                System.out.println(ex.toString());
                            }
                        });
            }
        });
        initTitleBar();
        mEtKeyWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shows the suggestion list before each change whenever start is non-negative,
                // which is an offset into the text.
                if (start >= 0) {
                    mList.setVisibility(View.VISIBLE);
                } else {
                    mList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text triggers a search on every change; afterTextChanged below
                // searches again for the same text, so each edit issues two searches.
                if (!TextUtil.isEmpty(s.toString())) {
                    mImgDel.setVisibility(View.VISIBLE);
                    // "Xian" is replaced by the Chinese city name before searching, and a search
                    // type of "110202" is sent as an empty type.
                    if ("Xian".equals(mCityCode)) {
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
                    // Clearing the field hides both the delete icon and the suggestion list.
                    mImgDel.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the search rule used in onTextChanged; empty text only hides the list
                // and leaves the delete icon as onTextChanged set it.
                if (!TextUtil.isEmpty(s.toString())) {
                    if ("Xian".equals(mCityCode)) {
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
                    mList.setVisibility(View.GONE);
                }
            }
        });

        mHomeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData data = mHomeAdapter.getItem(position);
                // Start branch: the pick becomes the start point and is returned as the result
                // even when ConfirmCallCarActivity is also opened.
                if ("start".equals(from)) {//点击筛选页面起点选项以后，返回结果，转入确认叫车页面。
                    Intent intent = new Intent();
                    Data.province = data.getCity();
                    Data.start_location_str = data.getAddress();
                    intent.putExtra("XY", data.getPoint());
                    intent.putExtra("adStr", data.getAddress());
                    intent.putExtra("adStrDetail", "");
                    mContext.setResult(RESULT_OK, intent);
                    // Stores the picked address under the key memberId + "_Home", for example
                    // "42_Home" for member id 42.
                    mEditor.putString(mUser.getMemberId() + "_" + "Home", data.getAddress()).commit();
                    if (mEndPoint != null) {
                        // Picking a start whose address string equals the stored end string
                        // finishes with an error toast instead of opening the confirmation screen.
                        if (Data.start_location_str.equals(Data.end_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        }
                        Intent confirmIntent = new Intent(mContext, ConfirmCallCarActivity.class);
                        confirmIntent.putExtra("Begin", data.getPoint());
                        confirmIntent.putExtra("End", mEndPoint);
                        confirmIntent.putExtra("type", mType);
                        confirmIntent.putExtra("num", mNumber);//恢复人数
                        confirmIntent.putExtra("time", mTime);// 恢复时间
                        startActivity(confirmIntent);
                    }
                    // Reached both after opening the confirmation screen and when no end point
                    // came in, in which case only the result goes back.
                    finish();
                } else {//点击筛选页面终点选项以后，返回结果，转入确认叫车页面。
                    Data.end_province = data.getCity();
                    Data.end_location_str = data.getAddress();
                    // Without a begin point the pick is only handed back, as the start branch does
                    // without an end point.
                    if (mBeginPoint != null) {
                        if (Data.end_location_str.equals(Data.start_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        }
                        // Unlike the start branch, the pick is saved to preferences only when a
                        // begin point exists and differs from the start string.
                        mEditor.putString(mUser.getMemberId() + "_" + "Home", data.getAddress()).commit();
                        Intent confirmIntent = new Intent(mContext, ConfirmCallCarActivity.class);
                        confirmIntent.putExtra("Begin", mBeginPoint);
                        confirmIntent.putExtra("End", data.getPoint());
                        confirmIntent.putExtra("type", mType);
                        confirmIntent.putExtra("num", mNumber);//恢复人数
                        confirmIntent.putExtra("time", mTime);// 恢复时间
                        startActivity(confirmIntent);
                        // Opens the confirmation screen and then calls IntentUtils.finishAll
                        // instead of finishing only this activity.
                        IntentUtils.finishAll();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("XY", data.getPoint());
                        intent.putExtra("adStr", data.getAddress());
                        intent.putExtra("adStrDetail", "");
                        mContext.setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        getData();
    }

    /**
     * Fetches saved addresses with type "1" and, on code 1, rebuilds mHomeList from the "data"
     * array; any other code only shows "message", with no logout path as in delAddress.
     */
    private void getData() {
        HttpASPNETRequest.getInstence().get_home_company_address(mUser.getMemberId(),
                 mContext, mUser.getMemberCid(), "1",
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            if (code == 1) {
                                mHomeList.clear();
                                JSONArray list = object.getJSONArray("data");
                                for (int i = 0; i < list.length(); i++) {
                                    SearchData bean = new SearchData();
                                    JSONObject obj = (JSONObject) list.get(i);
                                    bean.setId(obj.getString("ID"));
                                    // Display names come from the array index, so three entries
                                    // become "Home1", "Home2" and "Home3" whatever the server
                                    // sends.
                                    bean.setName("Home" + (i + 1));
                                    bean.setAddress(obj.getString("AddressEn"));
                                    bean.setCity(obj.getString("CityEn"));
                                    // LatLonPoint takes latitude first, matching the Latitude and
                                    // Longitude fields read here.
                                    bean.setPoint(new LatLonPoint(obj.getDouble("Latitude"), obj.getDouble("Longitude")));
                                    mHomeList.add(bean);
                                }
                                mHomeAdapter.notifyDataSetChanged();
                            } else {
                                showToast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // If any entry fails to parse, the list keeps the entries added before
                            // it, and notifyDataSetChanged is skipped.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println(ex.toString());
                    }
                });
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        // 标题颜色
        titleBar.setTitleColor(Color.BLACK);
        // 标题
        titleBar.setTitle("");
        // 左键图标
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        // 左键功能
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_CANCELED, so the caller gets no "XY" or "adStr"
                // extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Hides the suggestions and empties the field; setting "" also fires the text watcher, which
     * hides the list and the delete icon.
     */
    public void onClear(View view) {
        mList.setVisibility(View.GONE);
        if (mEtKeyWords != null) {
            mEtKeyWords.setText("");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the city picker updates the label and mCityCode, so later
        // searches use the new city.
        if (requestCode == 12349 && resultCode == RESULT_OK) {//选择城市页面返回
            // The Chinese city name is kept in mZh_city, while the label and searches use the
            // "city" extra.
            mZh_city = data.getStringExtra("zh_city");
            String city = data.getStringExtra("city");
            mTvCity.setText(city);
            mCityCode = mTvCity.getText().toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
        IntentUtils.removeHomeCompany(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Maps an address string to a city: empty input gives "Beijing"; in a Chinese locale it
     * returns the pinyin of the first configured CityBean whose name appears in s, or "" if none
     * match; otherwise it returns s unchanged.
     */
    private String checkCity(String s) {
        String city;
        String placename = "";

        if (TextUtil.isEmpty(s)) {
            city = "Beijing";
        } else {
            if (SystemUtil.isZh(mContext)) {
                // City list comes as JSON from mMCTPreferences under "MCT_CONFIG_CITY" and is
                // parsed with Gson into CityBean objects.
                String cityJson = mMCTPreferences.getString("MCT_CONFIG_CITY", "");
                Gson gson = new Gson();
                List<CityBean> list = gson.fromJson(cityJson, new TypeToken<List<CityBean>>() {
                }.getType());
                for (CityBean cityBean : list) {
                    if (s.contains(cityBean.getName())) {
                        placename = cityBean.getPinyin();
                        break;
                    } else {
                        placename = "";
                    }
                }
                city = placename;
            } else {
                city = s;
            }
        }
        return city;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Enter key event is handled here, both press and release, and returns true, so it
        // never reaches super; any other key goes to super.dispatchKeyEvent.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // Hides the soft keyboard from the focused view's window before searching with the
                // current field text.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                }
                String s = mEtKeyWords.getText().toString();

                // Applies the same city and type rule as the text watcher, so Enter repeats the
                // search for text already being searched.
                if (!TextUtil.isEmpty(s)) {
                    if ("Xian".equals(mCityCode)) {
                        if ("110202".equals(mSearchType)) {
                            mPoiSearch.search(s, "西安", "");
                        } else {
                            mPoiSearch.search(s, "西安", mSearchType);
                        }
                    } else {
                        if ("110202".equals(mSearchType)) {
                            mPoiSearch.search(s, mCityCode, "");
                        } else {
                            mPoiSearch.search(s, mCityCode, mSearchType);
                        }
                    }
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
