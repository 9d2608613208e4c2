/*
 * Collects the last registration details (password twice, a display name, a gender from a spinner
 * and a nationality picked on another screen), then runs three network steps in a chain: sign up,
 * sign in with the same password, and connect to RongIM before the main screen opens. The phone,
 * code and area values come from intent extras read in onCreate, and signUp and login depend on
 * them. A terms page is loaded into a WebView chosen by the saved language, and onTerms shows or
 * hides it. One progress dialog stays open across the chained steps, and the error branches
 * dismiss it.
 */
package com.galriro.maitexi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPasswordActivity extends BaseActivity {

    private TitleBar titleBar;
    private Spinner spinner;
    private EditText mEtPassword,mEtConfirmPassword,mEtName;
    private TextView mTvNatioin;
    private Phone mPhone;
    private String mCode,mAreaName,mAreaCode,mEmail;
    /**
     * Starts empty and is set only in onActivityResult; onNext reads the nationality from the
     * TextView, not from this field.
     */
    private String mNation="";
    private WebView mWeb;
    /**
     * Server gender code. The default "1" matches spinner position 0 (the first entry), so the
     * value is consistent before the listener ever fires.
     */
    private String mGender="1";

    private List<String> genderData;
    private ArrayAdapter<String> genderAdapter;
    private CheckBox mCbAgree;
    /**
     * True means the next onTerms call shows the terms WebView; each call flips the flag and the
     * visibility together.
     */
    private boolean isShow=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        // These extras are written by the previous registration step. mPhone must be non-null,
        // because login dereferences it.
        mPhone= (Phone) getIntent().getSerializableExtra("phone");
        mAreaCode=getIntent().getStringExtra("areacode");
        mCode=getIntent().getStringExtra("code");
        mAreaName=getIntent().getStringExtra("areaname");
        mEmail=getIntent().getStringExtra("email");
        // The order of entries matters: the listener maps position 0 to "1" and every other
        // position to "2".
        genderData = new ArrayList<String>();
        genderData.add(getString(R.string.man));
        genderData.add(getString(R.string.female));
        genderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genderData);
        //下拉列表的样式
        genderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(genderAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                // Position 0 (first entry) sends "1". Any other position, which here can only be
                // 1, sends "2".
                if (i == 0) {
                    mGender = "1";

                }else {
                    mGender ="2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Chooses a terms page from the saved language. "TW" is compared case-sensitively. "en"
        // and any unlisted value both fall back to the English page.
        String defaultLanguage = getDefaultLanguage(mContext);
        String termsUrl="";
        if("en".equals(defaultLanguage)){
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUse.html?t=";
        }else if("ja".equals(defaultLanguage)){
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUseJa.html?t=";
        }else if("ko".equals(defaultLanguage)){
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUseKo.html?t=";
        }else if("TW".equals(defaultLanguage)){
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUseTw.html?t=";
        }else if("zh".equals(defaultLanguage)){
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUseZh.html?t=";
        }else if("ru".equals(defaultLanguage)){
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUseRu.html?t=";
        }else {
            termsUrl= Url.getInstance().getBaseASPNETUrl()+"/html/termsUse.html?t=";
        }
        // Appending the current time in milliseconds to the t parameter gives each load a distinct
        // URL.
        mWeb.loadUrl(termsUrl+System.currentTimeMillis());
    }

    private void initView() {
        titleBar= (TitleBar) findViewById(R.id.title_bar);
        spinner= (Spinner) findViewById(R.id.spinner);
        mEtPassword= (EditText) findViewById(R.id.et_password);
        mEtName= (EditText) findViewById(R.id.et_name);
        mTvNatioin= (TextView) findViewById(R.id.tv_nationality);
        mEtConfirmPassword= (EditText) findViewById(R.id.et_confirm_password);
        mWeb= (WebView) findViewById(R.id.web);
        mCbAgree= (CheckBox) findViewById(R.id.cb_agree);

    }
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_register));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClearName(View view) {
        mEtName.setText("");
    }

    /**
     * Toggles the WebView between VISIBLE and GONE. The first call always shows it, because isShow
     * starts true.
     */
    public void onTerms(View view) {
        if(isShow){
            mWeb.setVisibility(View.VISIBLE);
            isShow=false;
        }else{
            mWeb.setVisibility(View.GONE);
            isShow=true;
        }

    }

    public void onClear(View view) {
        mEtPassword.setText("");
    }

    public void onClearConfirm(View view) {
        mEtConfirmPassword.setText("");
    }


    /**
     * Checks run in a fixed order and stop at the first one that fails, each with its own toast.
     * For example, a 5-character password fails the length check before the confirmation is
     * compared, and the terms box is only checked once the name passes.
     */
    public void onNext(View view) {
        final String password = mEtPassword.getText().toString();
        final String comfirmpwd = mEtConfirmPassword.getText().toString();
        final String name = mEtName.getText().toString();
        final String nationality = mTvNatioin.getText().toString();
        if(TextUtil.isEmpty(password)){
            showToast(getString(R.string.hint_input_password), Gravity.CENTER);
            return;
        }
        // Accepts 6 to 20 characters inclusive. "abcdef" passes, while "abcde" and a 21-character
        // password are rejected.
        if(password.length()<6||password.length()>20){
            showToast(getString(R.string.toast_password_fail), Gravity.CENTER);
            return;
        }
        if(!password.equals(comfirmpwd)){
            showToast(getString(R.string.toast_confirm_password), Gravity.CENTER);
            return;
        }

        if(TextUtil.isEmpty(name)){
            showToast(getString(R.string.toast_name_fail), Gravity.CENTER);
            return;
        }
        // Rejects names made only of digits: "12345" is refused, while "Ann1" passes.
        if(stringFilter(name)){
            showToast(getString(R.string.toast_name_fail), Gravity.CENTER);
            return;
        }
        if(!mCbAgree.isChecked()){
            showToast(getString(R.string.hint_input_agree), Gravity.CENTER);
            return;
        }
        // The TextView receives its value in onActivityResult after the nation picker returns.
        if(TextUtil.isEmpty(nationality)){
            showToast(getString(R.string.hint_input_select_nationality), Gravity.CENTER);
            return;
        }


        // The dialog shown here is dismissed only in the failure branches or in connect's
        // callbacks, so it covers sign-up, sign-in and the RongIM connect.
        showProgressDialog(getString(R.string.submit));
        // Sends the verification code passed in from the previous screen, the confirmed password
        // (equal to password by this point), the name, the nationality text and mGender.
        HttpASPNETRequest.getInstence().signUp(mPhone,mContext, mCode, comfirmpwd, name,nationality,mGender,new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                System.out.print(response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int code=jsonObject.getInt("code");
                    // A server code of 1 means success. The dialog is left open and the same
                    // password goes straight to login; any other code dismisses the dialog and
                    // shows the server's message.
                    if(1==code){
                        login(comfirmpwd);
                    }else{
                        dismissProgressDialog();
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });
    }


    /**
     * Builds a partial UserView with only the number and area code, and sets it on the app before
     * sign-in. The sign-in success branch replaces it with the fuller user.
     */
    private void login(final String password) {
        UserView userView = new UserView();
        userView.setMobileNoarea(mPhone.getNumber());
        userView.setAreaCode(mAreaCode);
        mApp.setUserView(userView);
        // The account name is the area and number joined with no separator. For example, area "86"
        // and number "5551234" give "865551234".
        HttpASPNETRequest.getInstence().signIn(mPhone.getArea()+mPhone.getNumber(), mContext, password, new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int code=jsonObject.getInt("code");
                    if(1==code){
                        // Copies id, token, face, fullname and ry_token from the response into a
                        // fresh UserView. The username gets a "+" prefix, so "865551234" is stored
                        // as "+865551234".
                        JSONObject dataObj=jsonObject.getJSONObject("data");
                        UserView userView = new UserView();
                        userView.setMemberId(dataObj.getString("id"));
                        userView.setMemberCid(dataObj.getString("token"));//相当于TOKEN
                        userView.setAvatarUrl(dataObj.getString("face"));
                        userView.setName(dataObj.getString("fullname"));
                        userView.setRcToken(dataObj.getString("ry_token"));
                        userView.setPhone("+"+dataObj.getString("username"));
                        mApp.updateUser(userView);
                        // Called after updateUser, because connect's success handler reads the
                        // name and avatar back from mApp.getUserView().
                        connect(userView.getRcToken());
                    }else{
                        dismissProgressDialog();
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });
    }

    //名字全为数字时返回true
    public boolean stringFilter(String str)throws PatternSyntaxException {
        // Pattern.matches must match the whole string, so only a string made entirely of ASCII
        // digits returns true. The empty string also matches, but onNext rejects empty names
        // first.
        String regEx = "[0-9]*";
        return Pattern.matches(regEx, str);
    }

    public void onCheckNation(View view) {
        // Request code 1111 must match the check in onActivityResult.
        startActivityForResult(new Intent(mContext,CheckNationActivity.class),1111);
    }

    /**
     * 获取当前设置好的语言
     * @param context 上下文
     * @return String
     */
    private String getDefaultLanguage(Context context){
        // Reads the "language" key from the private "LanguageSetting" preferences, with "en" as
        // the default when the key is absent.
        SharedPreferences preferences = context.getSharedPreferences("LanguageSetting",Context.MODE_PRIVATE);
        String language ="en";
        if(preferences != null){
            language = preferences.getString("language",language);
        }
        return language;
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so the screen is removed from IntentUtils'
        // list when it is destroyed.
        IntentUtils.removeActivity(this);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1111 updates the nationality. The value is taken
        // from the extra keyed "en" and also shown in the TextView that onNext reads.
        if(requestCode==1111&&resultCode==RESULT_OK){
            mNation= data.getStringExtra("en");
            mTvNatioin.setText(mNation);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Connects to RongIM with the given token. On success it registers the current user's name and
     * avatar and opens the main screen; a connect error or a database that fails to open dismisses
     * the dialog and shows a failure toast.
     */
    public void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("com.maitexi.rc","userid:"+s+"链接成功");
                dismissProgressDialog();
                // s is the user id returned by the connect callback. The name and avatar come from
                // the UserView stored by updateUser in login.
                RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(s,mApp.getUserView().getName(),Uri.parse(mApp.getUserView().getAvatarUrl())));
                IntentUtils.jumpMainActivityBind(mContext);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                // Only a non-success database status reports a failure. A successful open does
                // nothing here and leaves onSuccess to finish the flow.
                if (!RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(databaseOpenStatus)) {
                    dismissProgressDialog();
                    showToast(getString(R.string.toast_fail));
                }
            }
        });
    }
}
