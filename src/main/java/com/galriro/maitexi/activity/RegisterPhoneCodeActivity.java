/*
 * Second registration step: it shows the number being verified, starts a countdown that closes the
 * screen when it ends, and sends the entered code to checkPhoneCode once the code view is full.
 * When the server accepts the code, the phone, area and code are forwarded to
 * RegisterPasswordActivity and this screen finishes. The phone and area values arrive as intent
 * extras from RegisterPhoneActivity.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.TextViewCountNextTimerUtil;
import com.galriro.maitexi.view.IdentifyingCodeView;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneCodeActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private IdentifyingCodeView ppe_pwd;
    private TextView mTvPhone,mTvCount;
    private String mNowTime;
    private Phone mPhone;
    private String mAreaCode,mAreaName;
    private TextViewCountNextTimerUtil textCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_code);
        titleBar= (TitleBar) findViewById(R.id.title_bar);
        ppe_pwd= (IdentifyingCodeView) findViewById(R.id.ppe_pwd);
        // mPhone must be non-null, because it is dereferenced below to show the number.
        mPhone= (Phone) getIntent().getSerializableExtra("phone");
        mAreaCode=getIntent().getStringExtra("areacode");
        mAreaName=getIntent().getStringExtra("areaname");
        initTitleBar();
        // Must run before the next two lines, which use mTvPhone and textCount assigned here.
        initViewsAndListener();
        mTvPhone.setText("+"+mPhone.getArea()+mPhone.getNumber());
        textCount.start();

    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_register));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setTitleSize(16);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewsAndListener() {
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvCount= (TextView) findViewById(R.id.count);
        textCount=new TextViewCountNextTimerUtil(mTvCount);
        // When the countdown ends, this screen closes and the user returns to phone entry.
        textCount.setOnCompleteListener(new TextViewCountNextTimerUtil.OnCompleteListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        ppe_pwd.setInputCompleteListener(new IdentifyingCodeView.InputCompleteListener() {
                                             @Override
                                             public void inputComplete() {
                                                 // Submits only when the entered length equals the
                                                 // view's digit count. For example, with a count of
                                                 // 6, "12345" waits and "123456" is sent.
                                                 if (ppe_pwd.getTextCount() == ppe_pwd.getTextContent().length()) {
                                                     compCode(mPhone, ppe_pwd.getTextContent());
                                                 }
                                             }

                                             @Override
                                             public void deleteContent() {

                                             }
                                         }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void compCode(final Phone phone, final String checkCode){
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().checkPhoneCode(phone, mContext,checkCode,new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                JSONObject jsonObject;
                try {
                    jsonObject=new JSONObject(response);
                    // The accepted code is passed on because the password screen sends it again
                    // with signUp. Finishing here keeps Back from returning to this screen.
                    if(1==jsonObject.getInt("code")){
                        Intent intent=new Intent(mContext, RegisterPasswordActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("areacode",mAreaCode);
                        intent.putExtra("areaname",mAreaName);
                        intent.putExtra("code",checkCode);
                        startActivity(intent);
                        finish();
                    }else{
                        // On rejection the screen stays open with the server's message. The dialog
                        // was already dismissed at the start of onSuccess.
                        showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.print(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });
    }


}
