/*
 * Shows a single-choice list of trip cancellation reasons loaded from the server and submits the
 * chosen one for the order passed in the "id" extra. The "from" extra picks which reason list
 * getData requests. The server's strings become rows with codes 1..n, and a fixed "other" row with
 * code "100" is appended. Row taps arrive through the adapter callback, which stores the chosen
 * reason in bean and toggles the free-text field; onCancel then checks bean and the text and calls
 * cancel. A successful cancel shows the server's message and, on OK, finishes with RESULT_OK.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.CancelTextAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.bean.CancelTextBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.view.MyListView;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelTextActivity extends BaseActivity implements View.OnClickListener {

    private MyListView mHomeLv;
    private CancelTextAdapter mHomeAdapter;
    private List<CancelTextBean> mHomeList;
    private TitleBar titleBar;
    private List<CancelTextBean> data;
    /**
     * Reason the user last tapped. It stays null until a row is tapped, which is how onCancel
     * knows to ask for a choice first.
     */
    private CancelTextBean bean;
    private EditText etReason;

    private String orderId;
    /**
     * The adapter hands each row view here. params[0] is read as that row's reason, and a tap on
     * the row makes it the selected one.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View convertView, Object item, Type type, Object... params) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean = (CancelTextBean) params[0];
                    // Keeps one row checked: the tapped row is set and every row with a different
                    // code is cleared. Tapping the row that is already checked changes no check
                    // state.
                    if (!bean.isCheck()) {
                        bean.setCheck(true);
                        for (CancelTextBean cancelTextBean : mHomeList) {
                            if (!bean.getCode().equals(cancelTextBean.getCode())) {
                                cancelTextBean.setCheck(false);
                            }
                        }
                    }

                    // Code "100" is the "other" row appended by getData, the one reason that needs
                    // typed text, so the input field is shown just for it.
                    if ("100".equals(bean.getCode())) {
                        etReason.setVisibility(View.VISIBLE);
                    }else {
                        etReason.setVisibility(View.GONE);
                    }

                    mHomeAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Which list of reasons to request: "1" and "2" select the before and after reason configs in
     * getData.
     */
    private String mFrom = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_text);
        IntentUtils.addActivity(this);
        IntentUtils.addPaySuccessActivity(this);
        // Replaces the default. Without a "from" extra this is null, and getData matches neither
        // branch.
        mFrom = getIntent().getStringExtra("from");
        orderId = getIntent().getStringExtra("id");

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mHomeLv = (MyListView) findViewById(R.id.lv_cancel);
        etReason = (EditText) findViewById(R.id.et_reason);
        mHomeList = new ArrayList<CancelTextBean>();
        mHomeAdapter = new CancelTextAdapter(this, mHomeList, callback);
        mHomeLv.setAdapter(mHomeAdapter);

        initTitleBar();

        mHomeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHomeAdapter.getItem(position);
            }
        });

        // Runs after the adapter is bound to mHomeList, because the response handler fills that
        // same list.
        getData();
    }

    private void initTitleBar(){
        titleBar.setImmersive(false);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle("");
        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.close) {
            @Override
            public void performAction(View view) {
                finish();
            }
        });
    }

    private void getData(){
        data = new ArrayList<CancelTextBean>();
        String config_name = "";
        if ("1".equals(mFrom)) {
            config_name = "cancellation_reason_before";
        } else if ("2".equals(mFrom)) {
            config_name = "cancellation_reason_after";
        }

        HttpASPNETRequest.getInstence().GetTranslations(config_name, mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Only code 1 fills the list. Other codes and malformed JSON leave it empty,
                    // so there are no rows to pick.
                    if (jObject.getInt("code") == 1) {
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        for (int i = 0; i<jsonArray.length();i++) {
                            CancelTextBean bean = new CancelTextBean();
                            bean.setText(jsonArray.get(i).toString());
                            bean.setCheck(false);
                            // Codes follow server order starting at 1: the third string (i = 2)
                            // gets code "3".
                            bean.setCode(i+1+"");
                            data.add(bean);
                        }
                        CancelTextBean bean = new CancelTextBean();
                        bean.setText(getString(R.string.other));
                        bean.setCheck(false);
                        bean.setCode("100");
                        data.add(bean);

                        // Appends rather than replaces, so the adapter's list ends up as the
                        // server reasons followed by the "other" row.
                        mHomeList.addAll(data);
                        mHomeAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println(ex.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
        IntentUtils.removePaySuccessActivity(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for both press and release. It hides the soft keyboard and never
        // reaches the focused view, so the reason field receives no line breaks.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    //取消行程
    private void cancel(String order_id,
                        String cancelCauseText) {
        // Sends the order id, the member id and cid from mUser, and the reason text. On code 1 the
        // server's "data" string is shown in a dialog whose OK button sets RESULT_OK and finishes,
        // letting the caller react. Any other code or a failure only prints, and the screen stays
        // open.
        HttpASPNETRequest.getInstence().cancelTripNew(order_id, mUser.getMemberId(), cancelCauseText, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                System.out.print(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 1) {
                        String msg = object.getString("data");
                        new AlertDialog.Builder(mContext)
                                .setMessage(msg)
                                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.print(ex.toString());
            }
        });
    }

    /**
     * Checks before cancelling: with no tapped row it shows a toast. The "other" row needs
     * non-empty typed text; any other row sends its own text. For example, choosing "other" and
     * typing nothing stops at the second toast without any request.
     */
    public void onCancel(View view) {
        if (bean == null) {
            showToast(getString(R.string.please_select_cancel_reason));
            return;
        }

        String text = "";
        if ("100".equals(bean.getCode())) {
            text = etReason.getText().toString();
            if (TextUtils.isEmpty(text)) {
                showToast(getString(R.string.please_input_cancel_reason));
                return;
            }
        } else {
            text = bean.getText();
        }
        cancel(orderId, text);
    }
}
