/*
 * Drives the email sign-up screen: it loads a localized terms page into an embedded web view,
 * validates the form, and talks to the server through two chained calls per action. Requesting a
 * code and registering both fetch the server time first, store it in mNowTime, and only then send
 * the real request with that value attached. The countdown helper is created lazily in
 * onVerification, which runs before sendCode uses it, and is cleared on each failed send path. A
 * successful registration saves the email in preferences, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.galriro.maitexi.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.AnimationEffect;
import com.galriro.maitexi.util.ButtonCountDownTimerUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private LinearLayout mLayRegister;
    private Button mBtnVerification;
    private CheckBox mCbAgree;
    private WebView mWeb;
    private TitleBar titleBar;
    private EditText mEtMail,mEtPassword,mEtConfirmPassword,mEtCode;
    /**
     * Created on the first tap of the code button and reused afterwards. It stays null if a code
     * was never requested, which is why register's error path checks it.
     */
    private ButtonCountDownTimerUtil mCount;
    /**
     * Server timestamp from the latest getNowTime reply; sendCode and register both overwrite it
     * and forward it with their request.
     */
    private String mNowTime;
    /**
     * True while the terms web view is hidden; onTerms flips it on each tap.
     */
    private boolean isShow=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        // Picks the terms page by stored language. "ja" and "ko" get their own page, while "en" or
        // any other value, e.g. "fr", keeps the English one.
        String language=getDefaultLanguage(mContext);
        String url="https://www.service.example/api/html/termsUse.html?t=";
        if(!"en".equals(language)) {
            if ("ja".equals(language))
                url = "https://www.service.example/api/html/termsUseJa.html?t=";
            else if ("ko".equals(language))
                url = "https://www.service.example/api/html/termsUseKo.html?t=";
        }
        mWeb.getSettings();
        // Appending the current milliseconds after "?t=" makes every load a distinct URL, so a
        // cached copy of the terms page is not reused.
        mWeb.loadUrl(Url.server(url)+System.currentTimeMillis());
        mLayRegister.getMeasuredWidth();
        mLayRegister.getMeasuredHeight();
        AnimationEffect.setLightExpendAni(mLayRegister);
    }

    /**
     * Reads the "language" entry from the private "LanguageSetting" preferences, falling back to
     * "en" when it was never stored.
     */
    private String getDefaultLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LanguageSetting", MODE_PRIVATE);
        String language ="en";
        if (preferences != null) {
            language = preferences.getString("language", "en");
        }
        return language;
    }

    private void initView(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtMail=findViewById(R.id.et_mail);
        mLayRegister=findViewById(R.id.lay_register);
        mEtPassword=findViewById(R.id.et_password);
        mEtConfirmPassword=findViewById(R.id.et_confirm_password);
        mEtCode=findViewById(R.id.et_code);
        mBtnVerification=findViewById(R.id.btn_verification);
        mWeb=findViewById(R.id.web);
        mCbAgree=findViewById(R.id.cb_agree);
    }
    private void initTitleBar(){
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

    public void onClear(View view){
        mEtPassword.setText("");
    }
    public void onClearConfirm(View view){
        mEtConfirmPassword.setText("");
    }
    public void onLogin(View view){
        finish();
    }
    /**
     * Toggles the terms web view between VISIBLE and GONE. Since isShow starts true, the first tap
     * shows it.
     */
    public void onTerms(View view){
        if (isShow){
            mWeb.setVisibility(View.VISIBLE);
            isShow=false;
        }else{
            mWeb.setVisibility(View.GONE);
            isShow=true;
        }

    }
    /**
     * Creates the countdown helper on first use so sendCode's callbacks can rely on it. An empty
     * or malformed address such as "user@host" shows a toast and clears the countdown instead of
     * contacting the server.
     */
    public void onVerification(View view){
        if (mCount==null)
            mCount=new ButtonCountDownTimerUtil(mBtnVerification,mContext);
        String  email=mEtMail.getText().toString();
        if(TextUtils.isEmpty(email)||!isEmail(email)){
            showToast(getString(R.string.toast_email_fail));
            mCount.clear();
            return;
        }
        sendCode();
    }
    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: empty email,
     * password, confirmation and code, then password length, then match, then the agreement box.
     * Only when all of them pass does register run.
     */
    public void onRegister(View view){
        String  email=mEtMail.getText().toString();
        String password=mEtPassword.getText().toString();
        String confirmPassword=mEtConfirmPassword.getText().toString();
        String code=mEtCode.getText().toString();
        if(TextUtil.isEmpty(email)){
            showToast(getString(R.string.hint_input_email));
            return;
        }
        if(TextUtil.isEmpty(password)){
            showToast(getString(R.string.hint_input_password));
            return;
        }
        if(TextUtil.isEmpty(confirmPassword)){
            showToast(getString(R.string.hint_input_confirm_password));
            return;
        }
        if("".equals(mEtCode.getText().toString())){
            showToast(getString(R.string.toast_input_verification));
            return;
        }
        // Password length must be 6 to 15 inclusive: "abc12" (5 characters) is rejected, a
        // 15-character password passes, and a 16-character one fails.
        if (password.length()<6||password.length()>15){
            showToast(getString(R.string.toast_password_fail));
            return;
        }
        if(!password.equals(confirmPassword)){
            showToast(getString(R.string.toast_confirm_password));
            return;
        }
        if (!mCbAgree.isChecked()){
            showToast(getString(R.string.hint_input_agree));
            return;
        }
        register(email,password,code);
    }

    public static boolean isEmail(String email) {
        String str = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            return email.matches(str);
        }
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
        // Undoes the addActivity call made in onCreate.
        IntentUtils.removeActivity(this);
    }


    /**
     * 发送邮件
     */
    private void sendCode() {
        // Runs as a two-step request: the server time comes first, and the code request is sent
        // from inside its success callback, so it always follows a completed time fetch.
        showProgressDialog(getString(R.string.submit));
        HttpRequest.getInstence().getNowTime(mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // If the reply lacks "t" or is not JSON, the exception is only logged and
                    // mNowTime keeps its earlier value (null before any successful fetch), which
                    // is then sent as is.
                    mNowTime=jsonObject.getString("t");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpRequest.getInstence().sendCode(mContext, mEtMail.getText().toString(), mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        // The countdown starts as soon as the server answers, before the status is
                        // read. A status other than 1 or an unparsable reply clears it again.
                        mCount.start();
                        System.out.print("======result======");
                        try {

                            JSONObject jsonObject=new JSONObject(result);
                            int status=jsonObject.getInt("status");
                            // Status 1 means the code was sent; otherwise the server's "errors"
                            // text is shown to the user.
                            if (status==1){
                                showToast(getString(R.string.toast_send_success));
                            }else {
                                mCount.clear();
                                showToast(jsonObject.getString("errors"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCount.clear();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));
                        mCount.clear();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
                mCount.clear();;
            }
        });


    }
    /**
     * 注册
     */
    private void register(String username,String password,String code) {
        // Follows the same time-then-request chain as sendCode, here ending in the register call
        // with the email as username.
        showProgressDialog(getString(R.string.submit));
        HttpRequest.getInstence().getNowTime(mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    mNowTime=jsonObject.getString("t");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpRequest.getInstence().register(mContext, username, password,code,mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        System.out.print("======result======");
                        try {

                            JSONObject jsonObject=new JSONObject(result);
                            int status=jsonObject.getInt("status");
                            if (status==1){
                                showToast(getString(R.string.toast_register_success));
                                // commit writes the email synchronously to the "user_name"
                                // preferences before the result is set and the screen closes, so
                                // the caller receives RESULT_OK with an empty Intent.
                                getSharedPreferences("user_name",MODE_PRIVATE).edit().putString("email",username).commit();
                                setResult(RESULT_OK,new Intent());
                                finish();
                            }else {
                                showToast(jsonObject.getString("errors"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));
                        // the countdown only exists once a code has been requested
                        if (mCount != null)
                            mCount.clear();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure to get the time aborts registration without touching the countdown.
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });


    }
    /**
     * 输入框动画
     */
    private void inputAnimator(final View view, float inputStartWidth, float inputEndWidth) {
        // Runs two animators together for 1000 ms with ease-in-out timing. One shrinks the view's
        // left and right margins from inputStartWidth to 0, and the other scales mLayRegister
        // horizontally from 0 to full width.
        AnimatorSet set = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(inputStartWidth, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Margins are truncated to whole pixels and reapplied through setLayoutParams on
                // each frame so the layout updates. The view's params must be MarginLayoutParams,
                // or the cast fails.
                params.leftMargin = (int) value;
                params.rightMargin = (int) value;
                view.setLayoutParams(params);
            }
        });
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLayRegister, "scaleX", 0.f, 1f);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animator, animator1);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
