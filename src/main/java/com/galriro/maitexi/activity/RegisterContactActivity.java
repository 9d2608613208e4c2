/*
 * Handles the optional invitation-code step of phone sign-up. It reads the phone, area code, area
 * name and email from the launching Intent and forwards them to RegisterPasswordActivity, wrapping
 * the phone and area code in a Phone object. An empty field skips straight ahead; otherwise the
 * code is looked up on the server first, and on success the area name it returns replaces the one
 * passed in. compCode follows the email screen's pattern, fetching the server time before checking
 * an email code and forwarding the verified email.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.ButtonCountDownTimerUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.IpAdressUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterContactActivity extends BaseActivity {
    /**
     * Values received in onCreate from the launching Intent. They are only passed on, and each
     * stays null if its extra was not supplied.
     */
    private String mPhone,mAreaCode,mAreaName,mEmail;
    private TitleBar titleBar;
    private EditText mEtContact,mEtCode;
    private Button mBtnVerification;
    private ButtonCountDownTimerUtil mCount;
    /**
     * Server timestamp fetched by compCode and sent along with the code comparison.
     */
    private String mNowTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_contact);
        IntentUtils.addActivity(this);
        mPhone=getIntent().getStringExtra("phone");
        mAreaCode=getIntent().getStringExtra("areacode");
        mAreaName=getIntent().getStringExtra("areaname");
        mEmail=getIntent().getStringExtra("email");
        initView();
        initTitleBar();
    }

    private void initView(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtContact=findViewById(R.id.et_contact);
        mEtCode=findViewById(R.id.et_code);
        mBtnVerification=findViewById(R.id.btn_verification);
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

    /**
     * The contact field holds the invitation code. Empty text forwards immediately with the
     * original area name. Anything else is normalized, e.g. " AbC1 " becomes "abc1", and checked
     * on the server first.
     */
    public void onNext(View view){
        String invitationCode=mEtContact.getText().toString();;
        if(TextUtil.isEmpty(invitationCode)){
            Intent intent=new Intent(mContext,RegisterPasswordActivity.class);
            intent.putExtra("phone",new Phone(mAreaCode,mPhone));
            intent.putExtra("areacode",mAreaCode);
            intent.putExtra("areaname",mAreaName);
            intent.putExtra("email",mEmail);
            startActivity(intent);
        }else{
            lookUpInvitationCode(invitationCode.toLowerCase().trim());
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
        IntentUtils.removeActivity(this);
    }

    public void onVerification(View view){
    }
    /**
     * 验证码对比
     */
    private  void compCode(String username,String code) {
        // The code comparison is sent only from the time request's success callback, carrying the
        // parsed "t" value. A parse failure is logged, and mNowTime keeps its earlier value.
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
                HttpRequest.getInstence().compRegisterEmailCode(mContext, username, code,mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        System.out.print("======result======");
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            int status=jsonObject.getInt("status");
                            // On status 1 the verified username replaces mEmail in the forwarded
                            // extras. Otherwise the server's "errors" message is shown and the
                            // screen stays.
                            if (status==1){
                                Intent intent=new Intent(mContext,RegisterPasswordActivity.class);
                                intent.putExtra("phone",new Phone(mAreaCode,mPhone));
                                intent.putExtra("areacode",mAreaCode);
                                intent.putExtra("areaname",mAreaName);
                                intent.putExtra("email",username);
                                startActivity(intent);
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
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });


    }
    /**
     * Sends the code together with the device address from IpAdressUtils. Unlike the other replies
     * here, this one reports success in "code" and its error text in "message".
     */
    private  void lookUpInvitationCode(String code) {
        showProgressDialog(getString(R.string.submit));
        HttpRequest.getInstence().invitationcode(code,mContext, IpAdressUtils.getIpAddress(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int status=jsonObject.getInt("code");
                    if (status==1){
                        dismissProgressDialog();
                        String data=jsonObject.getString("data");
                        Intent intent=new Intent(mContext,RegisterPasswordActivity.class);
                        intent.putExtra("phone",new Phone(mAreaCode,mPhone));
                        intent.putExtra("areacode",mAreaCode);
                        // A non-empty "data" field overrides the area name received from the
                        // previous screen, e.g. data "Japan" is forwarded instead of mAreaName.
                        if (TextUtil.isEmpty(data)){
                            intent.putExtra("areaname",mAreaName);
                        }else {
                            intent.putExtra("areaname",data);
                        }

                        intent.putExtra("email",mEmail);
                        startActivity(intent);
                    }else {
                        dismissProgressDialog();
                        showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply only logs the error and closes the progress dialog, with
                    // no toast, leaving the user on this screen.
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });


    }

}
