/*
 * Shows whether the member has a payment card bound, and lets them bind one or remove it. onResume
 * asks the server for the card number on each visit. Code 1 shows the bound layout with the number
 * and an unbind button, and code 2 shows the unbound layout, so coming back from
 * CreditCardActivity refreshes the view. onBind opens CreditCardActivity, passing on the "from"
 * origin. onCancelBind asks for confirmation, calls cancelCard, and on success switches to the
 * unbound layout.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式界面
 */
public class PayMethodActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout mLayUnBound;
    private RelativeLayout mLayBound;
    /**
     * The "from" extra: "unbind" makes onBind pass the order on, and "register" does so too and
     * also adds a skip action to the title bar.
     */
    private String mFrom;
    private String orderNumber;
    /**
     * Order passed through to CreditCardActivity in the "unbind" flow.
     */
    private OrderBean mOrder;
    private TextView mTvCarNum;
    private Button mBtnUnbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method);
        IntentUtils.addActivity(this);
        mFrom = getIntent().getStringExtra("from");
        orderNumber = getIntent().getStringExtra("ordernumber");
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        initView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so the card state is fetched again whenever the
        // screen returns to the front.
        showProgressDialog(getString(R.string.loading));
        HttpASPNETRequest.getInstence().getCardNumber(mContext, mUser.getMemberId(), mUser.getMemberCid(), new ServerCallback<String>() {

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    // Only codes 1 and 2 change the layout; any other code leaves the views as
                    // they were, and a parse error only prints the stack trace.
                    if (object.getInt("code") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        String CardHolderNumber = data.getString("CardHolderNumber");
                        //支付卡号
                        mTvCarNum.setText(CardHolderNumber);
                        mLayBound.setVisibility(View.VISIBLE);
                        mLayUnBound.setVisibility(View.GONE);
                        mBtnUnbind.setVisibility(View.VISIBLE);
                    }else if (object.getInt("code") == 2){
                        mLayBound.setVisibility(View.GONE);
                        mLayUnBound.setVisibility(View.VISIBLE);
                        mBtnUnbind.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
            }
        });
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        mBtnUnbind = findViewById(R.id.btn_unbind);
        mLayUnBound = findViewById(R.id.lay_unbound);
        mLayBound = findViewById(R.id.lay_bound);
        mTvCarNum = findViewById(R.id.car_num);
    }

    public void onBind(View view) {
        Intent intent = new Intent(mContext, CreditCardActivity.class);
        if ("unbind".equals(mFrom)) {
            intent.putExtra("from", "unbind");
            // In this flow the order number comes from the order object, not from the
            // "ordernumber" extra.
            intent.putExtra("ordernumber", mOrder.getOrderNum());
            intent.putExtra("order",mOrder);
        }
        // The register flow passes only its origin, with no order.
        if ("register".equals(mFrom)){
            intent.putExtra("from","register");
        }
        startActivity(intent);
    }

    public void onCancelBind(View view) {
            // The negative button ("yes") sends the unbind request, while the neutral button
            // ("no") only closes the dialog.
            new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.unbind_tip))
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                    .setNegativeButton(getString(R.string.cancel_trip_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showProgressDialog(getString(R.string.submit));
                            HttpASPNETRequest.getInstence().cancelCard(mUser.getMemberId(), mContext, mUser.getMemberCid(), new ServerCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    dismissProgressDialog();
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // Code 1 shows the server's "data" text and switches to
                                        // the unbound layout; code 2 shows "message" and keeps the
                                        // card shown as bound.
                                        if (object.getInt("code") == 1) {
                                            showToast(object.getString("data"));
                                            mLayBound.setVisibility(View.GONE);
                                            mLayUnBound.setVisibility(View.VISIBLE);
                                            mBtnUnbind.setVisibility(View.GONE);

                                        }else if (object.getInt("code") == 2){
                                            showToast(object.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        dismissProgressDialog();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // Hides the progress dialog on a network error too, so it
                                    // never stays on screen.
                                    dismissProgressDialog();
                                    System.out.print(ex.toString());
                                }
                            });
                        }
                    })
                    .setNeutralButton(getString(R.string.cancel_trip_no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }

    @Override
    public void onClick(View view) {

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
        // Lets users in the registration flow close this screen without binding a card.
        if ("register".equals(mFrom)){
            TitleBar.Action action = new TitleBar.TextAction(getString(R.string.skip)){

                @Override
                public void performAction(View view) {
                    finish();
                }
            };
            titleBar.addAction(action);
        }
    }

    @Override
    public void onDestroy() {
        // Removes this screen from the IntentUtils registry, pairing with addActivity in onCreate.
        IntentUtils.removeActivity(this);
        super.onDestroy();
    }
}
