/*
 * Takes a new password twice, checks it on the device, and sends it to the server's
 * forgotten-password update together with the SMS code and phone from the intent. onCreate reads
 * both extras before the views are built, so they hold for the whole life of the screen. onSubmit
 * runs the checks, and only an entry that passes reaches updatePassword. A server answer with code
 * 1 ends the screen with RESULT_OK. Any other code shows the server's message, and a network error
 * shows a generic failure.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码: the last step of the forgotten-password flow. ForgetPwdActivity hands on the checked
 * SMS "code" and the "phone", and closes itself when this screen returns RESULT_OK.
 */
public class SetPasswordActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText mEtNewPassword;
    private EditText mEtConfirmNewPassword;
    private String mCode;
    private Phone mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the two calls stay paired for this
        // instance.
        IntentUtils.addActivity(this);
        setContentView(R.layout.activity_set_password);
        // Read once, and both values go unchanged into the update request. An intent without them
        // passes null on.
        mCode = getIntent().getStringExtra("code");
        mPhone = (Phone) getIntent().getSerializableExtra("phone");
        initView();
        initTitleBar();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
        mEtConfirmNewPassword = (EditText) findViewById(R.id.et_confirm_new_password);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_set_password));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The same checks as ResetPasswordActivity: both filled, 6 to 15 characters, the two equal.
     */
    public void onSubmit(View view) {
        String newPassword = mEtNewPassword.getText().toString();
        String confirmNewPassword = mEtConfirmNewPassword.getText().toString();
        if (TextUtil.isEmpty(newPassword) || TextUtil.isEmpty(confirmNewPassword)) {
            showToast(getString(R.string.toast_input_password));
        } else if (newPassword.length() < 6 || newPassword.length() > 15) {
            showToast(getString(R.string.toast_password_fail));
        } else if (!newPassword.equals(confirmNewPassword)) {
            showToast(getString(R.string.toast_confirm_password));
        } else {
            updatePassword(newPassword);
        }
    }

    private void updatePassword(String newPassword) {
        showProgressDialog(getString(R.string.submit));
        // Both callbacks dismiss the progress dialog before anything else, so it closes whatever
        // the answer is.
        HttpASPNETRequest.getInstence().fogetUpdate(mPhone, mContext, mCode, newPassword, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        showToast(getString(R.string.toast_edit_success));
                        // Set before finish so that the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON leaves the screen open with no
                    // message, and the dialog is already gone.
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
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }
}
