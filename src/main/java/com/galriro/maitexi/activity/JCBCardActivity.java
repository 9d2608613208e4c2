/*
 * Collects JCB card details, posts the payment for an order number taken from the launching
 * Intent, and moves to the success screen. The month and year spinners each start with a prompt
 * entry at index 0, which is how the code tells that no expiry is chosen. The POST runs on a
 * background thread with OkHttp using fields gathered in an xUtils RequestParams, and its reply is
 * handled on the UI thread. After a successful payment the expiry month and year are saved in the
 * "JCBCard" preferences, and the next onCreate selects them again.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.CardView;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETUrl;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.IpAdressUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

public class JCBCardActivity extends BaseActivity implements View.OnClickListener {

    private OrderBean mOrder;
    private TitleBar titleBar;
    private String mOrderNumber;
    private EditText mEtCardNumber;
    private EditText mEtCardExpire;
    private EditText mEtCardCVV;
    private EditText mEtCardFirstName;
    private EditText mEtCardLastName;
    private ArrayList<String> mothData;
    private ArrayList<String> yearData;
    private Spinner moth;
    private Spinner year;
    /**
     * Opened in onCreate; the editor below is created once and reused by showResponse to store or
     * remove card values.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor ;
    private ArrayAdapter<String> mothAdapter;
    private ArrayAdapter<String> yearAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jcb_card);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        sharedPreferences = getSharedPreferences("JCBCard", MODE_APPEND);
        editor = sharedPreferences.edit();//对它进行编辑
        // orderNumber is sent with the payment request, and the OrderBean is handed on to the
        // success screen.
        mOrderNumber = getIntent().getStringExtra("orderNumber");
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        if (mothData == null) {
            mothData = new ArrayList<String>();
            mothData.add("Month");
            // Yields "Month", then "01" to "12", so each month's index equals its number; for
            // example, "03" sits at index 3.
            for (int i = 1; i <= 12; i++) {
                if (i < 10) {
                    mothData.add("0" + i);
                } else {
                    mothData.add(i + "");
                }
            }
        }
        if (yearData == null) {
            yearData = new ArrayList<String>();
            yearData.add("Year");
            long curr = System.currentTimeMillis();
            int firstYear = DateUtil.currentJCBYear(curr);
            int lastYear = DateUtil.formatJCB30Year(curr);
            // The bounds are inclusive, so both the first and last years from DateUtil appear
            // after the "Year" prompt.
            for (int i = firstYear; i <= lastYear; i++) {
                yearData.add(i + "");
            }
        }
        //适配器
        mothAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mothData);
        //设置样式
        mothAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器

        moth.setAdapter(mothAdapter);
        //适配器
        yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearData);
        //设置样式
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器

        year.setAdapter(yearAdapter);
        // Falls back to an empty field when the key is absent; the success path removes this key.
        String savedCardNumber = sharedPreferences.getString("cardNumber", "");
        mEtCardNumber.setText(savedCardNumber);
        String savedYear = sharedPreferences.getString("Year", "");
        // Starts at 1 to skip the prompt and stops at the first match; a saved "07" month selects
        // index 7. A saved value missing from the list, such as "" or a year before the first
        // listed one, leaves the prompt selected.
        for (int i = 1; i < yearData.size(); i++) {
            if (savedYear.equals(yearData.get(i))) {
                year.setSelection(i);
                break;
            } else {
                year.setSelection(0);
            }
        }
        String savedMonth = sharedPreferences.getString("Month", "");
        for (int i = 1; i < mothData.size(); i++) {
            if (savedMonth.equals(mothData.get(i))) {
                moth.setSelection(i);
                break;
            } else {
                moth.setSelection(0);
            }
        }


    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtCardNumber = (EditText) findViewById(R.id.et_card_number);
        mEtCardExpire = (EditText) findViewById(R.id.et_card_expire);
        mEtCardCVV = (EditText) findViewById(R.id.et_card_cvv);
        mEtCardFirstName = (EditText) findViewById(R.id.et_card_first_name);
        mEtCardLastName = (EditText) findViewById(R.id.et_card_last_name);
        moth = (Spinner) findViewById(R.id.moth);
        year = (Spinner) findViewById(R.id.year);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.dialog_confirm_title));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Public with a single View parameter, the signature a layout android:onClick handler needs.
     */
    public void onConform(View view) {
        String printCardNum = mEtCardNumber.getText().toString().trim();
        String printCardExe = mEtCardExpire.getText().toString().trim();
        String printCardCvv = mEtCardCVV.getText().toString().trim();
        String printCardFisrt = mEtCardFirstName.getText().toString().trim();
        String printCardLast = mEtCardLastName.getText().toString().trim();
        String printMoth = moth.getSelectedItem().toString();
        String printYear = year.getSelectedItem().toString();
        // With an ArrayAdapter the item id equals the position, so id 0 means the prompt entry is
        // still selected.
        long printIdM = moth.getSelectedItemId();
        long printIdY = year.getSelectedItemId();
        // Checks run in order (card number, then expiry, then CVV); the first failure shows its
        // toast and returns without sending.
        if (TextUtil.isEmpty(printCardNum)) {
             showToast(getString(R.string.toast_credit_num));
            return;
        } else if (printIdM == 0 || printIdY == 0) {
            showToast(getString(R.string.toast_credit_expire));
            return;
        } else if (TextUtil.isEmpty(printCardCvv)) {
            showToast(getString(R.string.toast_credit_cvv));
            return;
        } else {
            // Declared final so the background thread and showResponse can read the month and year
            // that were sent.
            final CardView card = new CardView();
            card.setCarNum(printCardNum);
            card.setCvv(printCardCvv);
            card.setMonth(printMoth);
            card.setYear(printYear);
            showProgressDialog(getString(R.string.submit));
            // The endpoint is the base URL plus HttpASPNETUrl.paymentJcb; these RequestParams only
            // carry the URI and body pairs, and sendPost sends them with OkHttp.
            RequestParams params = new RequestParams(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.paymentJcb);
            params.addBodyParameter("terminal", "android");
            params.addBodyParameter("client_ip", IpAdressUtils.getIp(mContext));
            params.addBodyParameter("language", getDefaultLanguage(mContext));
            params.addBodyParameter("member_id", mUser.getMemberId());
            params.addBodyParameter("token", mUser.getMemberCid());
            params.addBodyParameter("order_number", mOrderNumber);
            params.addBodyParameter("web_url", "www.shop.example");
            params.addBodyParameter("card_no",card.getCarNum());
            params.addBodyParameter("card_security_code",card.getCvv());
            params.addBodyParameter("card_expire_month", card.getMonth());
            params.addBodyParameter("card_ecpire_year", card.getYear());
            sendPost(card, params);
        }
    }
    @Override
    public void onDestroy() {
        IntentUtils.removeActivity(this);
        super.onDestroy();
    }
    /**
     * Maps the stored language for the server: "TW" becomes "zh_tw", "zh" becomes "zh_cn", and any
     * other value, or "en" when unset, passes through as is.
     */
    private String getDefaultLanguage(Context context) {
        String mLanguage = "en";
        SharedPreferences languageSettings = context.getSharedPreferences("LanguageSetting", MODE_PRIVATE);
        if (languageSettings != null) {
            mLanguage = languageSettings.getString("language", "en");
            if ("TW".equals(mLanguage)) {
                mLanguage = "zh_tw";
            } else if ("zh".equals(mLanguage)) {
                mLanguage = "zh_cn";
            }
        }
        return mLanguage;
    }

    @Override
    public void onClick(View v) {
    }

    private void sendPost(final CardView cardView, final RequestParams params) {
        // A new thread is needed because execute() blocks, and Android does not allow network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Allows 30 seconds to connect and 50 to read before execute() throws.
                    client= client.newBuilder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(50, TimeUnit.SECONDS)
                            .build();
                    FormBody.Builder form = new FormBody.Builder();
                    // Copies each xUtils body pair into a form-encoded body, so the key names
                    // above are sent as they are written.
                    for (KeyValue kv : params.getBodyParams()) {
                        form.add(kv.key, kv.getValueStrOrEmpty());
                    }
                    Request request = new Request.Builder().url(params.getUri()).post(form.build()).build();
                    Response response = client.newCall(request).execute();
                    String responseData;
                    // The body is read whatever the HTTP status, so a non-JSON error page fails to
                    // parse in showResponse and shows the failure toast.
                    responseData = response.body().string();
                    showResponse(responseData, cardView);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty string cannot be parsed as JSON, so any network error ends in the
                    // failure toast on the UI thread as well.
                    showResponse("", cardView);
                }
            }

        }).start();
    }

    private void showResponse(final String response, final CardView cardView) {
        // Dialogs, toasts and the progress dialog have to be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closed first so the spinner goes away on every outcome, including a parse
                // failure.
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 1) {
                        editor.remove("cardNumber").commit();// the card number is not kept; the expiry is
                        // Saving the month and year that were sent lets onCreate select them next
                        // time; each commit writes at once.
                        editor.putString("Year", cardView.getYear()).commit();
                        editor.putString("Month", cardView.getMonth()).commit();
                        // Forwards the OrderBean received in onCreate.
                        IntentUtils.jumpOrderPaySuccessActivity(mContext, mOrder);
                    } else if (json.getInt("code") == 0) {
                        // Codes 0 and 2 both show the server message in a dialog and leave the
                        // form filled in for another try; any other code only closes the progress
                        // dialog.
                        new AlertDialog.Builder(mContext)
                                .setMessage(json.getString("message"))
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else if (json.getInt("code") == 2) {
                        new AlertDialog.Builder(mContext)
                                .setMessage(json.getString("message"))
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached for an empty reply, invalid JSON or a missing code or message key.
                    showToast(getString(R.string.toast_fail));
                }


            }
        });
    }
}
