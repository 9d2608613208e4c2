/*
 * Collects the name, phone number and country of the person a ride is booked for, and hands them
 * back to the calling screen with setResult. onCreate fills the fields either from a "str" extra
 * of the form name/phone or from separate extras, and the logged-in user's own data can then
 * replace those. onArea opens CheckAreaActivity, and onActivityResult stores the chosen code in
 * mAreaCode. The title bar's confirm action checks the input and returns the values in the order
 * the caller reads them.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 填写联系人信息界面
 */
public class OtherBookActivity extends BaseActivity {

    private static final int LAUNCHER_CONTACT_ALL = 0x303C;
    private TitleBar titleBar;
    private EditText mEtContactName;
    private EditText mEtContactPhone;
    private EditText mEtMyPhone;
    private TextView mTvArea;
    private TextView mTvAreaName;
    /**
     * Default area code, kept when the "areacode" extra is empty; it is what the confirm action
     * returns as "areaCode" unless the user profile or the area picker replaces it.
     */
    private String mAreaCode = "86";
    private String mAreaName;
    /**
     * Holds the "str" extra; whether it is empty decides which of the two ways onCreate fills the
     * fields.
     */
    private String mContactStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_book);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        String phone = getIntent().getStringExtra("phone");
        String areaCode = getIntent().getStringExtra("areacode");
        // An empty or missing extra keeps the default, so mAreaCode is never set to an empty
        // string here.
        mAreaCode = TextUtil.isEmpty(areaCode) ? mAreaCode : areaCode;
        String country = getIntent().getStringExtra("country");
        String name = getIntent().getStringExtra("name");
        mContactStr = getIntent().getStringExtra("str");
        if (TextUtil.isEmpty(mContactStr)) {
            if (!TextUtil.isEmpty(phone)){
                mEtContactPhone.setText(phone);
            }
            if (!TextUtil.isEmpty(name)){
                mEtContactName.setText(name);
            }
            if (!TextUtil.isEmpty(areaCode)){
                mTvArea.setText("+" + areaCode);
            }
            if (!TextUtil.isEmpty(country)){
                mTvAreaName.setText(country);
            }
            // When the user's mobile is checked ("1") and a name is present, the user's own phone,
            // name, area code and country replace whatever the extras just set; otherwise only the
            // name is replaced by the user's name.
            if ("1".equals(mUser.getIsMobileChecked()) && !TextUtil.isEmpty(mUser.getName())){
                mEtContactPhone.setText(mUser.getMobileNoarea());
                mEtContactName.setText(mUser.getName());
                mAreaCode = mUser.getAreaCode();
                mTvArea.setText("+" + mUser.getAreaCode());
                mTvAreaName.setText(mUser.getCountry());
            }else {
                mEtContactName.setText(mUser.getName());
            }

        } else {
            // Expects "name/phone", e.g. "Ann/5551234" gives split[0] = "Ann" for the name and
            // split[1] = "5551234" for the phone.
            String[] split = mContactStr.split("/");
            mEtContactPhone.setText(split[1]);
            mEtContactName.setText(split[0]);
            mTvArea.setText("+" + areaCode);
            mTvAreaName.setText(country);
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        mEtContactName = findViewById(R.id.et_contact_name);
        mEtContactPhone = findViewById(R.id.et_contact_phone);
        mEtMyPhone = findViewById(R.id.et_myself_phone);
        mTvArea = findViewById(R.id.tv_area);
        mTvAreaName = findViewById(R.id.tv_area_name);
        mEtContactPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtil.isEmpty(s.toString())) {
                    mTvArea.setText("+");
                    mTvAreaName.setText("");
                    mTvAreaName.setHint(getString(R.string.hint_input_select_nationality));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 判断是否全部为数字（姓名不能为纯数字）
     */
    public boolean stringFilter(String str)throws PatternSyntaxException {
        // With matches() the whole string must be digits, e.g. "123" gives true and "Tom1" gives
        // false; an empty string also matches, but confirm rejects an empty name first.
        String  regEx="^[0-9]*";
        Pattern  p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public void onArea(View view) {
        // Request code 12352 must match the one checked in onActivityResult, or the picked area is
        // ignored.
        startActivityForResult(new Intent(mContext, CheckAreaActivity.class), 12352);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_input_contact));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        // The checks run in order: phone, name, country label, then a name made only of digits;
        // the first failure shows its toast and returns without a result.
        TextView action = (TextView) titleBar.addAction(new TitleBar.TextAction(getString(R.string.dialog_ok)) {
            @Override
            public void performAction(View view) {
                String phone = mEtContactPhone.getText().toString();
                String myPhone = mEtMyPhone.getText().toString();
                String name = mEtContactName.getText().toString();
                if (TextUtil.isEmpty(phone)) {
                    showToast(getString(R.string.toast_input_phone));
                    return;
                }
                if (TextUtil.isEmpty(name)) {
                    showToast(getString(R.string.toast_input_name));
                    return;
                }
                if (TextUtil.isEmpty(mTvAreaName.getText().toString())) {
                    showToast(getString(R.string.toast_input_country));
                    return;
                }
                if (stringFilter(name)){
                    showToast(getString(R.string.toast_name_fail));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("otherName", name);
                intent.putExtra("otherPhone", phone);
                intent.putExtra("myselfPhone", myPhone);
                // Returns the stored code rather than the "+code" label text.
                intent.putExtra("areaCode", mAreaCode);
                intent.putExtra("areaName", mTvAreaName.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        action.setTextColor(Color.RED);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onAllContact(View view) {
    }

    public void onClear(View view) {
        mEtContactPhone.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes and cancelled picks are ignored, leaving the current
        // area as it was.
        if (requestCode == 12352 && resultCode == RESULT_OK) {
            mAreaCode = data.getStringExtra("areaCode");
            mAreaName = data.getStringExtra("areaName");
            mTvArea.setText("+" + mAreaCode);
            mTvAreaName.setText(mAreaName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with IntentUtils.addActivity in onCreate so the finished screen leaves that
        // registry.
        IntentUtils.removeActivity(this);
    }
}
