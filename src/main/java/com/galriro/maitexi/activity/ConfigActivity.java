/*
 * Lets the user switch between two server lines. The choice is stored in the "isFirstStart"
 * preferences as "line" (1 or 2) and "baseurl". A tap applies it to the Url singleton at once,
 * saves both values, calls mApp.getCarType() and closes the screen. onCreate reads "line" back to
 * mark the current choice.
 */
package com.galriro.maitexi.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galriro.maitexi.R;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.Url;
import com.galriro.maitexi.view.TitleBar;

public class ConfigActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;

    private static final String line1 = Url.server("https://www.line-one.example/api/");
    private static final String line2 = Url.server("http://203.0.113.10:8012/api/");

    private ImageView mImgLine1;
    private ImageView mImgLine2;

    private LinearLayout mLine1;
    private LinearLayout mLine2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        IntentUtils.addActivity(this);

        preference = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        editor = preference.edit();

        int line = preference.getInt("line", 2);

        initView();
        initTitleBar();

        // Any stored value other than 1 or 2 leaves both icons as the layout draws them.
        if (line == 1) {
            mImgLine1.setImageResource(R.mipmap.pay_check);
            mImgLine2.setImageResource(R.mipmap.pay_normal);
        } else if (line == 2) {
            mImgLine1.setImageResource(R.mipmap.pay_normal);
            mImgLine2.setImageResource(R.mipmap.pay_check);
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mLine1 = (LinearLayout) findViewById(R.id.ll_line1);
        mLine1.setOnClickListener(this);
        mLine2 = (LinearLayout) findViewById(R.id.ll_line2);
        mLine2.setOnClickListener(this);
        mImgLine1 = (ImageView) findViewById(R.id.img_line1);
        mImgLine2 = (ImageView) findViewById(R.id.img_line2);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setTitle(getString(R.string.activity_config));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_line1:
                // The live base URL is switched before the choice is saved and before
                // mApp.getCarType() runs.
                Url.getInstance().setBaseUrl(line1);
                mImgLine1.setImageResource(R.mipmap.pay_check);
                mImgLine2.setImageResource(R.mipmap.pay_normal);
                // Each put is committed on its own, so "line" is written even if the "baseurl"
                // write fails.
                editor.putInt("line", 1).commit();
                editor.putString("baseurl", line1).commit();
                mApp.getCarType();
                finish();
                break;
            case R.id.ll_line2:
                Url.getInstance().setBaseUrl(line2);
                mImgLine1.setImageResource(R.mipmap.pay_normal);
                mImgLine2.setImageResource(R.mipmap.pay_check);
                editor.putInt("line", 2).commit();
                editor.putString("baseurl", line2).commit();
                mApp.getCarType();
                finish();
                break;
        }
    }
}
