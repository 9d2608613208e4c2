/*
 * A screen where the user rates customer service and the driver for one order, picks reason codes
 * when unsatisfied, and submits the review. Three requests run in a chain. onCreate asks for the
 * "reason_service" list, and that callback starts getSjText for "reason_car". Its success runs
 * initData, which loads the order's saved review and marks the matching rows. Rating taps change
 * KfType and SjType through onClick, and reason-row taps toggle check flags through callback.
 * onCancelBind checks these choices and sends them, with the checked codes joined by getKfString
 * and getSjString.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.KfSjAdapter;
import com.galriro.maitexi.adapter.OnClickListener;
import com.galriro.maitexi.bean.KfSjBean;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.MyListView;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 */
public class ReviewActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    //客服类型：1、非常满意，2、满意，3、不满意
    private String KfType = "0";//0：默认未选中，1：非常满意，2：满意，3：不满意
    //司机类型：1、非常满意，2、满意，3、不满意
    private String SjType = "0";//0：默认未选中，1：非常满意，2：满意，3：不满意
    private LinearLayout mLlKfFcmy;                     //客服非常满意
    private LinearLayout mLlKfMy;                        //客服满意
    private LinearLayout mLlKfBmy;                      //客服不满意
    private LinearLayout mLlSjFcmy;                      //司机非常满意
    private LinearLayout mLlSjMy;                        //司机满意
    private LinearLayout mLlSjBmy;                      //司机不满意
    private TextView mTvKfFcmy;                        //客服非常满意
    private TextView mTvKfMy;                        //客服满意
    private TextView mTvKfBmy;                        //客服不满意
    private TextView mTvSjFcmy;                        //司机非常满意
    private TextView mTvSjMy;                        //司机满意
    private TextView mTvSjBmy;                         //司机不满意
    private MyListView mListKf;                       //客服不满意原因列表
    private MyListView mListSj;                        //司机不满意原因列表
    /**
     * Set to false by initData when both saved assessments are non-"0", and back to true
     * otherwise. Only the reason-row listeners in callback read it, so the rating rows still
     * respond to taps.
     */
    private boolean isClick = true;
    /**
     * Backing list for mAdapterSj. getSjText fills it, taps and initData flip its check flags, and
     * getSjString reads the flags at submit time.
     */
    private List<KfSjBean> mListSjData;
    /**
     * Backing list for mAdapterKf. The onCreate callback fills it, and it is read and marked in
     * the same way as mListSjData.
     */
    private List<KfSjBean> mListKfData;
    private KfSjAdapter mAdapterSj;
    private KfSjAdapter mAdapterKf;
    /**
     * Holds the last row toggled by callback. It is a shared field rather than a local, so each
     * tap overwrites it.
     */
    private KfSjBean bean;
    /**
     * Read from the "order" intent extra in onCreate. Its order number keys both the review lookup
     * in initData and the submission in onCancelBind.
     */
    private OrderBean mOrder;
    private Button mBtnSubmit;                        //提交
    /**
     * Passed to both KfSjAdapter instances (service built with 1, driver with 2). Each invocation
     * installs a click listener on the given view that toggles the KfSjBean in args[0] and
     * refreshes the adapter chosen by the Type.
     */
    private OnClickListener callback = new OnClickListener() {

        @Override
        public void callback(View view, Object data, Type type,
                             Object... args) {
            // A fresh listener is set on each invocation, replacing any listener set on that view
            // before.
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a completed review is loaded, isClick is false and taps on reason rows
                    // are ignored.
                    if (isClick) {
                        // type_1 toggles an item and refreshes the service adapter, and type_2
                        // does the same for the driver adapter. Any other Type does nothing.
                        if (type == Type.type_1) {
                            bean = (KfSjBean) args[0];
                            // Flips the check flag, so tapping the same row twice returns it to
                            // unchecked.
                            if (!bean.isCheck()) {
                                bean.setCheck(true);
                            } else {
                                bean.setCheck(false);
                            }
                            mAdapterKf.notifyDataSetChanged();
                        } else if (type == Type.type_2) {
                            bean = (KfSjBean) args[0];
                            if (!bean.isCheck()) {
                                bean.setCheck(true);
                            } else {
                                bean.setCheck(false);
                            }
                            mAdapterSj.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // Registers this activity with IntentUtils. onDestroy removes it again.
        IntentUtils.addActivity(this);
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        initView();
        initTitleBar();
        // Both lists and adapters are created empty before any request starts, so the callbacks
        // below can append to them and notify.
        mListSjData = new ArrayList<>();
        mAdapterSj = new KfSjAdapter(mContext, mListSjData, 2, callback);
        mListSj.setAdapter(mAdapterSj);
        mListKfData = new ArrayList<>();
        mAdapterKf = new KfSjAdapter(mContext, mListKfData, 1, callback);
        mListKf.setAdapter(mAdapterKf);
        // First link of the chain: fetches the service dissatisfaction reasons.
        HttpASPNETRequest.getInstence().GetTranslationsNew("reason_service", mContext, new
                ServerCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // getSjText is started before the response is parsed. The driver request
                        // therefore goes out even if this reply has a non-1 code or fails to
                        // parse.
                        getSjText();
                        List<KfSjBean> dataList = new ArrayList<>();
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.getInt("code");
                            // Only code 1 fills the list. Any other code leaves the service list
                            // empty without a message.
                            if (code == 1) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    KfSjBean kfSjBean = new KfSjBean();
                                    // m_Item2 is the displayed title, and m_Item1 is the code. The
                                    // code is what initData matches against and what getKfString
                                    // submits.
                                    kfSjBean.setTitle(obj.getString("m_Item2"));
                                    kfSjBean.setCheck(false);
                                    kfSjBean.setCode(obj.getString("m_Item1"));
                                    dataList.add(kfSjBean);
                                }
                                // Appends without clearing, so the list grows with each successful
                                // response.
                                mListKfData.addAll(dataList);
                                mAdapterKf.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // On error nothing after this runs: the driver reasons and the saved
                        // review are not requested.
                        System.out.println(throwable.toString());
                    }
                });
    }

    /**
     * 获取给司机的评论
     */
    private void getSjText() {
        // Second link of the chain: fetches the driver dissatisfaction reasons. It is called from
        // the service-reason callback.
        HttpASPNETRequest.getInstence().GetTranslationsNew("reason_car", mContext, new
                ServerCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        List<KfSjBean> dataList = new ArrayList<>();
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.getInt("code");
                            if (code == 1) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    KfSjBean kfSjBean = new KfSjBean();
                                    kfSjBean.setTitle(obj.getString("m_Item2"));
                                    kfSjBean.setCheck(false);
                                    kfSjBean.setCode(obj.getString("m_Item1"));
                                    dataList.add(kfSjBean);
                                }
                                // Parsed the same way as the service list: m_Item2 becomes the
                                // title and m_Item1 the code.
                                mListSjData.addAll(dataList);
                                mAdapterSj.notifyDataSetChanged();
                                // initData runs only here, after the driver list is filled, so its
                                // code matching can find the beans. The service list is filled in
                                // the same callback that started this request.
                                initData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On failure initData never runs, so isClick stays true and the submit button
                    // keeps its layout visibility.
                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }
                });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loads the saved review for this order and reflects it in the views, the check flags and
        // the lock state.
        HttpASPNETRequest.getInstence().getReview(mOrder.getOrderNum(),
                mContext, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.getInt("code");
                            if (code == 1) {
                                // Reading data with getString and parsing it again accepts data
                                // given either as a nested object or as a JSON-encoded string.
                                String data = object.getString("data");
                                JSONObject review = new JSONObject(data);
                                String assessmentCar = review.getString("AssessmentCar");
                                String assessmentService = review.getString("AssessmentService");
                                String reasonCar = review.getString("ReasonCar");
                                String reasonService = review.getString("ReasonService");

                                String[] kfReason;
                                String[] sjReason;

                                // The reason fields hold codes joined by "|", as getKfString
                                // produces. split takes a regex, so the bar is escaped. For
                                // example, "a|b" becomes ["a","b"], and a value with no bar
                                // becomes a one-element array.
                                if (reasonService.contains("|")) {
                                    kfReason = reasonService.split("\\|");
                                } else {
                                    kfReason = new String[]{reasonService};
                                }

                                if (reasonCar.contains("|")) {
                                    sjReason = reasonCar.split("\\|");
                                } else {
                                    sjReason = new String[]{reasonCar};
                                }

                                // When both assessments are non-"0", the review counts as done:
                                // submit is hidden and reason toggling is locked. If either is
                                // "0", the page stays editable.
                                if (!"0".equals(assessmentCar) && !"0".equals
                                        (assessmentService)) {
                                    mBtnSubmit.setVisibility(View.GONE);
                                    isClick = false;
                                } else {
                                    isClick = true;
                                    mBtnSubmit.setVisibility(View.VISIBLE);
                                }

                                // Maps the stored rating "1", "2" or "3" to case 0, 1 or 2. Any
                                // other value, including "0", leaves -1, and no case runs. For
                                // example, "3" gives 2, which shows only the driver's unsatisfied
                                // row and its list.
                                int sjType = -1;
                                switch (assessmentCar) {
                                    case "1":
                                        sjType = 0;
                                        break;
                                    case "2":
                                        sjType = 1;
                                        break;
                                    case "3":
                                        sjType = 2;
                                        break;
                                }

                                // These switches only change views. KfType and SjType keep their
                                // values, so a later submit still needs fresh taps on the rating
                                // rows.
                                switch (sjType) {
                                    case 0:
                                        mLlSjFcmy.setVisibility(View.VISIBLE);
                                        mLlSjBmy.setVisibility(View.GONE);
                                        mLlSjMy.setVisibility(View.GONE);
                                        mTvSjFcmy.setBackgroundResource(R.drawable.text_check_bg);
                                        mTvSjFcmy.setTextColor(getResources().getColor(R.color.text_check_color));
                                        mListKf.setVisibility(View.GONE);
                                        mListSj.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        mLlSjFcmy.setVisibility(View.GONE);
                                        mLlSjBmy.setVisibility(View.GONE);
                                        mLlSjMy.setVisibility(View.VISIBLE);
                                        mTvSjMy.setBackgroundResource(R.drawable.text_check_bg);
                                        mTvSjMy.setTextColor(getResources().getColor(R.color.text_check_color));
                                        mListKf.setVisibility(View.GONE);
                                        mListSj.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        mLlSjFcmy.setVisibility(View.GONE);
                                        mLlSjBmy.setVisibility(View.VISIBLE);
                                        mLlSjMy.setVisibility(View.GONE);
                                        mTvSjBmy.setBackgroundResource(R.drawable.text_check_bg);
                                        mTvSjBmy.setTextColor(getResources().getColor(R.color.text_check_color));
                                        mListSj.setVisibility(View.VISIBLE);
                                        break;
                                }

                                // Same mapping as for the driver, applied to the service
                                // assessment.
                                int kfType = -1;
                                switch (assessmentService) {
                                    case "1":
                                        kfType = 0;
                                        break;
                                    case "2":
                                        kfType = 1;
                                        break;
                                    case "3":
                                        kfType = 2;
                                        break;
                                }

                                switch (kfType) {
                                    case 0:
                                        mLlKfFcmy.setVisibility(View.VISIBLE);
                                        mLlKfBmy.setVisibility(View.GONE);
                                        mLlKfMy.setVisibility(View.GONE);
                                        mTvKfFcmy.setBackgroundResource(R.drawable.text_check_bg);
                                        mTvKfFcmy.setTextColor(getResources().getColor(R.color.text_check_color));
                                        mListKf.setVisibility(View.GONE);
                                        mListSj.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        mLlKfFcmy.setVisibility(View.GONE);
                                        mLlKfBmy.setVisibility(View.GONE);
                                        mLlKfMy.setVisibility(View.VISIBLE);
                                        mTvKfMy.setBackgroundResource(R.drawable.text_check_bg);
                                        mTvKfMy.setTextColor(getResources().getColor(R.color.text_check_color));
                                        mListKf.setVisibility(View.GONE);
                                        mListSj.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        mLlKfFcmy.setVisibility(View.GONE);
                                        mLlKfBmy.setVisibility(View.VISIBLE);
                                        mLlKfMy.setVisibility(View.GONE);
                                        mTvKfBmy.setBackgroundResource(R.drawable.text_check_bg);
                                        mTvKfBmy.setTextColor(getResources().getColor(R.color.text_check_color));
                                        mListKf.setVisibility(View.VISIBLE);
                                        break;
                                }

                                // The four checks below are mutually exclusive and run after both
                                // switches. They decide list visibility from whether each reason
                                // string is empty, overriding what the switches set.
                                if (TextUtil.isEmpty(reasonCar) && TextUtil
                                        .isEmpty(reasonService)) {
                                    mListKf.setVisibility(View.GONE);
                                    mListSj.setVisibility(View.GONE);
                                }

                                // Both reason strings are non-empty, so both reason lists are
                                // shown.
                                if (!TextUtil.isEmpty(reasonCar) && !TextUtil
                                        .isEmpty(reasonService)) {
                                    mListKf.setVisibility(View.VISIBLE);
                                    mListSj.setVisibility(View.VISIBLE);
                                }

                                // Only the service reason string is non-empty, so only the service
                                // list is shown.
                                if (!TextUtil.isEmpty(reasonService) && TextUtil
                                        .isEmpty(reasonCar)) {
                                    mListKf.setVisibility(View.VISIBLE);
                                    mListSj.setVisibility(View.GONE);
                                }

                                // Only the driver reason string is non-empty, so only the driver
                                // list is shown.
                                if (!TextUtil.isEmpty(reasonCar) && TextUtil
                                        .isEmpty(reasonService)) {
                                    mListKf.setVisibility(View.GONE);
                                    mListSj.setVisibility(View.VISIBLE);
                                }


                                //设置选中
                                for (int i = 0; i < kfReason.length; i++) {
                                    // Every bean whose code equals a saved code is checked. Codes
                                    // with no matching bean are ignored, and existing checks are
                                    // never cleared here.
                                    String reasonCode = kfReason[i];
                                    for (KfSjBean bean : mListKfData) {
                                        if (reasonCode.equals(bean.getCode())) {
                                            bean.setCheck(true);
                                        }
                                    }
                                }
                                mAdapterKf.notifyDataSetChanged();

                                //设置选中
                                for (int i = 0; i < sjReason.length; i++) {
                                    // Same matching for the driver codes against mListSjData.
                                    String reasonCode = sjReason[i];
                                    for (KfSjBean bean : mListSjData) {
                                        if (reasonCode.equals(bean.getCode())) {
                                            bean.setCheck(true);
                                        }
                                    }
                                }
                                mAdapterSj.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        System.out.println(throwable.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // The six rating rows send their taps to this activity's onClick. The text views inside
        // them are only restyled there.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mLlKfFcmy = (LinearLayout) findViewById(R.id.ll_kf_fcmy);
        mLlKfFcmy.setOnClickListener(this);
        mLlKfMy = (LinearLayout) findViewById(R.id.ll_kf_my);
        mLlKfMy.setOnClickListener(this);
        mLlKfBmy = (LinearLayout) findViewById(R.id.ll_kf_bmy);
        mLlKfBmy.setOnClickListener(this);
        mLlSjFcmy = (LinearLayout) findViewById(R.id.ll_sj_fcmy);
        mLlSjFcmy.setOnClickListener(this);
        mLlSjMy = (LinearLayout) findViewById(R.id.ll_sj_my);
        mLlSjMy.setOnClickListener(this);
        mLlSjBmy = (LinearLayout) findViewById(R.id.ll_sj_bmy);
        mLlSjBmy.setOnClickListener(this);
        mTvKfFcmy = (TextView) findViewById(R.id.tv_kf_fcmy);
        mTvKfMy = (TextView) findViewById(R.id.tv_kf_my);
        mTvKfBmy = (TextView) findViewById(R.id.tv_kf_bmy);
        mTvSjFcmy = (TextView) findViewById(R.id.tv_sj_fcmy);
        mTvSjMy = (TextView) findViewById(R.id.tv_sj_my);
        mTvSjBmy = (TextView) findViewById(R.id.tv_sj_bmy);
        // The submit button is found under R.id.btn_unbind and is shown or hidden by initData.
        mBtnSubmit = (Button) findViewById(R.id.btn_unbind);
        mListKf = (MyListView) findViewById(R.id.ll_kf_list);
        mListSj = (MyListView) findViewById(R.id.ll_sj_list);
    }

    /**
     * 提交评论
     *
     * @param view
     */
    public void onCancelBind(View view) {

        // Submits the review. Both reason strings are built before validation and are sent
        // whatever the ratings are, so checked rows count even for a satisfied rating.
        String reasonKf = getKfString().toString();
        String reasonSj = getSjString().toString();

        // Checks run in a fixed order: service rating chosen, service reasons present if
        // unsatisfied ("3"), driver rating chosen, driver reasons present if "3". The first
        // failure shows its toast and stops. For example, KfType "3" with no service row checked
        // gives reasonKf "" and the service-reason tip.
        if ("0".equals(KfType)) {
            showToast(getString(R.string.tip_text_review_kf));
            return;
        }

        if (TextUtil.isEmpty(reasonKf) && "3".equals(KfType)) {
            showToast(getString(R.string.tip_text_review_kf_yy));
            return;
        }

        if ("0".equals(SjType)) {
            showToast(getString(R.string.tip_text_review_sj));
            return;
        }

        if (TextUtil.isEmpty(reasonSj) && "3".equals(SjType)) {
            showToast(getString(R.string.tip_text_review_sj_yy));
            return;
        }

        // The progress dialog is dismissed in both the success and the error callbacks.
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().submitReview(KfType, SjType, mOrder
                .getOrderNum(), mContext, reasonKf, reasonSj, new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(s);
                    // Only code 1 saved the review; otherwise the server's message is shown and
                    // the page stays open.
                    if (object.getInt("code") != 1) {
                        showToast(object.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    showToast(getString(R.string.toast_fail));
                    return;
                }
                // Reached only for code 1. finish runs 2000 ms later, so the page and the toast
                // stay on screen in the meantime.
                showToast(getString(R.string.tip_text_review_result));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the page stays open with the user's choices. The error is
                // only printed.
                dismissProgressDialog();
                System.out.println(throwable.toString());
            }
        });
    }

    private void initTitleBar() {
        // The left image acts as back and closes the page without submitting.
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.text_review));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case records the rating as "1", "2" or "3", shows only the tapped row and hides its
        // two siblings, then restyles the tapped row's text. For example, tapping ll_kf_my sets
        // KfType "2" and leaves only mLlKfMy visible.
        switch (v.getId()) {
            case R.id.ll_kf_fcmy:
                //客服非常满意
                KfType = "1";
                mLlKfFcmy.setVisibility(View.VISIBLE);
                mLlKfBmy.setVisibility(View.GONE);
                mLlKfMy.setVisibility(View.GONE);
                mTvKfFcmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvKfFcmy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            case R.id.ll_kf_my:
                //客服满意
                KfType = "2";
                mLlKfFcmy.setVisibility(View.GONE);
                mLlKfBmy.setVisibility(View.GONE);
                mLlKfMy.setVisibility(View.VISIBLE);
                mTvKfMy.setBackgroundResource(R.drawable.text_check_bg);
                mTvKfMy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            case R.id.ll_kf_bmy:
                //客服不满意
                KfType = "3";
                mLlKfFcmy.setVisibility(View.GONE);
                mLlKfBmy.setVisibility(View.VISIBLE);
                mLlKfMy.setVisibility(View.GONE);
                mTvKfBmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvKfBmy.setTextColor(getResources().getColor(R.color.text_check_color));
                // Only the unsatisfied choice changes list visibility, revealing the service
                // reason list. The other cases leave the list as it was.
                mListKf.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_sj_fcmy:
                //司机非常满意
                SjType = "1";
                mLlSjFcmy.setVisibility(View.VISIBLE);
                mLlSjBmy.setVisibility(View.GONE);
                mLlSjMy.setVisibility(View.GONE);
                mTvSjFcmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvSjFcmy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            case R.id.ll_sj_my:
                //司机满意
                SjType = "2";
                mLlSjFcmy.setVisibility(View.GONE);
                mLlSjBmy.setVisibility(View.GONE);
                mLlSjMy.setVisibility(View.VISIBLE);
                mTvSjMy.setBackgroundResource(R.drawable.text_check_bg);
                mTvSjMy.setTextColor(getResources().getColor(R.color.text_check_color));
                break;
            case R.id.ll_sj_bmy:
                //司机不满意
                SjType = "3";
                mLlSjFcmy.setVisibility(View.GONE);
                mLlSjBmy.setVisibility(View.VISIBLE);
                mLlSjMy.setVisibility(View.GONE);
                mTvSjBmy.setBackgroundResource(R.drawable.text_check_bg);
                mTvSjBmy.setTextColor(getResources().getColor(R.color.text_check_color));
                // Reveals the driver reason list, mirroring the service case.
                mListSj.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取选择客服数据
     *
     * @return
     */
    private StringBuffer getKfString() {
        // Joins the codes of checked service beans with "|" and drops the trailing bar. For
        // example, checked codes A and C give "A|C|", then "A|C". No checked rows give an empty
        // buffer, which onCancelBind treats as no reason.
        StringBuffer sb = new StringBuffer();
        for (KfSjBean bean : mListKfData) {
            if (bean.isCheck()) {
                sb.append(bean.getCode()).append("|");
            }
        }

        if (!TextUtil.isEmpty(sb.toString())) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb;
    }

    /**
     * 获取选择司机数据
     *
     * @return
     */
    private StringBuffer getSjString() {
        // Same join as getKfString over mListSjData, producing the format initData splits when it
        // reloads a saved review.
        StringBuffer sb = new StringBuffer();
        for (KfSjBean bean : mListSjData) {
            if (bean.isCheck()) {
                sb.append(bean.getCode()).append("|");
            }
        }
        if (!TextUtil.isEmpty(sb.toString())) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb;
    }

    @Override
    public void onDestroy() {
        // Unregisters the activity that onCreate added to IntentUtils.
        IntentUtils.removeActivity(this);
        super.onDestroy();
    }
}
