/*
 * Walks the user through a password reset. An image captcha keyed by a random UUID must be entered
 * to request an SMS code for the chosen area code and phone. The SMS code is then checked, and
 * SetPasswordActivity opens to set the new password. The static uuid ties the captcha picture from
 * initCode to the later forgetPwdSendMobile call, so each refresh replaces both. A countdown on
 * the send button starts after a send attempt and is cleared when it fails. Results from the area
 * picker update the area code and its label, and a successful result from the password screen
 * closes this one.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.HttpASPNETUrl;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.ButtonCountDownTimerUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity  {
    private TitleBar titleBar;
    private EditText mEtPHone;
    private EditText mEtCode;
    private EditText mEtImgCode;
    private TextView mTvArea;
    private TextView mTvAreaName;
    private Button mBtnVerification;
    /**
     * Created lazily on the first tap of the send button.
     */
    private ButtonCountDownTimerUtil mCount;
    /**
     * Default area "86"/"China", used until the area picker returns.
     */
    private String mAreaCode = "86";
    private String mAreaName = "China";
    private String mNowTime;
    private ImageView mImgCode;
    /**
     * Static, so it is shared by all instances and the last initCode call wins; the same value
     * goes into the captcha image URL and the SMS request.
     */
    private static String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        // Loads the first captcha as soon as the screen opens.
        initCode();
    }

    private void loadUrlImage(String url) {
        ImageLoader.getInstance().displayImage(url, mImgCode);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtPHone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mTvAreaName = (TextView) findViewById(R.id.tv_area_name);
        mBtnVerification = (Button) findViewById(R.id.btn_verification);
        mEtImgCode = (EditText) findViewById(R.id.et_img_code);
        mImgCode = (ImageView) findViewById(R.id.img_code);
        // Tapping the captcha image loads a fresh one with a new uuid.
        mImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCode();
            }
        });
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.dialog_forget_password));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setTitleSize(16.0F);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    
    public void onArea(View view) {
        Intent intent = new Intent(mContext, CheckAreaActivity.class);
        startActivityForResult(intent, 12352);
    }

    public void onVerification(View view) {
        // The area and phone checks also clear the countdown; the missing-captcha branch only
        // shows a toast.
        if (null == mCount) {
            mCount = new ButtonCountDownTimerUtil(mBtnVerification, mContext);
        }
        String phone = mEtPHone.getText().toString();
        String areaName = mTvAreaName.getText().toString().trim();
        String imgCode = mEtImgCode.getText().toString();
        if (TextUtil.isEmpty(areaName)) {
            showToast(getString(R.string.toast_input_country));
            mCount.clear();
        } else if (TextUtil.isEmpty(phone)) {
            showToast(getString(R.string.toast_input_phone));
            mCount.clear();
        } else if (TextUtil.isEmpty(imgCode)) {
            showToast(getString(R.string.toast_input_verification));
        } else {
            // Sends mAreaCode; the displayed area name only has to be non-empty.
            sendCode(new Phone(mAreaCode, phone), imgCode);
        }
    }

    public void onBounds(View view) {
        String phone = mEtPHone.getText().toString();
        String code = mEtCode.getText().toString();
        String areaName = mTvAreaName.getText().toString().trim();
        if (TextUtil.isEmpty(phone)) {
            showToast(getString(R.string.toast_input_phone));
        } else if (TextUtil.isEmpty(code)) {
            showToast(getString(R.string.toast_input_verification));
        } else {
            // The area is not checked here; the picked or default area code goes with the phone.
            checkCode(new Phone(mAreaCode, phone), code);
        }
    }

    /**
     * The image URL is the base URL plus the codeImg path plus the new uuid, and the SMS code
     * field is emptied.
     */
    private void initCode() {
        uuid = UUID.randomUUID().toString();
        loadUrlImage(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.codeImg + uuid);
        mEtCode.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendCode(final Phone phone, final String imgCode) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().forgetPwdSendMobile(phone, mContext, imgCode, uuid, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The countdown starts on any reply and is cleared again below when the code is
                // not 1 or the body cannot be parsed; both of those cases also load a new captcha
                // with a new uuid.
                mCount.start();
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        showToast(getString(R.string.toast_send_success));
                    } else {
                        initCode();
                        mCount.clear();
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    initCode();
                    mCount.clear();
                    e.printStackTrace();
                }
                System.out.print(result);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors likewise refresh the captcha and reset the button.
                initCode();
                mCount.clear();
                dismissProgressDialog();
            }
        });
    }

    private void checkCode(final Phone phone, final String checkCode) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().checkMobileCode(phone, mContext, checkCode, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                System.out.print("======result======");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 1 opens SetPasswordActivity under request 1118 with the verified code
                    // and the Phone, which putExtra accepts only as Serializable or Parcelable.
                    if (code == 1) {
                        Intent intent = new Intent(mContext, SetPasswordActivity.class);
                        intent.putExtra("code", checkCode);
                        intent.putExtra("phone", phone);
                        startActivityForResult(intent, 1118);
                    } else {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Area picker result: areaCode "86" shows "+86" in mTvArea and the name in mTvAreaName,
        // and mAreaCode is used by later requests.
        if (requestCode == 12352 && resultCode == RESULT_OK) {
            mAreaCode = data.getStringExtra("areaCode");
            mAreaName = data.getStringExtra("areaName");
            mTvArea.setText("+" + mAreaCode);
            mTvAreaName.setText(mAreaName);
        }
        // The password was set, so the reset screen closes too.
        if (requestCode == 1118 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }
}
