/*
 * An email-and-password sign-in page shown inside a view pager. Tapping login checks the agreement
 * box and both fields, then shrinks the input layout; only when that shrink animation ends are the
 * fields read and the sign-in request sent. A reply with code 1 fills mSignedInUser, stores it
 * through mApp and passes its chat token to connect, which opens the RongIM session and closes the
 * host activity. Every failure on that path calls clearAnim to reverse the animation and clear the
 * password. The same view also turns two agreement titles into links that open WebViewActivity.
 */
package com.galriro.maitexi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.ForgetPwdActivity;
import com.galriro.maitexi.activity.UserInfoActivity;
import com.galriro.maitexi.activity.WebViewActivity;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.JellyInterpolator;
import com.galriro.maitexi.util.TextUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmailFragment extends ViewPagerFragment{
	private EditText mEtMail;
	private EditText mEtPassword;
	private TextView mTvForgetPwd;
	private View mBtn;
	private LinearLayout mInputLay;
	private LinearLayout mProgressLay;
	/**
	 * Taken from the login button's measured size just before each animation; only the width is
	 * used, as the final side margin.
	 */
	private int width;
	private int height;
	private LinearLayout mLayLogin;
	private CheckBox mCbAgree;
	/**
	 * Built from a successful sign-in reply and read later by the connect callback.
	 */
	private UserView mSignedInUser;
	private TextView user_privacy;
	private String mNowTime;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept after the first call, so widgets are looked up and listeners attached
		// once. The email comes prefilled from the "email" key of the "UserView" preferences, or
		// is empty if that key is absent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_login_email, null);
			initViews(rootView);
			SharedPreferences userConfig = mContext.getSharedPreferences("UserView", Context.MODE_PRIVATE);
			mEtMail.setText(userConfig.getString("email",""));
		}
		return rootView;
	}
	private void initViews(View rootView)
	{
		mEtMail = (EditText) rootView.findViewById(R.id.et_mail);
		mEtPassword = (EditText) rootView.findViewById(R.id.et_password);
		mTvForgetPwd = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
		this.user_privacy = (TextView) rootView.findViewById(R.id.user_privacy);
		mBtn = rootView.findViewById(R.id.login);
		mInputLay = (LinearLayout) rootView.findViewById(R.id.input_layout);
		mProgressLay = (LinearLayout) rootView.findViewById(R.id.layout_progress);
		mLayLogin = (LinearLayout) rootView.findViewById(R.id.lay_login) ;
		mCbAgree = (CheckBox) rootView.findViewById(R.id.cb_agree);
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order (agreement, email, password). Each failure shows its own
				// toast and returns before any dialog or animation starts.
				if(!mCbAgree.isChecked()){
					showToast(getContext().getString(R.string.hint_input_agree));
					return;
				}
				String name = mEtMail.getText().toString();
				String password = mEtPassword.getText().toString();

				if (TextUtil.isEmpty(name)) {
					showToast(getString(R.string.toast_input_email));
					return;
				}

				if (TextUtil.isEmpty(password)) {
					showToast(getString(R.string.toast_input_password));
					return;
				}
				// The progress dialog stays up until a sign-in or connect callback dismisses it.
				mBaseActivity.showProgressDialog("");
				width = mBtn.getMeasuredWidth();
				height = mBtn.getMeasuredHeight();
				// The fields are only made invisible, so their text stays readable when the
				// animation ends.
				mEtMail.setVisibility(View.INVISIBLE);
				mEtPassword.setVisibility(View.INVISIBLE);
				// The request is not sent here but from the end listener of this animation.
				inputAnimator(mInputLay, width, height);

			}
		});

		mTvForgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,ForgetPwdActivity.class));
			}
		});

		// The text is the service title and the privacy title, each wrapped in 《》 and joined by 和.
		String allText = "《"+getContext().getString(R.string.user_service)+"》"
				+ "和"
				+ "《"+getContext().getString(R.string.user_privacy)+"》";
		/*获取SpannableString对象*/
		SpannableString spannableString = new SpannableString(allText);
		// A start index of 0 makes each call mark the first occurrence of its title.
		setClickSpan(spannableString,allText,"《"+getContext().getString(R.string.user_service)+"》",0,
				"https://www.ridebooking.example/api/html/service.html");
		setClickSpan(spannableString,allText,"《"+getContext().getString(R.string.user_privacy)+"》",0,
				"https://www.ridebooking.example/api/html/privacy.html");
		//将处理好的SpannableString设置到TextView中，并设置文本超链接可以点击（必不可少，否则无效）
		if(spannableString.toString().contains("<p>")){
			String text = spannableString.toString();
			text = TextUtils.isEmpty(text)?"":text;
			user_privacy.setText(Html.fromHtml(text));
		}
		else {
			user_privacy.setText(spannableString);
		}

		// Without a LinkMovementMethod, taps never reach the ClickableSpans.
		user_privacy.setMovementMethod(LinkMovementMethod.getInstance());

	}
	/**
	 * 设置超链接
	 * @param spannableString 文本
	 * @param allText 全部内容
	 * @param markText 需要被超链接化文本
	 * @param startIndex 查找起始下标
	 * @param link 链接地址
	 */
	private void setClickSpan(SpannableString spannableString,final String allText,final String markText,int startIndex,String link){
		final String url=link;
		ClickableSpan clickableSpan=new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// The type is 1 only when the address contains "service", so the privacy address
				// gives type 0 and opens with the privacy title and the "privacy" tag.
				int type = !TextUtils.isEmpty(url)&&url.contains("service")?1:0;

				userGuide(type==0?"privacy":"service",getContext().getString(type==0?R.string.user_privacy:R.string.user_service),url);
			}
		};
		//首先检查allText文本中是否含有markText文本
		if(allText.indexOf(markText,startIndex)!=-1)
			//若含有，则设置超链接化spannableString
			spannableString.setSpan(clickableSpan, allText.indexOf(markText,startIndex),
					allText.indexOf(markText,startIndex)+markText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}
	/**
	 * WebViewActivity receives the tag, the page title and the address as the "from", "title" and
	 * "url" extras.
	 */
	public void userGuide(String from,String title,String url) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("title",title);
		intent.putExtra("url",url);
		startActivity(intent);
	}
	private void login(String username,String password){
		HttpASPNETRequest.getInstence().signIn(username, mContext, password, new ServerCallback<String>() {
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// On network failure the dialog is closed and the layout animated back, with the
				// email kept and the password cleared.
				mBaseActivity.dismissProgressDialog();
				clearAnim();
				showToast(getString(R.string.toast_fail));
			}

			@Override
			public void onSuccess(String result) {
				mBaseActivity.dismissProgressDialog();
				System.out.print(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A code of 1 means success; any other code shows the server's message.
					// getString throws when a required key is missing, which reaches the catch and
					// reverses the animation. Only ismobile_checked uses optString, which gives an
					// empty string when that key is absent.
					if(jsonObject.getInt("code") == 1){
						JSONObject userObj = jsonObject.getJSONObject("data");
						mSignedInUser = new UserView();
						mSignedInUser.setMemberId(userObj.getString("id"));
						mSignedInUser.setMemberCid(userObj.getString("token"));
						mSignedInUser.setAvatarUrl(userObj.getString("face"));
						mSignedInUser.setName(userObj.getString("fullname"));
						mSignedInUser.setRcToken(userObj.getString("ry_token"));
						mSignedInUser.setIsMobileChecked(userObj.optString("ismobile_checked"));
						mSignedInUser.setEmail(userObj.getString("username"));

						// The user is stored before connecting because the connect callback's else
						// branch reads it back through mApp.getUserView.
						mApp.updateUser(mSignedInUser);
						connect(mSignedInUser.getRcToken());
					}else{
						showToast(jsonObject.getString("message"));
						clearAnim();
					}

				} catch (JSONException e) {
					clearAnim();
					e.printStackTrace();
				}

			}
		});


	}

	/**
	 * Resets the page after a failure: the progress indicator is hidden, the input layout is shown
	 * and grown back, and only the password is cleared.
	 */
	private void clearAnim(){
		mProgressLay.setVisibility(View.GONE);
		mInputLay.setVisibility(View.VISIBLE);
		width = mBtn.getMeasuredWidth();
		height = mBtn.getMeasuredHeight();
		reverseInputAnimator(mInputLay, width, height);
		mEtPassword.setText("");
		mEtMail.setVisibility(View.VISIBLE);
		mEtPassword.setVisibility(View.VISIBLE);
	}
	/**
	 * Over 1000 ms, both side margins grow from 0 to w while scaleX drops from 1 to 0.3. For
	 * example, with a 600 px button, each side margin ends at 600.
	 */
	private void inputAnimator(final View view, float w, float h) {

		AnimatorSet set = new AnimatorSet();

		ValueAnimator animator = ValueAnimator.ofFloat(0, w);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				float val = (Float) value.getAnimatedValue();
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				params.leftMargin = (int) val;
				params.rightMargin = (int) val;
				view.setLayoutParams(params);
			}
		});

		ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mInputLay, "scaleX", 1f, 0.3f);
		set.setDuration(1000);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.playTogether(animator, scaleAnimator);
		set.start();
		// The listener is attached right after start(). It still receives the end event because
		// the set runs for 1000 ms on later frames.
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The input layout is swapped for the growing progress indicator, and the
				// still-invisible fields supply the credentials for login.
				mProgressLay.setVisibility(View.VISIBLE);
				progressAnimator(mProgressLay);
				mInputLay.setVisibility(View.GONE);

				String name = mEtMail.getText().toString();
				String password = mEtPassword.getText().toString();
				login(name, password);

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	/**
	 * Mirrors inputAnimator: the margins shrink from w to 0 while scaleX grows from 0.3 to 1. The
	 * end listener sets the visibilities again in case they changed during the run.
	 */
	private void reverseInputAnimator(final View view, float w, float h) {



		AnimatorSet set = new AnimatorSet();

		ValueAnimator animator = ValueAnimator.ofFloat(w, 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				float val = (Float) value.getAnimatedValue();
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				params.leftMargin = (int) val;
				params.rightMargin = (int) val;

				view.setLayoutParams(params);
			}
		});
		ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mInputLay, "scaleX", 0.3f, 1f);
		set.setDuration(1000);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.playTogether(scaleAnimator, animator);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {


			@Override
			public void onAnimationEnd(Animator animation) {
				mProgressLay.setVisibility(View.GONE);
				mInputLay.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Pops the progress layout from half to full size on both axes over 1000 ms with
	 * JellyInterpolator.
	 */
	private void progressAnimator(final View view) {
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
		animator.setDuration(1000);
		animator.setInterpolator(new JellyInterpolator());
		animator.start();

	}
	/**
	 * Takes the ry_token value from the sign-in reply and must run on the main flow after login
	 * has set mSignedInUser.
	 */
	public void connect(String token) {

		/**
		 * 建立与服务器的连接
		 */
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			/**
			 * 连接融云成功
			 * @param userid 当前 token 对应的用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				Log.d("com.maitexi.rc", "userid:" + userid + "链接成功");

				// This relies on the mSignedInUser field set in login, so connect must only run after a
				// successful login response.
				RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(userid, mSignedInUser.getName(), Uri.parse(mSignedInUser.getAvatarUrl())));

				//如果未检测到有绑定手机，则直接跳转到用户信息界面
				if("0".equals(mSignedInUser.getIsMobileChecked())){
					startActivity(new Intent(mContext,UserInfoActivity.class));
					showToast(getString(R.string.must_bind_phone_number));
					mContext.finish();
				}else{
					// The current chat user info is set again from the user stored in mApp, the
					// host is given RESULT_OK and closes with a fade.
					RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(userid, mApp.getUserView().getName(), Uri.parse(mApp.getUserView().getAvatarUrl())));
					mContext.setResult(Activity.RESULT_OK);
					mContext.finish();
					mContext.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}

			}

			/**
			 * 连接融云失败
			 * @param errorCode 错误码
			 */
			@Override
			public void onError(RongIMClient.ConnectionErrorCode errorCode) {

				// Connection failure leaves the stored user in mApp but returns the page to its
				// input state.
				clearAnim();
				showToast(getString(R.string.toast_fail));
			}

			@Override
			public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
				// Any database status other than success is handled like a connection failure.
				if (!RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(databaseOpenStatus)) {
					clearAnim();
					showToast(getString(R.string.toast_fail));
				}

			}
		});
	}
}
