/*
 * Signs a user in with an area code, phone number and password, then connects the RongIM messaging
 * client and closes the host activity. A click on the login button first checks the agreement box
 * and plays a shrink animation, and only when that animation ends does login() post the request. A
 * response with code 1 fills mSignedInUser, which connect() then reads to set the messaging user
 * and route the user on. Every failure along the way, whether a server message, unparsable JSON, a
 * network error, a connect error or a failed database open, goes through clearAnim(), which brings
 * the form back and empties the password. mAreaCode starts from saved preferences, can be changed
 * by the area picker, and is put in front of the phone number at sign-in.
 */
package com.galriro.maitexi.fragment;

import android.animation.Animator;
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
import android.text.Spanned;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.CheckAreaActivity;
import com.galriro.maitexi.activity.ForgetPwdActivity;
import com.galriro.maitexi.activity.UserInfoActivity;
import com.galriro.maitexi.activity.WebViewActivity;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.JellyInterpolator;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneFragment extends ViewPagerFragment {

    private EditText mEtPHone;
    private EditText mEtPassword;
    private ImageView mImgphonedel;
    private LinearLayout mInputLay;
    private LinearLayout mProgressLay;
    private TextView mTvForgetPwd;
    private String mNowTime;
    private View mBtn;

    private LinearLayout mLayLogin;

    /**
     * Filled only by a successful sign-in response and read later by connect(), so connect() must
     * not run before login() has set it.
     */
    private UserView mSignedInUser;
    private TextView mTvArea;
    /**
     * Sent as a prefix of the phone number at sign-in; onCreateView replaces this default with the
     * saved area code and onActivityResult with the picked one.
     */
    private String mAreaCode = "86";
    private String mAreaName = "China";

    /**
     * Measured button size, taken again before each animation; width is the margin, in pixels,
     * that the input layout animates to on each side.
     */
    private int width;
    private int height;
    private TextView user_privacy;
    private CheckBox mCbAgree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in rootView and reused, so views are bound, listeners set and
        // the saved phone and area code filled in only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_login_phone, null);
            initViews(rootView);

            // With nothing saved, the phone field is empty and the area code is "86".
            SharedPreferences savedUserView = mContext.getSharedPreferences("UserView", Context.MODE_PRIVATE);
            String mobileNo = savedUserView.getString("mobile_no_area", "");
            String areaCode = savedUserView.getString("area_code", "86");
            mEtPHone.setText(mobileNo);
            mTvArea.setText("+" + areaCode);
            mAreaCode = areaCode;
        }
        return rootView;
    }


    /**
     * Binds the views, wires the login, forgot-password, area and clear-phone actions, and builds
     * the agreement line with its two clickable titles.
     */
    private void initViews(View rootView) {

        mEtPHone = (EditText) rootView.findViewById(R.id.et_phone);
        mTvArea = (TextView) rootView.findViewById(R.id.tv_area);
        mEtPassword = (EditText) rootView.findViewById(R.id.et_password);
        mTvForgetPwd = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
        mBtn = rootView.findViewById(R.id.login);
        mImgphonedel = (ImageView) rootView.findViewById(R.id.img_phone_del);
        mInputLay = (LinearLayout) rootView.findViewById(R.id.input_layout);
        mProgressLay = (LinearLayout) rootView.findViewById(R.id.layout_progress);
        mLayLogin = (LinearLayout) rootView.findViewById(R.id.lay_login);
        user_privacy = (TextView) rootView.findViewById(R.id.user_privacy);
        mCbAgree = (CheckBox)rootView. findViewById(R.id.cb_agree);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mCbAgree.isChecked()) {//同意协议时才能点击登录
                    showToast(getContext().getString(R.string.hint_input_agree));
                    return;
                }

                String mobile = mEtPHone.getText().toString();
                String pass = mEtPassword.getText().toString();

                // The progress dialog stays up until login()'s callback dismisses it, which
                // happens only after the one-second animation has ended and the request has
                // returned.
                mBaseActivity.showProgressDialog("");
                //播放按钮动画
                width = mBtn.getMeasuredWidth();
                height = mBtn.getMeasuredHeight();

                // Both fields are hidden while the layout shrinks, and clearAnim() shows them
                // again if sign-in fails.
                mEtPHone.setVisibility(View.INVISIBLE);
                mEtPassword.setVisibility(View.INVISIBLE);
                inputAnimator(mInputLay, width, height);

            }
        });
        mTvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,ForgetPwdActivity.class));
            }
        });
        mTvArea.setOnClickListener(new View.OnClickListener() {//选择手机地域code
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CheckAreaActivity.class);
                // The same request code is checked in onActivityResult, and only a result with
                // that code updates the area.
                startActivityForResult(intent, 12352);
            }
        });
        mImgphonedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPHone.setText("");
            }
        });



        // The agreement line reads 《service》和《privacy》, using the two localized titles; each title
        // with its brackets becomes one clickable span.
        String clickable = "《"+getContext().getString(R.string.user_service)+"》"+"和"+"《"+getContext().getString(R.string.user_privacy)+"》";
        SpannableString ss = new SpannableString(clickable);

        String serviceTitle = "《"+getContext().getString(R.string.user_service)+"》";
        String privacyTitle = "《"+getContext().getString(R.string.user_privacy)+"》";


        // With a start index of 0 each title is found at its first occurrence. For example, with
        // titles Terms and Privacy the text is 《Terms》和《Privacy》, the service span covers [0,7)
        // and the privacy span covers [8,17). If both titles were the same string, both spans
        // would land on the first one.
        setClickSpan(ss,clickable,serviceTitle,0,"https://www.ride-app.example/api/html/service.html");
        setClickSpan(ss,clickable,privacyTitle,0,"https://www.ride-app.example/api/html/privacy.html");


        String pri = ss.toString();
        // Text containing a paragraph tag is rendered through Html.fromHtml; otherwise the
        // SpannableString, with its clickable spans, is set directly.
        if(pri.contains("<p>")){
            pri = TextUtils.isEmpty(pri) ? "" : pri;
            Spanned spanned = Html.fromHtml(pri);
            user_privacy.setText(spanned);
        }else{
            user_privacy.setText(ss);
        }



        // Without LinkMovementMethod the TextView would not pass touches on to the ClickableSpans.
        user_privacy.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker, or any other request code, leaves mAreaCode, mAreaName and the shown
        // area unchanged.
        if (requestCode == 12352 && resultCode == Activity.RESULT_OK) {
            mAreaCode = data.getStringExtra("areaCode");
            mAreaName = data.getStringExtra("areaName");
            mTvArea.setText("+" + mAreaCode);
        }
    }


    /**
     * Puts a span on the first match of keyWord at or after startIndex; if keyWord is not found,
     * no span is added and the text stays plain.
     */
    private void setClickSpan(SpannableString style,String pri,String keyWord,int startIndex,String url){
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                boolean isService = false;
                // The page type is taken from the URL: a URL containing "service" opens with the
                // service title and from "service", and any other URL opens as "privacy".
                if(!TextUtils.isEmpty(url) && url.contains("service"))
                    isService = true;

                userGuide(isService ?"service":"privacy",isService ? getContext().getString(R.string.user_service):getContext().getString(R.string.user_privacy),url);
            }
        };
        if(pri.indexOf(keyWord,startIndex)!=-1)
            style.setSpan(clickableSpan, pri.indexOf(keyWord,startIndex), (pri.indexOf(keyWord,startIndex)) + keyWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Passes from, title and url as extras to WebViewActivity.
     */
    public  void userGuide(String from,String title,String url){
        Intent intent = new Intent(getActivity(),WebViewActivity.class);
        intent.putExtra("from",from);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);
    }



    private void login(final String nameString, String passwordString) {//mobileno
        // The entered number and area code go into the app-level user view before the request is
        // sent, so they are stored there even if sign-in then fails.
        UserView mUserView = new UserView();
        mUserView.setMobileNoarea(nameString);
        mUserView.setAreaCode(mAreaCode);
        mApp.setUserView(mUserView);

        // The server gets area code and number joined with no separator; for example "86" and
        // "5550100" become "865550100".
        HttpASPNETRequest.getInstence().signIn(mAreaCode+nameString,mContext,passwordString, new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is dismissed on both success and error, but the progress
                // animation keeps running until the messaging connect has finished or something
                // fails.
                mBaseActivity.dismissProgressDialog();

                try {
                    JSONObject obj = new JSONObject(response);

                    int code = obj.getInt("code");
                    // Only code 1 counts as success; any other code shows the server's message and
                    // restores the form.
                    if (code == 1) {
                        JSONObject dataj = obj.getJSONObject("data");

                        mSignedInUser = new UserView();
                        mSignedInUser.setMemberId(dataj.getString("id"));
                        mSignedInUser.setMemberCid(dataj.getString("token"));
                        mSignedInUser.setAvatarUrl(dataj.getString("face"));
                        mSignedInUser.setName(dataj.getString("fullname"));
                        mSignedInUser.setRcToken(dataj.getString("ry_token"));
                        // optString gives an empty string when ismobile_checked is missing,
                        // whereas a missing field read with getString throws JSONException and
                        // lands in the catch, which restores the form.
                        mSignedInUser.setIsMobileChecked(dataj.optString("ismobile_checked"));
                        // The stored phone is "+" followed by the server's username, which for
                        // this sign-in is the area code followed by the number.
                        mSignedInUser.setPhone("+"+dataj.getString("username"));



                        // The user is stored before connecting, so connect()'s else branch reads
                        // the updated user through mApp.getUserView().
                        mApp.updateUser(mSignedInUser);
                        LoginPhoneFragment.this.connect(mSignedInUser.getRcToken());//连接到融云
                    } else {
                        showToast(obj.getString("message"));
                        clearAnim();
                    }
                } catch (JSONException e) {
                    clearAnim();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mBaseActivity.dismissProgressDialog();
                clearAnim();

                showToast(getString(R.string.toast_fail));
            }
        });

    }

    /**
     * Restores the input form after any failed step: the progress view is hidden, the layout is
     * grown back, the password is cleared and both fields are shown again.
     */
    private void clearAnim() {
        mProgressLay.setVisibility(View.GONE);
        mInputLay.setVisibility(View.VISIBLE);

        width = mBtn.getMeasuredWidth();
        height = mBtn.getMeasuredHeight();


        // Plays the shrink animation in reverse, so the layout must still be at its shrunken
        // margins and scale for this to look continuous.
        reverseInputAnimator(mInputLay, width, height);
        mEtPassword.setText("");
        mEtPHone.setVisibility(View.VISIBLE);
        mEtPassword.setVisibility(View.VISIBLE);

    }

    /**
     * The margins on both sides grow from 0 to w while scaleX falls from 1 to 0.3 over 1000 ms.
     * For example, with a 600-pixel-wide button each margin ends at 600.
     */
    private void inputAnimator(final View view, float w, float h) {

        AnimatorSet set = new AnimatorSet();

        ValueAnimator animator = ValueAnimator.ofFloat(0, w);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.leftMargin = (int) value;
                params.rightMargin = (int) value;
                view.setLayoutParams(params);
            }
        });

        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mInputLay, "scaleX", 1f, 0.3f);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animator, scaleAnimator);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The progress view replaces the input layout only once the shrink has finished.
                mProgressLay.setVisibility(View.VISIBLE);
                progressAnimator(mProgressLay);
                mInputLay.setVisibility(View.GONE);
                //登录
                String name = mEtPHone.getText().toString();
                String password = mEtPassword.getText().toString();
                // The fields are read again here, at the end of the animation, and these are the
                // values that are sent.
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
     * Mirrors inputAnimator: the margins go from w back to 0 and scaleX from 0.3 back to 1, also
     * over 1000 ms.
     */
    private void reverseInputAnimator(final View view, float w, float h) {

        AnimatorSet set = new AnimatorSet();

        ValueAnimator animator = ValueAnimator.ofFloat(w, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.leftMargin = (int) value;
                params.rightMargin = (int) value;
                view.setLayoutParams(params);
            }
        });

        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mInputLay, "scaleX", 0.3f, 1f);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(scaleAnimator, animator);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The visibility is set again at the end, so the final state holds even if
                // something changed it during the second of animation.
                mProgressLay.setVisibility(View.GONE);
                mInputLay.setVisibility(View.VISIBLE);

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
     * 出现进度动画
     */
    private void progressAnimator(final View view) {
        // The progress view grows from half size to full on both axes, with JellyInterpolator
        // setting the speed curve over 1000 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        animator.setDuration(1000);
        animator.setInterpolator(new JellyInterpolator());
        animator.start();

    }

    /**
     * The token is the ry_token from the sign-in response. On success, userid is the connected user id.
     */
    public void connect(final String token) {//连接融云

        // The callbacks read mSignedInUser, so this must only be called after a sign-in success
        // has filled it.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userid) {
                Log.d("com.maitexi.rc", "userid:" + userid + "链接成功");
                // The messaging user info is set at once from the sign-in response, before
                // choosing where to go next.
                RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(userid, mSignedInUser.getName(), Uri.parse(mSignedInUser.getAvatarUrl())));

                // An ismobile_checked of "0" sends the user to UserInfoActivity to bind a phone
                // and closes the login screen without setting RESULT_OK; any other value, an empty
                // one included, counts as checked.
                if ("0".equals(mSignedInUser.getIsMobileChecked())) {
                    startActivity(new Intent(mContext, UserInfoActivity.class));
                    showToast(getString(R.string.must_bind_phone_number));
                    LoginPhoneFragment.this.mContext.finish();
                } else {
                    // Sets the current user info again, this time from the app-level user view.
                    RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(userid, mApp.getUserView().getName(), Uri.parse(mApp.getUserView().getAvatarUrl())));

                    // RESULT_OK tells the caller that sign-in and connect both succeeded, and the
                    // screen then closes with a fade.
                    mContext.setResult(Activity.RESULT_OK);
                    mContext.finish();
                    mContext.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode e) {//发生异常
                // A connect failure rolls back to the input form even though the server sign-in
                // itself succeeded.
                clearAnim();
                showToast(getString(R.string.toast_fail));
            }

            // A database that fails to open is handled the same way as a connect error: the form
            // is restored and a failure toast is shown.
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                if (!RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(databaseOpenStatus)) {
                    clearAnim();
                    showToast(getString(R.string.toast_fail));
                }
            }
        });

    }
}
