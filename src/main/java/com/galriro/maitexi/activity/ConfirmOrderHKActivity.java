/*
 * Shows an order's summary (car type, date, start and end, service type, price) and takes payment
 * for it through one of several channels. onCreate reads the order from the launching intent,
 * fills the summary views, starts the PayPal service and asks the server which channels to offer;
 * initPayList then shows only those rows and preselects a default. Tapping a row stores the choice
 * in mPayType and moves the check mark. The confirm button first asks the server for the member's
 * binding state, then dispatches on mPayType; Alipay results return through mHandler, PayPal
 * results through onActivityResult.
 */
package com.galriro.maitexi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galriro.maitexi.R;
import com.galriro.maitexi.alipay.PayResult;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.MyMsgBox;
import com.galriro.maitexi.view.TitleBar;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderHKActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Rows of the payment list; each pay row's visibility is decided by initPayList from the
     * server's channel codes, except mLayAmerican, which keeps its layout visibility. mLayBaoche
     * is shown only when the order's server type is "7".
     */
    private LinearLayout mLayBaoche, mLayPay, mLayWx, mLayAli, mLayPal, mLayUnion, mLayVisa, mLayMaster, mLayAmerican, mLayDHPay;
    private TextView mTvModel, mTvDate, mTvStart, mTvEnd, mTvServer, mTvDh, mTvPw, mTvPrice;
    /**
     * Check-mark images, one per pay row; clearImageState resets all of them so that after any
     * selection exactly one shows pay_check.
     */
    private ImageView mImgWx, mImgAli, mImgPal, mImgUnion, mImgVisa, mImgMaster, mImgAnerican, mImgDHPay;
    private TitleBar titleBar;
    private Button mBtnConfirm;
    /**
     * Read from the "order" intent extra in onCreate and used by every payment path for its order
     * number and price; onCreate dereferences it without a null check, so the extra must be
     * present.
     */
    private OrderBean mOrder;
    private Map<String, String> reqInfo;
    // 1 WeChat, 2 Alipay, 3 PayPal, 4 UnionPay, 5 Visa, 6 Master, 7 American, 8 DH
    private int mPayType = 5;


    private static final String TAG = "ConfirmOrderActivity";
    private static final String CONFIG_ENVIRONMENT = "sandbox";
    private static final String CONFIG_ENVIRONMENT_LIVE = "live";
    // note that these credentials will differ between live & sandbox environments.
    private static final String CONFIG_CLIENT_ID_LIVE = "YOUR_PAYPAL_LIVE_CLIENT_ID";
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_SANDBOX_CLIENT_ID";
    /**
     * Request code passed to startActivityForResult for PayPal, matched again in onActivityResult
     * to recognise the PayPal reply.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Built in onCreate and passed both to the started PayPalService and to each PaymentActivity
     * intent, so both use the same environment, client id and locale.
     */
    private PayPalConfiguration config = null;


    private static final String UPAY_SUCCESS = "success";
    private static final String UPAY_FAIL = "fail";
    private static final String UPAY_CANCEL = "cancel";


    /**
     * Callback type that receives an OrderBean; one instance is kept in the static mListener.
     */
    public static interface WxPaySuccessListener
    {
        void setOrderBean(OrderBean orderBean);
    }

    /**
     * Static, so a single listener is shared by every instance of this activity and stays set
     * after the activity is destroyed; setWxPaySuccessListener replaces it.
     */
    public static WxPaySuccessListener mListener;

    /**
     * Created and registered in onCreate; initPayList uses it to check whether the WeChat app is
     * installed, and startPaymentWX sends the payment request through it.
     */
    private IWXAPI msgApi;

    /**
     * Message code shared by the Alipay worker thread, which sends the result, and mHandler, which
     * reads it.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created during activity construction on the main thread, so the Alipay result posted from
     * the worker thread is handled on the UI thread where dialogs and screen changes are allowed.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                    // msg.obj is the map returned by PayTask.payV2 in startAliPayment.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // TextUtils.equals is null-tolerant, so a missing status simply falls into the
                    // failure branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showProgressDialog(getString(R.string.paying));
                        // Keeps the paying dialog up for 1500 ms before closing it and opening the
                        // success screen for mOrder.
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                dismissProgressDialog();
                                IntentUtils.jumpOrderPaySuccessActivity(mContext, mOrder);
                            }
                        }, 1500);
                    }
                    else
                    {
                        // Any status other than the success code, including a user cancel, ends
                        // here with the pay_fail message.
                        new MyMsgBox(mContext, 2000, Gravity.BOTTOM).show(getString(R.string.pay_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_hk);
        IntentUtils.addActivity(this);
        // Language preference stored under "LanguageSetting"/"language", defaulting to "en"; it is
        // handed to PayPal as its language or locale.
        SharedPreferences settings = getSharedPreferences("LanguageSetting", MODE_PRIVATE);
        String language = settings.getString("language", "en");
        // Configures PayPal for the live environment with the live client id and card payments
        // enabled.
        config = new PayPalConfiguration()
                .environment("live")
                .clientId(CONFIG_CLIENT_ID_LIVE)
                .acceptCreditCards(true)
                .languageOrLocale(language);
        msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        // 将該app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        reqInfo = new HashMap<>();

        // The service is started with the same config before any PaymentActivity can be launched,
        // and is stopped again in onDestroy.
        Intent intent = new Intent(this, PayPalService.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        startService(intent);

        // Must run before initTitleBar and the setText calls below, because it assigns the view
        // fields they use.
        initView();
        initTitleBar();
        if ("7".equals(mOrder.getServerType()))
        {
            mLayBaoche.setVisibility(View.VISIBLE);
        }
        else
        {
            mLayBaoche.setVisibility(View.GONE);
        }
        mTvModel.setText(mOrder.getCarType());
        mTvDate.setText(mOrder.getDate());
        mTvServer.setText(mOrder.getServerTypeText());
        mTvStart.setText(mOrder.getStart());
        // With no end address, shows the half-day label followed by the day count and the days
        // label; for getDays() of "2" that is home_menu_half text, then "2", then the days text.
        mTvEnd.setText(TextUtil.isEmpty(mOrder.getEnd()) ? (getString(R.string.home_menu_half) + mOrder.getDays() + getString(R.string.days)) : mOrder.getEnd());
        mBtnConfirm.setText(getString(R.string.btn_pay));
        mTvPrice.setText(mOrder.getPrice());
        // Runs last; it hides the pay section and shows it again only once the server's channel
        // list has been parsed.
        initPayList();
    }

    private void initPayList()
    {
        // Hidden until the channel list arrives, so the user cannot pick a channel that may not be
        // offered.
        mLayPay.setVisibility(View.GONE);
        showProgressDialog(getString(R.string.loading));
        HttpASPNETRequest.getInstence().payList(mContext, new ServerCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                dismissProgressDialog();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Wrapping the list in commas lets contains(",CODE,") match whole codes only;
                    // "DH,PP" becomes ",DH,PP,", which matches ",PP," and ",DH,", while a code
                    // such as "PPX" would give ",PPX," and not match ",PP,".
                    String paySecond = "," + jsonObject.getString("data") + ",";
                    // When both DH and PW-XYK are offered the two rows get different label texts;
                    // otherwise both rows get the same text.
                    if (paySecond.contains(",DH,") && paySecond.contains(",PW-XYK,"))
                    {
                        mTvPw.setText(getString(R.string.dialog_confirm_payment_v_m_e1));
                        mTvDh.setText(getString(R.string.dialog_confirm_payment_v_m_e2));
                    }
                    else
                    {
                        mTvPw.setText(getString(R.string.dialog_confirm_payment_v_m_e));
                        mTvDh.setText(getString(R.string.dialog_confirm_payment_v_m_e));
                    }


                    // DH is preselected first; the PW-XYK block below runs afterwards and
                    // overrides it, so with both codes present mPayType ends at 5 with Visa
                    // checked, and with DH only it ends at 8.
                    if (paySecond.contains(",DH,"))
                    {
                        mLayDHPay.setVisibility(View.VISIBLE);
                        mPayType = 8;
                        clearImageState();
                        mImgDHPay.setImageResource(R.mipmap.pay_check);
                    }
                    else
                    {
                        mLayDHPay.setVisibility(View.GONE);
                    }

                    // If neither DH nor PW-XYK is present, mPayType keeps its earlier value
                    // (initially 5) and no check mark is set by this method.
                    if (paySecond.contains(",PW-XYK,"))
                    {
                        mLayVisa.setVisibility(View.VISIBLE);
                        mPayType = 5;
                        clearImageState();
                        mImgVisa.setImageResource(R.mipmap.pay_check);
                    }
                    else
                    {
                        mLayVisa.setVisibility(View.GONE);
                    }

                    if (paySecond.contains(",PP,"))
                    {
                        mLayPal.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLayPal.setVisibility(View.GONE);
                    }

                    if (paySecond.contains(",EECPay,"))
                    {
                        mLayMaster.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLayMaster.setVisibility(View.GONE);
                    }

                    // The WeChat row needs both the PW-WX code and the WeChat app being installed
                    // on the device.
                    if (paySecond.contains(",PW-WX,"))
                    {
                        boolean isPaySupported = msgApi.isWXAppInstalled();
                        if (isPaySupported)
                        {
                            mLayWx.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mLayWx.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        mLayWx.setVisibility(View.GONE);
                    }

                    if (paySecond.contains(",PW-ZFB,"))
                    {
                        mLayAli.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLayAli.setVisibility(View.GONE);
                    }

                    if (paySecond.contains(",PW-YL,"))
                    {
                        mLayUnion.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLayUnion.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                System.out.print(result);
                // Placed after the try block, so the section is shown even when parsing fails;
                // rows not yet reached then keep their layout visibility.
                mLayPay.setVisibility(View.VISIBLE);
            }

            // On failure only the dialog is closed; mLayPay stays hidden, so no channel can be
            // chosen on this screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Binds all views; each pay row uses this activity as its click listener, and onClick tells
     * them apart by view id.
     */
    private void initView()
    {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mBtnConfirm = (Button) findViewById(R.id.confirm);
        mTvModel = (TextView) findViewById(R.id.tv_car_type);
        mTvDate = (TextView) findViewById(R.id.tv_time);
        mTvDh = (TextView) findViewById(R.id.tv_dh_text);
        mTvPw = (TextView) findViewById(R.id.tv_pw_text);
        mTvStart = (TextView) findViewById(R.id.tv_start_address);
        mTvEnd = (TextView) findViewById(R.id.tv_end_address);
        mTvServer = (TextView) findViewById(R.id.tv_server_type);
        mTvPrice = (TextView) findViewById(R.id.tv_price);

        mImgWx = (ImageView) findViewById(R.id.img_wx);
        mImgAli = (ImageView) findViewById(R.id.img_ali);
        mImgPal = (ImageView) findViewById(R.id.img_pal);
        mImgUnion = (ImageView) findViewById(R.id.img_union);
        mImgVisa = (ImageView) findViewById(R.id.img_visa);
        mImgMaster = (ImageView) findViewById(R.id.img_master);
        mImgAnerican = (ImageView) findViewById(R.id.img_american);
        mImgDHPay = (ImageView) findViewById(R.id.img_dh);

        mLayPay = (LinearLayout) findViewById(R.id.ll_pay);
        mLayWx = (LinearLayout) findViewById(R.id.ll_pay_wx);
        mLayWx.setOnClickListener(this);
        mLayAli = (LinearLayout) findViewById(R.id.ll_pay_ali);
        mLayAli.setOnClickListener(this);
        mLayPal = (LinearLayout) findViewById(R.id.ll_pay_pal);
        mLayPal.setOnClickListener(this);
        mLayUnion = (LinearLayout) findViewById(R.id.ll_pay_union);
        mLayUnion.setOnClickListener(this);
        mLayVisa = (LinearLayout) findViewById(R.id.ll_pay_visa);
        mLayVisa.setOnClickListener(this);
        mLayMaster = (LinearLayout) findViewById(R.id.ll_pay_master);
        mLayMaster.setOnClickListener(this);

        mLayAmerican = (LinearLayout) findViewById(R.id.ll_pay_american);
        mLayAmerican.setOnClickListener(this);

        mLayDHPay = (LinearLayout) findViewById(R.id.ll_pay_dh);
        mLayDHPay.setOnClickListener(this);

        mLayBaoche = (LinearLayout) findViewById(R.id.lay_baoche);
        // Confirming is two-step: the binding state is checked with the server first, and only
        // then is the channel chosen in mPayType started.
        mBtnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //判断是否已经绑了信用卡
                showProgressDialog(getString(R.string.submit));
                // mUser supplies the member id and cid for the state request.
                HttpASPNETRequest.getInstence().state(mUser.getMemberId(), mContext, mUser.getMemberCid(), new ServerCallback<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        dismissProgressDialog();
                        System.out.println(result);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 1)
                            {
                                JSONObject json = jsonObject.getJSONObject("data");
                                // A bindcode of "2" shows the server's message and opens
                                // CreditCardActivity instead of paying.
                                if ("2".equals(json.getString("bindcode")))
                                {
                                    showToast(json.getString("message"));
                                    Intent intent = new Intent(mContext, CreditCardActivity.class);
                                    startActivity(intent);
                                }
                                else
                                {
                                    // Values not listed here do nothing; the selection rows only
                                    // ever set 1 to 8.
                                    switch (mPayType)
                                    {
                                        case 1:
                                            startPaymentWX();
                                            break;
                                        case 2://支付宝充值
                                            startAliPayment();
                                            break;
                                        // Builds a sale-intent payment and starts PayPal's
                                        // PaymentActivity for a result; the outcome is handled in
                                        // onActivityResult under REQUEST_CODE_PAYMENT.
                                        case 3://paypal支付
                                            PayPalPayment thingToBuy = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE);
                                            Intent intent = new Intent(mContext, PaymentActivity.class);
                                            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                                            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                                            break;
                                        // UnionPay selection leads only to the pay_fail toast.
                                        case 4:
                                            showToast(getString(R.string.pay_fail));
                                            break;
                                        case 6:
                                            doPayCreditCard();
                                            break;
                                        // Visa, American and DH selections all share the iPay
                                        // path.
                                        case 5:
                                        case 7:
                                        case 8:
                                            startIpaylinks();
                                            break;
                                    }
                                }
                            }
                            else
                            {
                                dismissProgressDialog();
                                // A code of 9 logs the member out with the argument "1"; any other
                                // non-1 code ends silently.
                                if (jsonObject.getInt("code") == 9)
                                {
                                    IntentUtils.logout(mApp, mContext,"1");
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    private void initTitleBar()
    {
        // isImmersive comes from BaseActivity; the left back image closes this screen.
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.dialog_confirm_title));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Resets every check image to pay_normal; callers then set a single one to pay_check, which
     * keeps exactly one channel marked.
     */
    private void clearImageState()
    {
        mImgWx.setImageResource(R.mipmap.pay_normal);
        mImgAli.setImageResource(R.mipmap.pay_normal);
        mImgPal.setImageResource(R.mipmap.pay_normal);
        mImgUnion.setImageResource(R.mipmap.pay_normal);
        mImgVisa.setImageResource(R.mipmap.pay_normal);
        mImgMaster.setImageResource(R.mipmap.pay_normal);
        mImgAnerican.setImageResource(R.mipmap.pay_normal);
        mImgDHPay.setImageResource(R.mipmap.pay_normal);
    }

    /**
     * Replaces the shared static listener for all instances of this activity.
     */
    public static void setWxPaySuccessListener(WxPaySuccessListener listener)
    {
        mListener = listener;
    }

    // 微信支付
    private void startPaymentWX()
    {
        // Asks the server for signed WeChat payment parameters for this order number.
        showProgressDialog(getString(R.string.paying));
        HttpASPNETRequest.getInstence().wxpay(mOrder.getOrderNum(), mContext, new ServerCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                // Stores the order on the application object before the reply is parsed, so it is
                // set even when the reply reports an error.
                mApp.setmOrder(mOrder);
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1)
                    {
                        JSONObject json = jsonObject.getJSONObject("data");
                        // Each field is copied from the matching key in data; a missing key throws
                        // JSONException, which is caught below, and then no request is sent.
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.packageValue = json.getString("package");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.sign = json.getString("sign");
                        // Hands the request to the WeChat app; nothing in this method waits for
                        // the payment outcome.
                        msgApi.sendReq(req);
                        dismissProgressDialog();
                    }
                    else
                    {
                        dismissProgressDialog();
                        showToast(jsonObject.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                dismissProgressDialog();
                // Network or server failures show the generic toast_fail message.
                showToast(getString(R.string.toast_fail));
            }
        });
    }

    /**
     * Checks the member's card binding for the order and routes by code: 1 opens iPayActivity, 2
     * shows the server's message, 0 opens PayMethodActivity marked "unbind"; any other code does
     * nothing.
     */
    private void startIpaylinks()
    {
        HttpASPNETRequest.getInstence().getCardBind(mContext, mUser.getMemberId(), mUser.getMemberCid(), new ServerCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                dismissProgressDialog();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1)
                    {
                        // Passes the title, order number and the whole order to the iPay screen.
                        Intent intent = new Intent(mContext, iPayActivity.class);
                        intent.putExtra("title", getString(R.string.dialog_confirm_title));
                        intent.putExtra("ordernumber", mOrder.getOrderNum());
                        intent.putExtra("order", mOrder);
                        startActivity(intent);
                    }
                    else if (jsonObject.getInt("code") == 2)
                    {
                        showToast(jsonObject.getString("message"));
                    }
                    else if (jsonObject.getInt("code") == 0)
                    {// 未绑定
                        // The "from" extra of "unbind" tells PayMethodActivity how it was reached;
                        // the order travels along so payment can continue there.
                        Intent intent = new Intent(mContext, PayMethodActivity.class);
                        intent.putExtra("from", "unbind");
                        intent.putExtra("ordernumber", mOrder.getOrderNum());
                        intent.putExtra("order", mOrder);
                        startActivity(intent);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                dismissProgressDialog();
            }
        });
    }

    private void startAliPayment()
    {
        // Fetches a signed order string from the server, then runs the Alipay SDK on a separate
        // thread because payV2 blocks until the user finishes.
        HttpASPNETRequest.getInstence().alipay(mOrder.getOrderNum(), mContext, new ServerCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1)
                    {
                        // Final so the anonymous Runnable below can capture it.
                        final String orderInfo = jsonObject.getString("data");
                        Runnable payRunnable = new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(mContext);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Log.i("msp", result.toString());

                                // The result map is posted to mHandler so it is processed back on
                                // the UI thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    else
                    {
                        // A non-1 code shows the server's message and Alipay is not started.
                        showToast(jsonObject.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                // Only a toast; no progress dialog was shown on this path, so none needs closing.
                showToast(getString(R.string.toast_fail));
            }
        });
    }

    /**
     * Handles the pay rows registered in initView; each case stores the channel number described
     * at mPayType, clears all marks and checks the tapped row.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_pay_wx:
                mPayType = 1;
                clearImageState();
                mImgWx.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_ali:
                mPayType = 2;
                clearImageState();
                mImgAli.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_pal:
                mPayType = 3;
                clearImageState();
                mImgPal.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_union:
                mPayType = 4;
                clearImageState();
                mImgUnion.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_visa:
                mPayType = 5;
                clearImageState();
                mImgVisa.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_master:
                mPayType = 6;
                clearImageState();
                mImgMaster.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_american:
                mPayType = 7;
                clearImageState();
                mImgAnerican.setImageResource(R.mipmap.pay_check);
                break;
            case R.id.ll_pay_dh:
                mPayType = 8;
                clearImageState();
                mImgDHPay.setImageResource(R.mipmap.pay_check);
                break;
        }
    }

    /**
     * Amount is the order price parsed as a BigDecimal in USD, with the order number as the
     * description; a price of "12.50" becomes 12.50 USD, and a non-numeric price makes BigDecimal
     * throw NumberFormatException.
     */
    private PayPalPayment getThingToBuy(String paymentIntent)
    {
        return new PayPalPayment(new BigDecimal(mOrder.getPrice()), "USD", mOrder.getOrderNum(),
                paymentIntent);
    }

    /**
     * Opens JCBCardActivity with the order; the order number key here is "orderNumber", unlike the
     * "ordernumber" key the iPay path sets.
     */
    private void doPayCreditCard()
    {
        Intent intent = new Intent(mContext, JCBCardActivity.class);
        intent.putExtra("orderNumber", mOrder.getOrderNum());
        intent.putExtra("order", mOrder);
        startActivity(intent);
    }

    @Override
    public void onDestroy()
    {
        // Undoes onCreate's setup: stops the PayPal service and removes this activity from the
        // list it was added to.
        stopService(new Intent(this, PayPalService.class));
        IntentUtils.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only PayPal replies are handled; other request codes are ignored.
        if (requestCode == REQUEST_CODE_PAYMENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                PaymentConfirmation confirm =
                        data
                                .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                // A RESULT_OK reply without a confirmation does nothing.
                if (confirm != null)
                {
                    try
                    {
                        // toString(4) can throw JSONException; since the server call follows in
                        // the same try, a failure here also skips notifying the server.
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject()
                                .toString(4));
                        showProgressDialog(getString(R.string.paying));
                        // Reports the PayPal payment to the server with channel "paypal", currency
                        // "usd" and the order price, the same amount sent to PayPal.
                        HttpASPNETRequest.getInstence().paymentSuccess(mOrder.getOrderNum(), "paypal", mContext, "usd", mOrder.getPrice(), new ServerCallback<String>()
                        {
                            @Override
                            public void onSuccess(String result)
                            {
                                dismissProgressDialog();
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("code") == 1)
                                    {
                                        // On success, a member with a cid goes to the pay-success
                                        // screen and one without goes to the main screen.
                                        if (!TextUtil.isEmpty(mUser.getMemberCid()))
                                        {
                                            IntentUtils.jumpOrderPaySuccessActivity(mContext, mOrder);
                                        }
                                        else
                                        {
                                            IntentUtils.jumpMainActivity();
                                        }
                                    }
                                    else
                                    {
                                        showToast(jsonObject.getString("message"));
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback)
                            {
                                // Errors only close the dialog and print the exception; the user
                                // gets no message.
                                dismissProgressDialog();
                                System.out.print(ex.toString());
                            }
                        });

                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG,
                                "an extremely unlikely failure occurred: ",
                                e);
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // A user cancel in PayPal shows the same pay_fail message as a failure.
                showToast(getString(R.string.pay_fail));
                Log.i(TAG, "The user canceled.");
            }
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
            {
                // PaymentActivity rejected the payment or configuration extras it was given; the
                // user sees pay_fail.
                showToast(getString(R.string.pay_fail));
                Log.i(TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    // UnionPay is not implemented
    private void startPaymentUnionPay()
    {
    }
}
