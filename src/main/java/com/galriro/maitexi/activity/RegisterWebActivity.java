/*
 * Shows the registration web page in a WebView and, when the page navigates to a sign-up
 * completion URL, opens the phone-code screen. onCreate builds the page URL from the base address
 * plus the terminal, client IP and language values, loads it, and installs the inner client, which
 * sees each navigation. That client reads the area code, area name and phone from the completion
 * URL's query and starts RegisterPhoneCodeActivity with them. The activity registers with
 * IntentUtils in onCreate and removes itself in onDestroy.
 */
package com.galriro.maitexi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpASPNETUrl;
import com.galriro.maitexi.http.Phone;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.IpAdressUtils;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

import org.xutils.http.RequestParams;

public class RegisterWebActivity extends BaseActivity {
	private TitleBar titleBar;
	
	private WebView web;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		IntentUtils.addActivity(this);

		titleBar = (TitleBar) findViewById(R.id.title_bar);

		this.initTitleBar(titleBar, getString(R.string.activity_register));
		
		// JavaScript and DOM storage are switched on so the registration page's scripts and local
		// storage can run inside the WebView.
		web = (WebView)this.findViewById(R.id.web);
		WebSettings webSettings = web.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setAllowFileAccess(true);  
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		
		// The params are only used to build the query URL loaded in the WebView
		RequestParams params = new RequestParams(Url.getInstance().getBaseASPNETUrl()+HttpASPNETUrl.register_web);
       params.addBodyParameter("terminal", "android");
       // The language value comes from getDefaultLanguage, so a stored "zh" setting is sent as
       // "zh_cn".
       params.addBodyParameter("client_ip",IpAdressUtils.getIp(mContext));
       params.addBodyParameter("language", getDefaultLanguage(mContext));
       String url = params.toString();
       web.loadUrl(url);
		web.setWebViewClient(new webViewClient()); 
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IntentUtils.removeActivity(this);
	}


	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key closes the activity whether or not the WebView has history; only the
	        // return value differs: true when the page can go back, false otherwise.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
					finish();
	            return true;
	        }
	        if (keyCode != KeyEvent.KEYCODE_BACK) {
	            return super.onKeyDown(keyCode, event);
	        }
			finish();
	        return false;
	    }
	 

	protected void initTitleBar(TitleBar titleBar, String title) {
		titleBar.setImmersive(false);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setTitleColor(Color.BLACK);
		titleBar.setTitle(title);
		titleBar.setLeftImageResource(R.mipmap.back_btn);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					finish();
			}
		});

	}

	@Override
	protected void onPause() {
		web.onPause();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(web!=null){
			web.onResume();
		}
	}
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The completion URL is found by substring, and the three values are read by position,
			// not by key name: for example "…/signup/ok?code=86&name=X&phone=123" gives areacode
			// "86", areaname "X" and phone "123".
			if(url.contains("/signup/ok?")){
				String query = url.substring(url.indexOf("?")+1);
				String[] arr =query.split("&");
				String areacode = arr[0].split("=")[1];
				String areaname = arr[1].split("=")[1];
				String phone = arr[2].split("=")[1];
				// The phone is passed as a Phone object, and the area code and name as separate
				// string extras.
				Phone p = new Phone(areacode,phone);
				showToast(getString(R.string.toast_send_success));
				Intent intent = new Intent(mContext,RegisterPhoneCodeActivity.class);
				intent.putExtra("phone",p);
				intent.putExtra("areacode",areacode);
				intent.putExtra("areaname",areaname);
				startActivity(intent);
				return true;
			}else{
				// Any other URL is loaded in this same WebView rather than handed to an outside
				// browser.
				view.loadUrl(url);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	/**
	 * 默认语言 en
	 */
	private String getDefaultLanguage(Context context) {
		String language = "en";
		SharedPreferences sp = context.getSharedPreferences("LanguageSetting",
				Context.MODE_PRIVATE);
		if (sp != null) {
			language = sp.getString("language", "en");
			// A stored "TW" becomes "zh_tw", "zh" becomes "zh_cn", and any other stored value is
			// sent unchanged; with nothing stored the default is "en".
			if ("TW".equals(language)) {
				language = "zh_tw";
			} else if ("zh".equals(language)) {
				language = "zh_cn";
			}
		}
		return language;

	}

}
