/*
 * Lets the user search for a company address, saves a chosen search hit to the server, lists the
 * saved company addresses and uses a tapped one as a trip start or end point. onCreate wires the
 * views and loads the saved list through getData; adding an address from the suggestions or
 * deleting one reloads that list through getData again. Picking a saved address writes into the
 * static Data start/end strings, remembers it in SharedPreferences, and either returns it to the
 * caller or opens ConfirmCallCarActivity when the opposite endpoint arrived in the intent.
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
import com.galriro.maitexi.adapter.LocCompanyAdapter;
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

/**
 * Reads the intent extras "Begin", "End", "from", "type", "time" and "num"; a "from" of "start"
 * means the pick is the trip start, and any other value means it is the end.
 */
public class SearchCompanyAddressActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private ImageView mImgDel;

    private EditText mEtKeyWords;
    private TextView mTvCity;
    private ListView mList,mHomeLv;
    /**
     * Opposite endpoint already chosen by the caller, or null; whichever one is set decides
     * whether a pick finishes the route or is only handed back.
     */
    private LatLonPoint mBeginPoint, mEndPoint;
    private LocSearchAdapter mAdapter;
    private String from, mCity;
    private PoiSearchUtil mPoiSearch;
    /**
     * Passed as the third search argument, except that the value "110202" is replaced by an empty
     * string before searching.
     */
    private String mSearchType = "";
    /**
     * Holds the city text shown in mTvCity rather than a separate code, and is the city each
     * search runs in.
     */
    private String mCityCode;
    private String mZh_city="";
    private String mType, mTime;
    /**
     * Private preferences file "location_home_company"; the last company address used is stored
     * under the member id plus "_Company".
     */
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;
    private String mNumber = "";
    private LocCompanyAdapter mHomeAdapter;
    /**
     * Backs mHomeAdapter; getData clears and refills this same list in place, so the adapter never
     * needs a new list reference.
     */
    private List<SearchData> mHomeList;

    /**
     * Called by LocCompanyAdapter for a row view; it attaches a click listener to that view, and
     * only the type_1 case asks whether to delete the row's address.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View convertView, final Object id, final Type type, final Object... param) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) id;
                    final SearchData bean = (SearchData) param[0];
                    if (type == Type.type_1) {
                        // The negative button, labelled OK, runs the delete, while the neutral
                        // cancel button only closes the dialog.
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.btn_delete))
                                .setMessage(getString(R.string.delete_tip))
                                .setIcon(android.R.drawable.ic_delete)
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Deletes by the server ID that getData stored on the
                                        // bean; on success delAddress reloads the list.
                                        delAddress(bean.getId());
                                    }
                                }).setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).show();
                    }
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company_address);
        // Registering here lets IntentUtils.finishAll close this screen from the end-point branch;
        // onDestroy removes both registrations.
        IntentUtils.addActivity(this);
        IntentUtils.addHomeCompany(this);
        mSp = this.getSharedPreferences("location_home_company", Context.MODE_PRIVATE);
        mEditor = mSp.edit();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtKeyWords = (EditText) findViewById(R.id.et_input_keywords);
        mList = (ListView) findViewById(R.id.lv_tip_list);
        mHomeLv = (ListView) findViewById(R.id.lv_home);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mImgDel = (ImageView) findViewById(R.id.img_del);

        mBeginPoint = getIntent().getParcelableExtra("Begin");
        mEndPoint = getIntent().getParcelableExtra("End");
        from = getIntent().getStringExtra("from");
        mType = getIntent().getStringExtra("type");
        mTime = getIntent().getStringExtra("time");
        mNumber = getIntent().getStringExtra("num");

        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CheckCityActivity.class);
                // Request code 12349 is the one onActivityResult checks to accept the chosen city.
                startActivityForResult(intent, 12349);
            }
        });

        mCity = Data.citys;
        if(TextUtil.isEmpty(mCity)){
            mTvCity.setText(Data.citys);
        }else {
            mTvCity.setText(mCity);
        }
        // The search city is read back from the label, so it always matches what the user sees.
        mCityCode = mTvCity.getText().toString();

        mAdapter = new LocSearchAdapter(this);
        mList.setAdapter(mAdapter);
        // The utility receives the suggestion adapter and list, so search results are shown
        // through mAdapter without further code here.
        mPoiSearch = PoiSearchUtil.getInstance(this, mAdapter, mList);

        mHomeList = new ArrayList<>();
        mHomeAdapter = new LocCompanyAdapter(this, mHomeList, callback);
        mHomeLv.setAdapter(mHomeAdapter);

        // Tapping a suggestion saves it on the server as a company address in the label's city,
        // then reloads the saved list and hides the suggestions; nothing is returned to the
        // caller.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData data = mAdapter.getItem(position);
                String city = mTvCity.getText().toString();
                // Category "2" is the same value getData passes when listing, so a saved address
                // shows up in the reloaded list.
                HttpASPNETRequest.getInstence().create_home_company_address(mUser.getMemberId(), city, "2", data, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        getData();
                        mList.setVisibility(View.GONE);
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
                if (start >= 0) {
                    mList.setVisibility(View.VISIBLE);
                }else {
                    mList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the clear icon and searches; the city "Xian" is replaced by
                // its Chinese-script name, e.g. mCityCode "Xian" with mSearchType "" gives
                // search(text, "西安", "").
                if (!TextUtil.isEmpty(s.toString())) {
                    mImgDel.setVisibility(View.VISIBLE);
                    if ("Xian".equals(mCityCode)) {
                        if("110202".equals(mSearchType)){
                            mPoiSearch.search(s.toString(), "西安", "");
                        }else {
                            mPoiSearch.search(s.toString(), "西安", mSearchType);
                        }
                    }else {
                        if("110202".equals(mSearchType)) {
                            mPoiSearch.search(s.toString(), mCityCode, "");
                        } else {
                            mPoiSearch.search(s.toString(), mCityCode, mSearchType);
                        }
                    }
                } else {
                    // Empty text, including the text cleared by onClear, hides both the clear icon
                    // and the suggestion list.
                    mImgDel.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the same city and type rules as onTextChanged on the final text.
                if (!TextUtil.isEmpty(s.toString())) {
                    if ("Xian".equals(mCityCode)) {
                        if("110202".equals(mSearchType)){
                            mPoiSearch.search(s.toString(), "西安", "");
                        }else {
                            mPoiSearch.search(s.toString(), "西安", mSearchType);
                        }
                    }else {
                        if("110202".equals(mSearchType)) {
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


        // Tapping a saved address uses it as the start or end point, depending on "from".
        mHomeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData data = mHomeAdapter.getItem(position);
                if ("start".equals(from)) {
                    Intent intent = new Intent();
                    // Start picks go into Data.province and Data.start_location_str, where the end
                    // branch compares them against the end point.
                    Data.province = data.getCity();
                    Data.start_location_str = data.getAddress();
                    intent.putExtra("XY", data.getPoint());
                    intent.putExtra("adStr", data.getAddress());
                    intent.putExtra("adStrDetail", "");
                    // The result is set before any branch, so the caller still receives it when
                    // this screen later finishes.
                    mContext.setResult(RESULT_OK, intent);
                    // commit writes the preference synchronously before the screen can finish.
                    mEditor.putString(mUser.getMemberId()+"_Company", data.getAddress()).commit();

                    if (mEndPoint != null) {
                        // Identical start and end strings end the flow: this screen finishes with
                        // a failure toast and no confirmation screen, e.g. start "X Tower" with
                        // Data.end_location_str "X Tower".
                        if (Data.start_location_str.equals(Data.end_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                            return;
                        } else {
                            Intent intent2 = new Intent(mContext, ConfirmCallCarActivity.class);
                            intent2.putExtra("Begin", data.getPoint());
                            intent2.putExtra("End", mEndPoint);
                            intent2.putExtra("type", mType);
                            intent2.putExtra("num", mNumber);
                            intent2.putExtra("time", mTime);

                            // The confirmation screen gets the picked point as "Begin" and the
                            // caller's point as "End", together with the passed-through type, num
                            // and time.
                            startActivity(intent2);
                        }
                    }
                    // Reached whether or not an end point was known, closing this screen after the
                    // result or the confirmation start.
                    finish();
                } else {
                    // End picks are stored in the static Data fields first, so the duplicate check
                    // below compares against the stored start string.
                    Data.end_province = data.getCity();
                    Data.end_location_str = data.getAddress();


                    // Without a begin point the pick is only handed back, as the start branch does
                    // without an end point.
                    if (mBeginPoint != null) {
                        if (Data.end_location_str.equals(Data.start_location_str)) {
                            finish();
                            showToast(getString(R.string.address_faile));
                        } else {
                            // Unlike the start branch, the address is remembered only after it
                            // passes the duplicate check.
                            mEditor.putString(mUser.getMemberId()+"_Company", data.getAddress()).commit();
                            Intent intent2 = new Intent(mContext, ConfirmCallCarActivity.class);
                            intent2.putExtra("Begin", mBeginPoint);
                            intent2.putExtra("End", data.getPoint());
                            intent2.putExtra("type", mType);
                            intent2.putExtra("num", mNumber);
                            intent2.putExtra("time", mTime);
                            startActivity(intent2);

                            // finishAll closes every activity registered through addActivity, this
                            // one included, so the stack under the confirmation screen is cleared.
                            IntentUtils.finishAll();
                        }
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
     * Fetches the member's saved company addresses in category "2" and rebuilds mHomeList; code 1
     * means success and any other code shows the server's "message".
     */
    private void getData() {
        HttpASPNETRequest.getInstence().get_home_company_address(mUser.getMemberId(), mContext, mUser.getMemberCid(),"2",new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if(code == 1){
                        // The list is cleared before it is refilled, so addresses deleted on the
                        // server disappear after a reload.
                        mHomeList.clear();
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            SearchData address = new SearchData();
                            JSONObject data = (JSONObject)array.get(i);
                            address.setId(data.getString("ID"));
                            // Display names come from position, not from the server, e.g. the
                            // third entry becomes "Company3".
                            address.setName("Company" + (i+1));
                            address.setAddress(data.getString("AddressEn"));
                            address.setCity(data.getString("CityEn"));
                            // Latitude comes before Longitude, matching the LatLonPoint(latitude,
                            // longitude) argument order.
                            address.setPoint(new LatLonPoint(data.getDouble("Latitude"), data.getDouble("Longitude")));
                            mHomeList.add(address);
                        }
                        mHomeAdapter.notifyDataSetChanged();
                    } else {
                        showToast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A parse failure after the clear leaves the list partly refilled, and
                    // notifyDataSetChanged is not reached.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println(ex.toString());
            }
        });

    }

    /**
     * Sets up the title bar with an empty title and a back icon on the left.
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle("");
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets no address.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Hides the suggestions and empties the input; the text watcher then hides the clear icon as
     * well.
     */
    public void onClear(View view) {
        mList.setVisibility(View.GONE);
        if (mEtKeyWords != null) {
            mEtKeyWords.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful CheckCityActivity result changes the city; the returned "city" becomes
        // both the label and the search city, while "zh_city" is stored in mZh_city.
        if(requestCode == 12349 && resultCode == RESULT_OK) {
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed on both its press and its release, so the keyboard is hidden and the
        // search runs for each event, never reaching default key handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            String search = mEtKeyWords.getText().toString();
            // Uses the same city and type substitution as the text watcher, so Enter re-runs the
            // current query.
            if (!TextUtil.isEmpty(search)) {
                if ("Xian".equals(mCityCode)) {
                    if("110202".equals(mSearchType)) {
                        mPoiSearch.search(search, "西安", "");
                    }else {
                        mPoiSearch.search(search, "西安", mSearchType);
                    }
                }else {
                    if("110202".equals(mSearchType)){
                        mPoiSearch.search(search, mCityCode, "");
                    }else {
                        mPoiSearch.search(search, mCityCode, mSearchType);
                    }
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Deletes one saved address by its server ID; code 1 reloads the list and shows the "data"
     * text, code 9 logs the user out with "1", and any other code shows "message".
     */
    protected void delAddress(String id) {
        HttpASPNETRequest.getInstence().delete_home_company_address(mUser.getMemberId(),id, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 1) {
                        getData();
                        showToast(obj.getString("data"));
                    } else if(code == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        showToast(obj.getString("message"));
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
    public void onClick(View v) {
        // No view ids are handled, so every click falls to the default case.
        int viewId = v.getId();
        switch (viewId){
            default:
                break;
        }
    }

    /**
     * Returns "Beijing" for empty input; in a Chinese locale it returns the pinyin of the first
     * configured city whose name occurs in the input, otherwise the input unchanged.
     */
    private String checkCity(String city) {
        if (TextUtil.isEmpty(city)) {
            city = "Beijing";
        }else {
            if (SystemUtil.isZh(mContext)) {
                // The city list is read from the JSON stored under "MCT_CONFIG_CITY" in
                // mMCTPreferences and parsed by Gson into CityBean entries.
                String cityJson = mMCTPreferences.getString("MCT_CONFIG_CITY", "");
                List<CityBean> cityList = new Gson().fromJson(cityJson, new TypeToken<List<CityBean>>(){}.getType());
                // Pinyin of the first configured city whose name occurs in the input, or "" if none does
                String match = "";
                for (CityBean bean:cityList) {
                    if (city.contains(bean.getName())) {
                        match = bean.getPinyin();
                        break;
                    }
                }
                // In the Chinese-locale branch the input is always replaced, so an input naming no
                // configured city returns an empty string rather than the input.
                city = match;
            }
        }
        return city;
    }
}
