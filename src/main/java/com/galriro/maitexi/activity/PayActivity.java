/*
 * Opens the server's payment page for one order in a WebView and reacts when the page redirects to
 * a "pay-ok" address. onCreate adds the member ids, order number and a timestamp as body
 * parameters. It signs them by putting them in key order, passing them through
 * ComparatorUtil.sortKey and Hash256.shaEncrypt, then adds the sign and loads the string form of
 * the parameters as the URL. The inner client turns a "pay-ok" redirect's isok value into a toast
 * and a move to the next screen.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galriro.maitexi.R;
import com.galriro.maitexi.http.HttpUrl;
import com.galriro.maitexi.util.ComparatorUtil;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.Hash256;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

public class PayActivity extends BaseActivity {

    private WebView web;
    private String from;
    private String orderNumber;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        IntentUtils.addActivity(this);
        // Shown until the first page finishes; onPageFinished dismisses it.
        showProgressDialog(getString(R.string.dialog_pay_continue));
        from = getIntent().getStringExtra("from");
        String title = getIntent().getStringExtra("title");
        orderNumber = getIntent().getStringExtra("ordernumber");
        titleBar = findViewById(R.id.title_bar);
        initTitleBar(titleBar,title);
        web = findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        RequestParams params = new RequestParams(HttpUrl.pay);
        params.addBodyParameter("comefrom", "android");
        params.addBodyParameter("memberid", mUser.getMemberId());
        params.addBodyParameter("membercid", mUser.getMemberCid());
        params.addBodyParameter("ordernumber", orderNumber);
        // The timestamp is added before signing so it is covered by the sign.
        params.addBodyParameter("timestap", DateUtil.format(System.currentTimeMillis(), "yyyyMMddhhmmss"));
        // Every parameter must be added before this line and "sign" after it, so the sign covers
        // the others but not itself.
        String sign = Hash256.shaEncrypt(ComparatorUtil.sortKey(params2TreeMap(params)));
        params.addBodyParameter("sign", sign);
        String url = params.toString();

        web.loadUrl(url);
        web.setWebViewClient(new webViewClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }
    /**
     * 转换请求参数
     */
    private TreeMap<String, String> params2TreeMap(RequestParams params) {
        TreeMap<String, String> sortedMap = new TreeMap<>();
        List<KeyValue> bodyParams = params.getBodyParams();
        for (KeyValue kv : bodyParams) {
            // Content-Type is left out of the signed set.
            if ("Content-Type".equals(kv.key)) continue;
            // TreeMap orders keys alphabetically, so the signed order is comefrom, membercid,
            // memberid, ordernumber, timestap ("membercid" sorts before "memberid" because 'c' <
            // 'i').
            sortedMap.put(kv.key, kv.getValueStrOrEmpty());
        }
        return sortedMap;
    }
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The result redirect is consumed here and never loaded, so the WebView stays on the
            // payment page.
            if (url.contains("pay-ok")) {
                Map<String, String> map = getParamsMap(url, "pay-ok");
                String isok = map.get("isok");
                parseCode(isok);
                return true;
            }
            // Any other address is loaded in this same WebView, keeping navigation inside the app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history and closes the screen only when there is
        // none left.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            //返回上一页面
            web.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        //系统退出
        finish();
        return false;
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar(TitleBar titleBar, String title) {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(title);
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Map<String, String> getParamsMap(String redirectURI, String params) {
        Map<String, String> map = new ArrayMap<>();
        if (redirectURI.contains(params)) {
            String url = redirectURI;
            // Takes the text after the first "?", e.g. ".../pay-ok?isok=1&x=2" yields
            // "isok=1&x=2", and stores "1" under "isok"; a later isok pair would replace an
            // earlier one.
            String b = url.substring(url.indexOf("?") + 1);
            for (String s : b.split("&")) {
                if (s.toLowerCase().startsWith("isok=")) {
                    map.put("isok", s.substring(s.indexOf("isok=") + 5));
                }
            }
        }
        return map;
    }

    private void parseCode(String isok) {
        // Only "0" and "1" act: "0" shows a failure toast and closes, while any other value
        // changes nothing.
        if (isok.equals("0")) {
            //支付失败
            showToast(getString(R.string.toast_pay_fail));
            finish();
        } else if (isok.equals("1")) {
            //支付成功
            showToast(getString(R.string.toast_pay_success));
            // Members without a cid go to the main screen, the others to their order list.
            if (TextUtil.isEmpty(mUser.getMemberCid())){
                IntentUtils.jumpMainActivity();
            }else {

                IntentUtils.jumpOrderActivity(mContext);
            }
        }
    }

    @Override
    protected void onPause() {
        // Forwards the pause and resume lifecycle to the WebView.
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
