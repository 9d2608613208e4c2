/*
 * Binds a phone number to the member account using two codes. The user picks a country
 * (CheckAreaActivity returns the area code), types the number and the text from a captcha image,
 * then requests a verification code. With that code, onBounds asks the server to set the number,
 * and on success saves it to the stored user and closes. The static uuid ties each captcha image
 * to the later send request, and a countdown helper on the verification button is started or
 * cleared by the send result. Server replies use code 1 for success and 9 for a logout.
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
import com.galriro.maitexi.bean.UserView;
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

public class BoundsPhoneActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText mEtPHone, mEtCode;
    private TextView mTvArea, mTvAreaName;
    private Button mBtnVerification;
    /**
     * mAreaCode stays "86" until the stored area code or the area picker replaces it.
     */
    private String mNowTime, mAreaCode = "86", mAreaName;//电话区号86，澳门853，香港852，台湾886
    private ButtonCountDownTimerUtil mCount;
    private EditText mEtImgCode;//图片验证码
    private ImageView mImgCode;//图片验证码
    /**
     * A new value is made on each captcha load, and the same value goes into both the image URL
     * and updateSendPhoneCode so the server can match the typed text to the image shown. Being
     * static, it is shared by every instance of this screen.
     */
    private static String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounds_phone);
        IntentUtils.addActivity(this);

        initView();
        initTitleBar();
        initCode();
        // Prefills the national number. "0" in ismobile_checked leaves the country and area code
        // empty for the user to choose.
        mEtPHone.setText(mUser.getMobileNoarea());
        if ("0".equals(mUser.getIsMobileChecked())) {
            mTvAreaName.setHint(R.string.hint_input_select_nationality);
        } else {
            if (TextUtil.isEmpty(mUser.getCountry())) {
                mTvAreaName.setHint(R.string.hint_input_select_nationality);
            } else {
                mTvAreaName.setText(mUser.getCountry());
            }
            // A stored area code overrides the default, so "852" shows "+852"; an empty one keeps
            // "86".
            if (!TextUtil.isEmpty(mUser.getAreaCode())) {
                mAreaCode = mUser.getAreaCode();
            }
            mTvArea.setText("+" + mAreaCode);
        }

    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        mEtPHone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mTvArea = findViewById(R.id.tv_area);
        mTvAreaName = findViewById(R.id.tv_area_name);
        mBtnVerification = findViewById(R.id.btn_verification);
        mEtImgCode = findViewById(R.id.et_img_code);
        mImgCode = findViewById(R.id.img_code);
        // Tapping the image loads a new captcha under a new uuid and clears the typed answer.
        mImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCode();
            }
        });
    }

    private void loadUrlImage(String mUrl) {
        ImageLoader.getInstance().displayImage(mUrl, mImgCode);
    }

    private void initCode() {
        uuid = UUID.randomUUID().toString();
        // Each load gets a new uuid, so an answer typed for the previous image no longer applies
        // and is cleared below.
        String codeUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.codeImg + uuid;
        loadUrlImage(codeUrl);
        mEtImgCode.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_bounds_phone));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setTitleSize(16);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onArea(View view) {
        // The request code 0x3040 is matched again in onActivityResult to pick up the chosen area.
        startActivityForResult(new Intent(mContext, CheckAreaActivity.class), 0x3040);
    }

    /**
     * mCount is built on the first tap and reused. The country and phone checks clear the
     * countdown, while a missing captcha answer returns without touching it.
     */
    public void onVerification(View view) {
        if (mCount == null) {
            mCount = new ButtonCountDownTimerUtil(mBtnVerification, mContext);
        }
        String mPhone = mEtPHone.getText().toString();
        String mAreaNameStr = mTvAreaName.getText().toString().trim();
        String mImgCodeStr = mEtImgCode.getText().toString();

        if (TextUtil.isEmpty(mAreaNameStr)) {
            showToast(getString(R.string.toast_input_country));
            mCount.clear();
            return;
        }
        if (TextUtil.isEmpty(mPhone)) {
            showToast(getString(R.string.toast_input_phone));
            mCount.clear();
            return;
        }
        if (TextUtil.isEmpty(mImgCodeStr)) {
            showToast(getString(R.string.toast_input_verification));
            return;
        }
        // Uses mAreaCode, which is "86" unless a stored code or the picker has changed it.
        Phone mData = new Phone(mAreaCode, mPhone);
        sendCode(mData, mImgCodeStr);
    }

    /**
     * Only the phone and the received code are checked here; the area comes from mAreaCode as set
     * earlier.
     */
    public void onBounds(View view) {
        String mPhone = mEtPHone.getText().toString();
        String mCode = mEtCode.getText().toString();
        String mAreaNameStr = mTvAreaName.getText().toString().trim();
        if (TextUtil.isEmpty(mPhone)) {
            showToast(getString(R.string.toast_input_phone));
            return;
        }
        if (TextUtil.isEmpty(mCode)) {
            showToast(getString(R.string.toast_input_verification));
            return;
        }
        Phone mData = new Phone(mAreaCode, mPhone);
        boundsMobile(mData, mCode);
    }


    private void sendCode(Phone mData, String mImgCodeStr) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().updateSendPhoneCode(mData, mContext, mImgCodeStr, uuid, mUser.getMemberId(), mUser.getMemberCid(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The countdown starts on any reply the server answered, then is cleared again
                // below unless code is 1.
                dismissProgressDialog();
                mCount.start();
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 1) {
                        showToast(getString(R.string.toast_send_success));
                    } else {
                        // A failed send loads a new captcha image and clears the countdown so the
                        // user can retry at once.
                        initCode();
                        mCount.clear();
                        if (result.getInt("code") == 9) {
                            // Code 9 logs the user out through IntentUtils with "1"; any other
                            // code shows the server's message.
                            IntentUtils.logout(mApp, mContext, "1");
                        } else {
                            showToast(result.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply is handled like a failed send but shows no message.
                    initCode();
                    mCount.clear();
                    e.printStackTrace();
                }
                System.out.print(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also loads a new captcha, so the next attempt uses a fresh
                // uuid.
                initCode();
                mCount.clear();
                showToast(getString(R.string.toast_fail));
                dismissProgressDialog();
            }
        });
    }


    private void boundsMobile(Phone mData, String mCode) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().memberUpdateMobile(mData, mContext, mCode, mUser.getMemberId(), mUser.getMemberCid(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 1) {
                        // Re-reads the stored user and saves it through the application rather
                        // than editing mUser, so this screen's mUser keeps the old values.
                        UserView uview = mApp.getUserView();
                        uview.setIsMobileChecked("1");
                        // The full number is "+" plus the area plus the national number; for
                        // example, area "853" and "6612345" give "+8536612345".
                        uview.setPhone("+" + mData.getArea() + mData.getNumber());
                        uview.setMobileNoarea(mData.getNumber());
                        uview.setAreaCode(mData.getArea());
                        mApp.updateUser(uview);
                        finish();
                    } else {
                        if (result.getInt("code") == 9) {
                            IntentUtils.logout(mApp, mContext, "1");
                        } else {
                            showToast(result.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, because the dialog was already dismissed
                    // above.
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
        // Any other result code, such as a cancelled picker, keeps the current area.
        if (requestCode == 0x3040 && resultCode == RESULT_OK) {
            mAreaCode = data.getStringExtra("areaCode");
            mAreaName = data.getStringExtra("areaName");
            mTvArea.setText("+" + mAreaCode);
            mTvAreaName.setText(mAreaName);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from IntentUtils after the base onDestroy has dismissed any dialog.
        IntentUtils.removeActivity(this);
    }

}
