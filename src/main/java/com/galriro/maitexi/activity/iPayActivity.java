/*
 * Runs a payment in a WebView and reacts to the redirects it produces. onCreate builds a request
 * to the payment endpoint with terminal, member id, token, order number and client IP, and loads
 * it. The WebViewClient watches each navigation: a URL containing "ipaylinks/success" is parsed by
 * getParamsMap and handed to parseCode, one fixed site address closes the screen, and anything
 * else loads in place. parseCode offers a cash payment dialog for state "0" or reports success for
 * state "1". It then opens the main or the order-paid screen, depending on whether the member
 * token is empty.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.HttpASPNETUrl;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.IpAdressUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class iPayActivity extends BaseActivity {

    private String from, orderNumber;
    private TitleBar titleBar;
    private WebView web;
    private OrderBean mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        IntentUtils.addActivity(this);
        // Stays up until a payment page finishes loading, when onPageFinished dismisses it.
        showProgressDialog(getString(R.string.dialog_pay_continue));
        from = getIntent().getStringExtra("from");
        String title = getIntent().getStringExtra("title");
        orderNumber = getIntent().getStringExtra("ordernumber");
        // The order bean is used later: parseCode passes its number and price to the cash payment
        // call, and the bean itself to the success screen.
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        titleBar = findViewById(R.id.title_bar);
        initTitleBar(titleBar, title);
        web = findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 启用 DOM 存储
        webSettings.setDomStorageEnabled(true);

        // The loaded URL is whatever RequestParams.toString yields for the payment endpoint and
        // these five parameters. mUser comes from the base class and supplies both the member id
        // and the token.
        RequestParams params = new RequestParams(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.payment);
        params.addBodyParameter("terminal", "android");
        params.addBodyParameter("member_id", mUser.getMemberId());
        params.addBodyParameter("token", mUser.getMemberCid());
        params.addBodyParameter("order_number", orderNumber);
        params.addBodyParameter("client_ip", IpAdressUtils.getIp(mContext));
        String url = params.toString();
        web.loadUrl(url);
        web.setWebViewClient(new webViewClient());
    }

    int count = 0;

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation returns true, so the WebView never loads a URL on its own. Success
            // redirects are parsed rather than shown, the fixed site address ends the activity,
            // and all other URLs are reloaded in this view.
            if (url.contains("ipaylinks/success")) {
                Map<String, String> map = getParamsMap(url, "ipaylinks/success");
                String pay_state = map.get("pay_state");
                String result_code = map.get("result_code");
                parseCode(pay_state, result_code);
            } else if (url.contains("https://www.taxi-app.example/index.html")) {
                finish();
            } else {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity whether or not there is WebView history, so the payment pages
        // are never stepped back through. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            finish();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();//结束退出程序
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
            public void onClick(View v) {
                // The title bar's back button also finishes at once, matching the back key.
                finish();
            }
        });
    }

    /**
     * Takes the text after the first "?", splits it on "&", and keeps pay_state plus a code
     * parameter. Splitting on "&" leaves an HTML-escaped "&amp;code=" as "amp;code=", so that
     * prefix is matched and stored as result_code. For "...?pay_state=0&amp;code=E1" the parts are
     * "pay_state=0" and "amp;code=E1". That gives pay_state "0" (cut at offset 10) and result_code
     * "E1" (cut at offset 9). A key missing from the URL is missing from the map, so get returns
     * null.
     */
    private Map<String, String> getParamsMap(String url, String flag) {
        //获取所有参数的map
        ArrayMap<String, String> map = new ArrayMap<>();
        if (url.contains(flag)) {
            //获取到?之后的字符串
            String str = url.substring(url.indexOf("?") + 1);
            //根据&符号分割,获取参数
            String[] params = str.split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].toLowerCase().startsWith("pay_state=")) {
                    //key对应的value
                    String value = params[i].substring(params[i].indexOf("pay_state=") + 10);
                    map.put("pay_state", value);
                }
                if (params[i].toLowerCase().startsWith("amp;code=")) {
                    //key对应的value
                    String value = params[i].substring(params[i].indexOf("amp;code=") + 9);
                    map.put("result_code", value);
                }
            }
        }
        return map;
    }

    private void parseCode(String pay_state, String result_code) {
        // Only pay_state chooses the outcome. States other than "0" and "1" leave the screen open
        // with no message.
        if (pay_state.equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);//这个设置表明用户不能点击其他地方取消 必须点某个按钮
            builder.setMessage(getString(R.string.xianjinzhifu));//你的弹出框里面显示记录
            builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);//显示图标
            // The negative button, labeled with the yes string, confirms cash payment and posts
            // the order number and price. A response code of 1 goes to the main screen when the
            // member token is empty, or to the order-paid screen otherwise. Any other code shows
            // the server's message and finishes.
            builder.setNegativeButton(getString(R.string.cancel_trip_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressDialog(getString(R.string.submit));
                    HttpASPNETRequest.getInstence().cashpayment(mOrder.getOrderNum(), mContext, mOrder.getPrice(), new ServerCallback<String>() {

                        @Override
                        public void onSuccess(String o) {
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(o);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    if (TextUtil.isEmpty(mUser.getMemberCid())) {
                                        IntentUtils.jumpMainActivity();
                                    } else {
                                        //跳转到订单支付成功页面
                                        IntentUtils.jumpOrderPaySuccessActivity(mContext, mOrder);
                                    }
                                } else {
                                    String msg = jsonObject.getString("message");
                                    showToast(msg);
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that lacks "code", only prints the
                                // stack trace and leaves the activity open.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // On a request failure the dialog closes and the error is printed, and
                            // the activity stays open.
                            dismissProgressDialog();
                            System.out.print(ex.toString());
                        }
                    });
                }
            }).setNeutralButton(getString(R.string.cancel_trip_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The neutral button declines cash payment, so it reports failure and closes
                    // the screen.
                    showToast(getString(R.string.toast_pay_fail));
                    finish();
                }
            }).show();
        } else if (pay_state.equals("1")) {
            showToast(getString(R.string.toast_pay_success));
            // finish only marks the activity to close once this method returns, so the jump below
            // still runs with mContext.
            finish();
            if (TextUtil.isEmpty(mUser.getMemberCid())) {
                IntentUtils.jumpMainActivity();
            } else {
                //跳转到订单支付成功页面
                IntentUtils.jumpOrderPaySuccessActivity(mContext, mOrder);

            }
        }
    }

    @Override
    protected void onPause() {
        // Pauses the WebView with the activity; onResume below restarts it behind a null check.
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
