/*
 * First registration step. The user enters a phone number and the text shown in an image code, and
 * the server's registerPhoneCode endpoint is called with both. The image URL ends in a fresh
 * random UUID, and that same UUID, held in a static field, is sent with the typed text. On server
 * success a countdown starts and RegisterPhoneCodeActivity opens with the phone and area. A
 * rejection, an unparseable reply or a network error loads a new image, clears the code field and
 * resets the countdown.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galriro.maitexi.util.ButtonCountNextTimerUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText mEtPHone,mEtCode;
    private TextView mTvArea,mTvCount;
    private ImageView mImgCode;
    private Button mBtnNext;
    private ButtonCountNextTimerUtil count;
    /**
     * Defaults used until the area picker returns. They are only forwarded as extras; the area
     * sent to the server is read from mTvArea's text.
     */
    private String mAreaCode="86";
    private String mAreaName="China";
    private String mNowTime;
    /**
     * Static, so it is shared by every instance of this screen. Each initCode call replaces it,
     * and sendCode sends whatever value is current.
     */
    private static String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        initCode();
    }

    private void loadUrlImage(String imageUrl){
        ImageLoader.getInstance().displayImage(imageUrl,mImgCode);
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

    public void onArea(View view) {
        startActivityForResult(new Intent(mContext,CheckAreaActivity.class),12352);
    }
    private void initView() {
        titleBar= (TitleBar) findViewById(R.id.title_bar);
        mEtPHone= (EditText) findViewById(R.id.et_phone);
        mTvArea= (TextView) findViewById(R.id.tv_area);
        mTvCount= (TextView) findViewById(R.id.count);
        mBtnNext= (Button) findViewById(R.id.btn_next);
        // Wraps the Next button and the count label. sendCode starts it on success and clears it
        // on every failure path.
        count=new ButtonCountNextTimerUtil(mBtnNext,mTvCount,mContext);

        mEtCode= (EditText) findViewById(R.id.et_code);
        mImgCode= (ImageView) findViewById(R.id.img_code);
        mImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCode();
            }
        });

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String phone=mEtPHone.getText().toString();
                if(!TextUtil.isEmpty(phone)){
                    if(TextUtil.isEmpty(charSequence.toString())){
                        mBtnNext.setEnabled(false);
                    }else{
                        mBtnNext.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Each call creates a new UUID and image. Clearing the code field fires the text watcher,
     * which disables Next whenever a phone number is present.
     */
    private void initCode(){
        uuid= UUID.randomUUID().toString();
        loadUrlImage(Url.getInstance().getBaseASPNETUrl()+ HttpASPNETUrl.codeImg+uuid);
        mEtCode.setText("");
    }

    public void onClear(View view) {
        mEtPHone.setText("");
    }

    public void onVerification(View view) {
        // The area is the label text without its first character, so "+86" becomes "86". The Phone
        // object is built before validation, but it is only used once both fields are non-empty.
        final Phone phone=new Phone(mTvArea.getText().toString().substring(1),mEtPHone.getText().toString());
        String code=mEtCode.getText().toString();
        if(TextUtil.isEmpty(mEtPHone.getText().toString())){
            showToast(getString(R.string.toast_input_phone));
            return;
        }
        if(TextUtil.isEmpty(code)){
            showToast(getString(R.string.toast_input_verification));
            return;
        }
        sendCode(phone,code);
    }

    private void sendCode(final Phone phone, String code) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().registerPhoneCode(phone,mContext, code,uuid,new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                JSONObject jsonObject;
                try {
                    jsonObject=new JSONObject(response);
                    // A server code of 1 starts the countdown and opens the code-entry screen with
                    // the Serializable Phone and the area extras. This screen stays open
                    // underneath it.
                    if(1==jsonObject.getInt("code")){
                        count.start();
                        showToast(getString(R.string.toast_send_success));
                        Intent intent=new Intent(mContext, RegisterPhoneCodeActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("areacode",mAreaCode);
                        intent.putExtra("areaname",mAreaName);
                        startActivity(intent);
                    }else{
                        // A server rejection gets a new image code, a reset countdown and the
                        // server's message.
                        initCode();
                        count.clear();
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    count.clear();
                    initCode();
                    e.printStackTrace();
                }
                System.out.print(response);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                count.clear();
                dismissProgressDialog();
                initCode();
                showToast(getString(R.string.toast_fail));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The label is rebuilt as "+" plus the code, so onVerification's substring(1) recovers the
        // code exactly.
        if(requestCode==12352&&resultCode==RESULT_OK){
            mAreaCode=data.getStringExtra("areaCode");
            mAreaName=data.getStringExtra("areaName");
            mTvArea.setText("+"+mAreaCode);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }
}
