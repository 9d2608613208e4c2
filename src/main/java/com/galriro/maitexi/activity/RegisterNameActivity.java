/*
 * Final registration step: collects a display name, shows a language-specific terms page, and
 * requires the agree box before it submits all collected registration data. A successful
 * registration is followed at once by a login, which fills a UserView, stores it on the
 * application object, opens the main screen and then connects the RongIM client with the returned
 * token. Each server call first fetches the server time "t" into mNowTime. The progress dialog
 * opened in regSave stays up through the login chain and is dismissed there. The view field is
 * written by login and read later by the connect callback.
 */
package com.galriro.maitexi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterNameActivity extends BaseActivity {

    private String mPhone;
    private String mAreaCode;
    private String mAreaName;
    private String mEmail;
    private String mPassword;
    private EditText mEtName;
    private WebView mWeb;
    /**
     * True while the terms page is hidden, so the first tap on onTerms shows it.
     */
    private boolean isShow = true;
    private String mNowTime;
    private TitleBar titleBar;
    private CheckBox mCbAgree;
    /**
     * Set by login before connect is called; the connect success callback reads its mobile-checked
     * flag.
     */
    private UserView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_name);

        IntentUtils.addActivity(this); // 添加Activity到堆栈

        mPhone = getIntent().getStringExtra("phone");
        mAreaCode = getIntent().getStringExtra("areacode");
        mAreaName = getIntent().getStringExtra("areaname");
        mEmail = getIntent().getStringExtra("email");
        mPassword = getIntent().getStringExtra("password");

        initView();
        initTitleBar();

        // The English page is the default, so a saved language that matches none of the branches
        // below still gets it.
        String url = "https://www.terms-host.example/api/html/termsUse.html?t=";

        String lang = getDefaultLanguage(mContext);
        if("en".equals(lang)){
            url = "https://www.terms-host.example/api/html/termsUse.html?t=";
        } else if ("ja".equals(lang)){
            url = "https://www.terms-host.example/api/html/termsUseJa.html?t=";
        } else if ("ko".equals(lang)){
            url = "https://www.terms-host.example/api/html/termsUseKo.html?t=";
        } else if ("TW".equals(lang)){
            url = "https://www.terms-host.example/api/html/termsUseTw.html?t=";
        } else if ("zh".equals(lang)){
            url = "https://www.terms-host.example/api/html/termsUseZh.html?t=";
        }

        mWeb.getSettings();
        // The current time in milliseconds is appended to the "t=" query, so each load requests a
        // distinct URL.
        mWeb.loadUrl(Url.server(url) + System.currentTimeMillis());
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtName = findViewById(R.id.et_confirm_password);
        mWeb = findViewById(R.id.web);
        mCbAgree = findViewById(R.id.cb_agree);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_register));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void onClearName(View view) {
        mEtName.setText("");
    }

    public void onTerms(View view) {
        if (isShow) {
            mWeb.setVisibility(View.VISIBLE);
            isShow = false;
        } else {
            mWeb.setVisibility(View.GONE);
            isShow = true;
        }
    }

    /**
     * Checks run in this order: empty name, a name made only of digits, then the agree box; the
     * first failure shows its toast and nothing is sent.
     */
    public void onRegister(View view) {

        String name = mEtName.getText().toString();
        if (TextUtil.isEmpty(name)) {
            showToast(getString(R.string.hint_input_name));
            return;
        }

        if (stringFilter(name)) {
            showToast(getString(R.string.toast_name_fail));
            return;
        }

        if (!mCbAgree.isChecked()) {
            showToast(getString(R.string.hint_input_agree));
            return;
        }

        regSave(name);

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

        IntentUtils.removeActivity(this); // 从堆栈中移除Activity
    }

    // 名字只由数字组成时返回 true
    public boolean stringFilter(String str) throws PatternSyntaxException {
        // The pattern also matches "", but onRegister rejects empty names before this runs; for
        // example "12345" returns true and "a1" returns false.
        return  str.matches("[0-9]*");
    }

    /**
     * The dialog opened here is dismissed only on failure paths, or in login after a successful
     * registration.
     */
    private void regSave(String name){
        showProgressDialog(getString(R.string.submit));
        HttpRequest.getInstence().getNowTime(mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    mNowTime = jsonObject.getString("t");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // All values except name come from the Intent extras and may be null if the
                // earlier screens did not set them.
                HttpRequest.getInstence().regSave(mContext, mEmail, mPassword, mAreaName, mPhone, mAreaCode, name, mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // The phone number is passed as the login identifier, and the
                                // dialog stays open until login's callbacks dismiss it.
                                login(mPhone, mPassword);

                            } else {
                                dismissProgressDialog();
                                String errors = jsonObject.getString("errors");
                                showToast(errors);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean b) {
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));
                    }

                });

            }

            @Override
            public void onError(Throwable e, boolean b) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });

    }

    /**
     * Unlike regSave, this opens no dialog of its own and dismisses the one that is already
     * showing.
     */
    private void login(String email, String pwd){
        HttpRequest.getInstence().getNowTime(mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    mNowTime = jsonObject.getString("t");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                HttpRequest.getInstence().login(mContext, email, pwd, mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // Each getString below throws if its key is missing, which skips
                                // every later step, including storing the user and navigating.
                                view  = new UserView();
                                view.setMemberId(jsonObject.getString("memberid"));
                                view.setMemberCid(jsonObject.getString("membercid"));
                                view.setIsMobileChecked(jsonObject.getString("ismobile_checked"));
                                view.setEmail(jsonObject.getString("username"));
                                view.setAvatarUrl(jsonObject.getString("head_pic"));
                                view.setAlias(jsonObject.getString("app_alias"));
                                String areaCode = jsonObject.getString("area_code");
                                view.setAreaCode(areaCode);
                                view.setName(jsonObject.getString("fullname"));
                                String mobile = jsonObject.getString("mobile");
                                view.setPhone("+" + mobile);
                                // Strips the area code prefix by length, for example mobile
                                // "81901234" with area code "81" gives "901234", while the phone
                                // number keeps the full digits after "+".
                                view.setMobileNoarea(mobile.substring(areaCode.length()));

                                JSONObject tokenInfo = jsonObject.getJSONObject("token_infor");
                                view.setRcToken(tokenInfo.getString("token"));

                                // The user must be stored before connect, because the connect
                                // success callback reads the name and avatar from mApp.
                                mApp.setUserView(view);

                                // Navigation happens before the token code is checked, so the main
                                // screen opens even when the messaging connection is not
                                // attempted.
                                IntentUtils.jumpMainActivity();

                                String code = tokenInfo.getString("code");
                                if("200".equals(code)) {
                                    connect(view.getRcToken());
                                } else {
                                    String errors = jsonObject.getString("errors");
                                    showToast(errors);
                                }
                            } else {
                                String errors = jsonObject.getString("errors");
                                showToast(errors);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean b) {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onError(Throwable e, boolean b) {
                dismissProgressDialog();
            }
        });

    }

    /**
     * Falls back to "en" when no language has been saved.
     */
    private String getDefaultLanguage(Context context){
        // 获取应用中已设置的语言: 读取SharedPreferences中已保存的语言信息
        SharedPreferences preferences = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        String language = "en";
        if(preferences != null) {
            language = preferences.getString("language", "en");
        }
        return language;
    }

    /**
     * The success callback registers the current user with the IM user-info manager, and if the
     * mobile-checked flag is "0" it sends the user to the profile screen to bind a phone number.
     */
    public void connect(String token) {
        /**
         * 建立与服务器的连接
         */
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * 连接融云成功
             * @param s 融云用户 id
             */
            @Override
            public void onSuccess(String s) {
                Log.d("com.maitexi.rc", "userid:" + s + "链接成功");

                // Uri.parse is given the stored avatar string directly, so the avatar URI is only
                // as valid as the login response's "head_pic" field.
                RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(s, mApp.getUserView().getName(), Uri.parse(mApp.getUserView().getAvatarUrl())));

                // 跳转到个人信息页面【绑定手机号码】
                if("0".equals(view.getIsMobileChecked())){
                    startActivity(new Intent(mContext, UserInfoActivity.class));
                    showToast(getString(R.string.must_bind_phone_number));
                }
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                showToast(getString(R.string.toast_fail));
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                // Any database status other than success shows the generic failure toast, but it
                // does not end the connection attempt.
                if (!RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(databaseOpenStatus)) {
                    showToast(getString(R.string.toast_fail));
                }
            }
        });
    }
}
