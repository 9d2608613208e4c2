/*
 * Shows a web page in a WebView, chosen by the "from" intent extra. Two cases load a
 * caller-supplied "url" extra, three build a localized page address from the ASP.NET base URL plus
 * a language suffix read from preferences, and two append a fixed path to the other base URL. A
 * progress dialog opened in onCreate is closed by the WebViewClient's onPageFinished, so it stays
 * up until a page finishes. The back key and the title bar's back button both walk the WebView
 * history first, and finish the activity only when there is no earlier page.
 */
package com.galriro.maitexi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpASPNETUrl;
import com.galriro.maitexi.http.HttpUrl;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

public class WebViewActivity extends BaseActivity {

    private TitleBar titleBar;
    /**
     * Source tag from the intent that picks the branch in onCreate's switch. It must be non-null,
     * because switching on a null String throws NullPointerException.
     */
    private String from;
    private WebView web;
    private RelativeLayout mRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        IntentUtils.addActivity(this);

        // Shown before anything loads; only onPageFinished in the inner client dismisses it.
        showProgressDialog(getString(R.string.loading));
        from = getIntent().getStringExtra("from");
        String title = getIntent().getStringExtra("title");
        titleBar = findViewById(R.id.title_bar);
        mRl = findViewById(R.id.rl_contact);
        initTitleBar(titleBar, title);
        web = (WebView) findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        // JavaScript, file access and built-in zoom are all set before any URL is loaded, so the
        // first page already gets them.
        webSettings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        // Installed before loadUrl, so the first page's link clicks and redirects go through
        // shouldOverrideUrlLoading, and its finish closes the dialog.
        web.setWebViewClient(new webViewClient());

        switch (from) {
            case "Train":
                mRl.setVisibility(View.GONE);
                web.loadUrl(getIntent().getStringExtra("url"));
                break;
            case "Air":
                mRl.setVisibility(View.GONE);
                web.loadUrl(getIntent().getStringExtra("url"));
                break;
            case "privacy":
                mRl.setVisibility(View.GONE);
                // The stored language picks the file suffix. "en" and any value not listed give
                // the plain ".html" file, and the others add a suffix: "ja" gives base +
                // menu_privacy + "_ja.html". The code "TW" is matched in upper case and maps to
                // "_tw".
                String lang = getDefaultLanguage(mContext);
                String privacyUrl;
                if ("en".equals(lang)) {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + ".html";
                } else if ("ja".equals(lang)) {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + "_ja.html";
                } else if ("ko".equals(lang)) {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + "_ko.html";
                } else if ("TW".equals(lang)) {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + "_tw.html";
                } else if ("zh".equals(lang)) {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + "_zh.html";
                } else if ("ru".equals(lang)) {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + "_ru.html";
                } else {
                    privacyUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_privacy + ".html";
                }

                web.loadUrl(privacyUrl);
                break;
            case "help":
                mRl.setVisibility(View.GONE);
                // Same language-to-suffix mapping as the privacy branch, applied to the help page.
                String lang2 = getDefaultLanguage(mContext);
                String helpUrl;
                if ("en".equals(lang2)) {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + ".html";
                } else if ("ja".equals(lang2)) {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + "_ja.html";
                } else if ("ko".equals(lang2)) {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + "_ko.html";
                } else if ("TW".equals(lang2)) {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + "_tw.html";
                } else if ("zh".equals(lang2)) {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + "_zh.html";
                } else if ("ru".equals(lang2)) {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + "_ru.html";
                } else {
                    helpUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_help + ".html";
                }

                web.loadUrl(helpUrl);
                break;
            // Both tags fall through to the same localized terms page.
            case "condition":
            case "service":
                mRl.setVisibility(View.GONE);
                String lang3 = getDefaultLanguage(mContext);
                String conditionUrl;
                if ("en".equals(lang3)) {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + ".html";
                } else if ("ja".equals(lang3)) {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + "_ja.html";
                } else if ("ko".equals(lang3)) {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + "_ko.html";
                } else if ("TW".equals(lang3)) {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + "_tw.html";
                } else if ("zh".equals(lang3)) {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + "_zh.html";
                } else if ("ru".equals(lang3)) {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + "_ru.html";
                } else {
                    conditionUrl = Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.menu_condition + ".html";
                }

                web.loadUrl(conditionUrl);
                break;
            case "about":
                mRl.setVisibility(View.GONE);
                // The about and guide pages use getBaseUrl rather than the ASP.NET base, and have
                // no language suffix.
                web.loadUrl(Url.getInstance().getBaseUrl() + HttpUrl.menu_about);
                break;
            case "user_rule":
                mRl.setVisibility(View.GONE);
                web.loadUrl(Url.getInstance().getBaseUrl() + HttpUrl.menu_guide);
                break;
            default:
                break;
        }

    }

    /**
     * 获取默认语言
     */
    private String getDefaultLanguage(Context context) {
        // Reads the "language" key from the private "LanguageSetting" preferences. When the key
        // was never written the result is "en", which every caller maps to the unsuffixed page.
        SharedPreferences sp = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        String lang = "en";
        if (sp != null) {
            lang = sp.getString("language", "en");
        }
        return lang;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history, and only when canGoBack is false does it
        // finish the activity. Both back cases return true so default back handling does not also
        // run; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//结束退出程序
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps navigation inside this WebView. Every URL except tel: links is reloaded here, and
     * returning true stops the WebView from loading it by itself, so a tel: link is consumed and
     * opens nothing.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("tel:")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }
    }

    /**
     * The left button repeats the back-key rule: go back in WebView history when possible,
     * otherwise finish. It reads the web field, so clicks rely on onCreate having assigned it
     * first.
     */
    protected void initTitleBar(TitleBar titleBar, String title) {
        titleBar.setImmersive(false);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg_new));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(title);
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    finish();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }

    @Override
    protected void onPause() {
        // WebView.onPause pauses the page's processing while the activity is hidden, and onResume
        // below restarts it behind a null check on web.
        web.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (web != null) {
            web.onResume();
        }
    }
}
