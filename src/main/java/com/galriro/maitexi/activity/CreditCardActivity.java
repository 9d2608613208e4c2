/*
 * Collects credit card details and binds the card to the signed-in member through the server.
 * onCreate builds the month and year spinners, each with a placeholder first entry. onConform
 * checks the inputs in order, shows a progress dialog and sends the bind request. Where the user
 * goes next depends on the "from" extra: after "unbind" it opens the payment screen for the passed
 * order, after "register" it goes to the main screen, and in every case the screen closes once the
 * bind succeeds.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText mEtCardNumber;
    private EditText mEtCardExpire;
    private EditText mEtCardCVV;
    private EditText mEtCardFirstName;
    private EditText mEtCardLastName;
    private Button mBtnSubmit;

    /**
     * Caller tag from the "from" extra; "unbind" also changes the submit button text and the
     * target after success.
     */
    private String mFrom;

    /**
     * Order passed along to iPayActivity after an "unbind" bind; only read in that case.
     */
    private OrderBean mOrder;

    private String orderNumber;

    private Spinner moth;
    private Spinner year;

    private ArrayAdapter<String> mothAdapter;
    private ArrayList<String> mothData;

    private ArrayAdapter<String> yearAdapter;
    private ArrayList<String> yearData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        IntentUtils.addActivity(this);

        mFrom = getIntent().getStringExtra("from");
        orderNumber = getIntent().getStringExtra("ordernumber");

        mOrder = (OrderBean) getIntent().getSerializableExtra("order");

        initView();
        initTitleBar();

        if ("unbind".equals(mFrom)) {
            mBtnSubmit.setText(getString(R.string.pay_ok));
        }

        //添加月份
        if (mothData == null) {
            mothData = new ArrayList<>();
            mothData.add("Month");
            for (int i = 1; i <= 12; i++) {
                if (i < 10) {
                    mothData.add("0"+i);
                } else {
                    mothData.add(""+i);
                }
            }
        }
        //添加年份
        if (yearData == null) {
            yearData = new ArrayList<>();
            yearData.add("Year");
            long now = System.currentTimeMillis();
            int yearStart = DateUtil.currentYear(now);
            int yearEnd = DateUtil.format30Year(now);
            for (int i = yearStart; i <= yearEnd; i++) {
                yearData.add(""+i);
            }
        }
        //月份
        mothAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,mothData);
        mothAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        moth.setAdapter(mothAdapter);
        //年份
        yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,yearData);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year.setAdapter(yearAdapter);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtCardNumber = (EditText) findViewById(R.id.et_card_number);
        mEtCardExpire = (EditText) findViewById(R.id.et_card_expire);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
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

    @Override
    public void onClick(View view) {

    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: card number,
     * expiry, CVV, then both names.
     */
    public void onConform(View view) {
        String cardNum = mEtCardNumber.getText().toString().trim();
        String cardExpire = mEtCardExpire.getText().toString().trim();
        String CVV = mEtCardCVV.getText().toString().trim();
        String cardFirstName = mEtCardFirstName.getText().toString().trim();
        String cardLastName = mEtCardLastName.getText().toString().trim();
        String spMoth = moth.getSelectedItem().toString();
        String spYear = year.getSelectedItem().toString();
        // ArrayAdapter item ids equal positions, so id 0 means the placeholder "Month" or "Year"
        // is still selected.
        long monthId = moth.getSelectedItemId();
        long yearId = year.getSelectedItemId();
        if (TextUtil.isEmpty(cardNum)) {
            showToast(getString(R.string.toast_credit_num));
            return;
        }
        else  if (monthId == 0 || yearId == 0) {
            showToast(getString(R.string.toast_credit_expire));
            return;
        }
        else if (TextUtil.isEmpty(CVV)) {
            showToast(getString(R.string.toast_credit_cvv));
            return;
        }
        else if (TextUtil.isEmpty(cardFirstName) || TextUtil.isEmpty(cardLastName)) {
            showToast(getString(R.string.toast_redit_name));
            return;
        }

        showProgressDialog(getString(R.string.submit));

        // The chosen spinner texts go out directly as year and month, for example "2027" and "03".
        HttpASPNETRequest.getInstence().bindCard(mUser.getMemberId(), mContext,
                mUser.getMemberCid(),cardNum, spYear, spMoth, cardFirstName, cardLastName, CVV,
                new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 1 means the card was bound and "data" holds the message to
                            // show; code 2 shows "message" and keeps the screen open; any other
                            // code only closes the dialog.
                            if (jsonObject.getInt("code") == 1) {
                                showToast(jsonObject.getString("data"));
                                if ("unbind".equals(mFrom)) {
                                    Intent intent = new Intent(mContext, iPayActivity.class);
                                    intent.putExtra("title", getString(R.string.dialog_confirm_title));
                                    // mOrder comes from the "order" extra, so the "unbind" path
                                    // expects the caller to have passed it.
                                    intent.putExtra("ordernumber", mOrder.getOrderNum());
                                    intent.putExtra("order", mOrder);
                                    startActivity(intent);
                                } else if ("register".equals(mFrom)) {
                                    IntentUtils.jumpMainActivity();
                                }
                                finish();
                            } else if (jsonObject.getInt("code") == 2){
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On failure the dialog is dismissed and nothing is shown to the user.
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Takes the screen off the IntentUtils list before the base class tears it down.
        IntentUtils.removeActivity(this);
        super.onDestroy();
    }
}
