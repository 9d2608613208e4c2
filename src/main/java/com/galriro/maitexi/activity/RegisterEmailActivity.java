/*
 * Gathers an optional email during registration, sends an email verification code, and passes
 * phone, area and email data on to the next registration screen. Every server call runs in two
 * steps: it first fetches the server time field "t" into mNowTime, then makes the real request
 * with that value. The send-code button's countdown in mCount is created on the first tap and
 * cleared on any validation, parse or network failure. Phone and area values arrive as Intent
 * extras and are forwarded unchanged with each screen change.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.ButtonCountDownTimerUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterEmailActivity extends BaseActivity {

    private EditText mEtMail;
    private EditText mEtCode;
    private Button mBtnVerification;
    private String mPhone;
    private String mAreaCode;
    private String mAreaName;
    /**
     * Created lazily on the first verification tap and reused afterwards, so later taps restart or
     * clear the same countdown on mBtnVerification.
     */
    private ButtonCountDownTimerUtil mCount;
    /**
     * Holds the last server time read by sendCode or compCode; if parsing fails it keeps its
     * previous value, which is null before any success.
     */
    private String mNowTime;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);

        IntentUtils.addActivity(this); // 添加Activity到堆栈

        // These extras are null if the previous screen did not supply them, and they are forwarded
        // as-is.
        mPhone = getIntent().getStringExtra("phone");
        mAreaCode = getIntent().getStringExtra("areacode");
        mAreaName = getIntent().getStringExtra("areaname");

        initView();
        initTitleBar();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtMail = findViewById(R.id.et_mail);
        mEtCode = findViewById(R.id.et_code);
        mBtnVerification = findViewById(R.id.btn_verification);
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

    /**
     * Validates the typed email before any network call; an empty address and a malformed one give
     * the same toast and both reset the countdown.
     */
    public void onVerification(View view) {
        // The countdown is built before validation so that clear() can always be called on the
        // failure paths below.
        if(mCount == null){
            mCount = new ButtonCountDownTimerUtil(mBtnVerification, mContext);
        }
        String email = mEtMail.getText().toString();
        if(TextUtils.isEmpty(email)){
            showToast(getString(R.string.toast_email_fail));
            mCount.clear();
            return;
        }

        if (!isEmail(email)) {
            showToast(getString(R.string.toast_email_fail));
            mCount.clear();
            return;
        }

        sendCode();

    }

    /**
     * The email is optional here: an empty field skips validation and an empty string is
     * forwarded, while a non-empty but malformed address stops the user on this screen.
     */
    public void onNext(View view) {

        String email = mEtMail.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            if (!isEmail(email)) {
                showToast(getString(R.string.toast_email_fail));
                return;
            }
        }

        Intent intent = new Intent(mContext, RegisterContactActivity.class);
        intent.putExtra("phone", mPhone);
        intent.putExtra("areacode", mAreaCode);
        intent.putExtra("areaname", mAreaName);
        intent.putExtra("email", email);
        startActivity(intent);

    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";
        if (TextUtils.isEmpty(strPattern)) {
            return false;
        } else {
            return strEmail.matches(strPattern);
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

        IntentUtils.removeActivity(this); // 从堆栈中移除Activity
    }

    /**
     * The progress dialog opened here is dismissed in each of the four callbacks below, so every
     * path through the nested requests closes it.
     */
    private void sendCode(){
        showProgressDialog(getString(R.string.submit));
        HttpRequest.getInstence().getNowTime(mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or malformed "t" is only logged, and the email request below still
                    // runs with the old mNowTime.
                    mNowTime = jsonObject.getString("t");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The email is read again from the field at this point, so it can differ from the
                // value validated in onVerification if the user edited it in the meantime.
                HttpRequest.getInstence().sendEmailCode(mContext, mEtMail.getText().toString(), mNowTime, new ServerCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        // The countdown starts on any server reply and is cleared again below when
                        // status is not 1 or the reply cannot be parsed, so it only stays running
                        // after a confirmed send.
                        mCount.start();

                        System.out.print("======result======");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                showToast(getString(R.string.toast_send_success));
                            } else {
                                mCount.clear();
                                String errors = jsonObject.getString("errors");
                                showToast(errors);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mCount.clear();
                        }

                    }

                    @Override
                    public void onError(Throwable e, boolean b) {
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));
                        mCount.clear();
                    }

                });

            }

            @Override
            public void onError(Throwable e, boolean b) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
                mCount.clear();
            }
        });
    }

    /**
     * Follows the same time-then-request chain as sendCode, but checks a verification code against
     * the server and opens the password screen on status 1.
     */
    private void compCode(String email, String code){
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
                HttpRequest.getInstence().compRegisterEmailCode(mContext, email, code, mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        dismissProgressDialog();
                        System.out.print("======result======");
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // On success the email that was checked, not the current field
                                // text, is forwarded along with the unchanged phone and area
                                // extras.
                                Intent intent = new Intent(mContext,  RegisterPasswordActivity.class);
                                intent.putExtra("phone", mPhone);
                                intent.putExtra("areacode", mAreaCode);
                                intent.putExtra("areaname", mAreaName);
                                intent.putExtra("email", email);
                                startActivity(intent);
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
}
