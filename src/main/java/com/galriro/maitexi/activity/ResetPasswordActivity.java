/*
 * Lets a logged-in user change their password. onReset checks the three input fields and, if they
 * pass, resetPassword sends the current and new passwords to the server with the user's member id
 * and cid. The code in the server's reply decides the outcome: 1 clears the local user and opens
 * the login screen, 9 triggers a logout, and any other code shows the server's message. A progress
 * dialog covers the request and is dismissed on both success and error.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity{

    private TitleBar titleBar;
    
    private EditText mEtPassword;
    private EditText mEtNewPassword;
    private EditText mEtConfirmNewPassword;
    private String mNowTime;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentUtils.addActivity(this);
		setContentView(R.layout.activity_reset_password);
		// initView must run first because initTitleBar uses the titleBar that initView assigns.
		this.initView();
		this.initTitleBar();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		//头部
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		//输入框
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtConfirmNewPassword = (EditText) findViewById(R.id.et_confirm_new_password);
	}
	
	/**
	 * 初始化头部
	 */
	private void initTitleBar() {
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setTitleColor(Color.BLACK);
		titleBar.setTitle(getString(R.string.reset_password));
		titleBar.setLeftImageResource(R.mipmap.back_btn);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * 修改密码
	 */
	public void onReset(View view) {
		String password = mEtPassword.getText().toString();
		String newPassword = mEtNewPassword.getText().toString();
		String confirmNewPassword = mEtConfirmNewPassword.getText().toString();
		if (!TextUtil.isEmpty(password)&&!TextUtil.isEmpty(newPassword)&&!TextUtil.isEmpty(confirmNewPassword)) {
			// Only the new password's length is checked, 6 to 15 characters inclusive: 5 is
			// rejected, while 6 and 15 pass.
			if (newPassword.length() >= 6 && newPassword.length() <= 15) {
				// A mismatched confirmation stops here, so no request is sent.
				if (!newPassword.equals(confirmNewPassword)) {
					showToast(getString(R.string.toast_confirm_password));
					return;
				}
				resetPassword(password,newPassword);
			}else{
				showToast(getString(R.string.toast_password_fail));
			}
			
		} else {
			showToast(getString(R.string.toast_input_password));
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword(String password,String newPassword) {
		this.showProgressDialog(getString(R.string.submit));
		HttpASPNETRequest.getInstence().
			resetPwd(mUser.getMemberId(), 
				mUser.getMemberCid(), 
				password, 
				mContext, 
				newPassword, 
				new ServerCallback<String>() {
				@Override
				public void onSuccess(String result) {
					dismissProgressDialog();
					System.out.print("======result======");
					try {
						// A reply that is not JSON or lacks "code" falls into the catch, which
						// only prints the stack trace.
						JSONObject json = new JSONObject(result);
						if (json.getInt("code")==1) {
							showToast(getString(R.string.toast_edit_success));
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);
							// After the login screen is opened, the stored user is cleared and
							// both this screen and the user-info screen, reached through its
							// static activity field, are closed.
							mApp.cancelUser();
							ResetPasswordActivity.this.finish();
							UserInfoActivity.activity.finish();
						}else if(json.getInt("code")==9){
							IntentUtils.logout(mApp, mContext, "1");
						}else {
							showToast(json.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A failed network request shows a generic failure toast.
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
