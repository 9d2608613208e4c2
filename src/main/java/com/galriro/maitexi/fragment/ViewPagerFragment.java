/*
 * Base fragment that, in onCreate, takes the hosting activity, application and current user into
 * protected fields, and turns ViewPager visibility hints into onFragmentVisibleChange calls for
 * subclasses. setUserVisibleHint handles hints that arrive once rootView exists. onViewCreated
 * covers a fragment that is already visible when its view is first created. isFragmentVisible
 * makes sure a hidden call is sent only after a visible one.
 */
package com.galriro.maitexi.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.activity.BaseActivity;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.view.MyMsgBox;

/**
 *ViewPagerFragment基类
 */
public abstract class ViewPagerFragment extends Fragment {

	/**
	 * Row count at which subclasses show the list footer; it is static, so all subclasses share
	 * one value.
	 */
	protected static int PAGE_COUNT = 5;
	protected View rootView;
	private boolean hasCreateView;
	private boolean isFragmentVisible;
	protected InputMethodManager imm;
	protected Activity mContext;
	protected BaseActivity mBaseActivity ;
	protected UserView mUser ;
	protected BaseApplication mApp;
	protected boolean isImmersive;


	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The casts require the host activity to be a BaseActivity and its application a
		// BaseApplication; mUser is read only here, so it keeps the object returned at creation.
		mBaseActivity = (BaseActivity)getActivity() ;
		mContext = getActivity() ;
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);// 获取软键盘管理者
		mApp = (BaseApplication) getActivity().getApplication();
		mUser = mApp.getUserView();

		initVariable();
	}

	// 获取系统SDK版本
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	protected void showToast(String msg) {	
		new MyMsgBox(getContext(), 2000, Gravity.BOTTOM).show(msg);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		Log.d("fragment", "setUserVisibleHint() -> " + "isVisibleToUser: " +
				isVisibleToUser);

		// Hints that arrive before the view exists are dropped; onViewCreated reports the visible
		// case later.
		if (rootView == null) {
			return;
		}

		hasCreateView = true;

		if (isVisibleToUser) {
			onFragmentVisibleChange(true);
			isFragmentVisible = true;
			return;
		}

		if (isFragmentVisible) {
			onFragmentVisibleChange(false);
			isFragmentVisible = false;
		}

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// hasCreateView is set once a hint arrives after the view exists, so from then on
		// onViewCreated sends no visible call of its own and the hint path alone reports
		// visibility.
		if (!hasCreateView && getUserVisibleHint()) {
			onFragmentVisibleChange(true);
			isFragmentVisible = true;
		}
	}

	private void initVariable() {
		hasCreateView = false;
		isFragmentVisible = false;
	}

	protected void onFragmentVisibleChange(boolean isVisible) {
		Log.w("fragment", "onFragmentVisibleChange -> " + "isVisible: " +
				isVisible);
	}
	
}
