/*
 * Hosts the login screen as two tabs, phone and email, in a ViewPager, with a register action in
 * the title bar. onCreate also clears the isFirstStart flag that LauncherActivity checks. On the
 * run that clears it, a background thread downloads each configured car icon and saves it as a PNG
 * file. getHttpBitmap does the blocking fetch for that thread.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.TabLoginAdapter;
import com.galriro.maitexi.bean.CarBean;
import com.galriro.maitexi.fragment.LoginEmailFragment;
import com.galriro.maitexi.fragment.LoginPhoneFragment;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.PathUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private TitleBar titleBar;

    private TabLayout mTab;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments;
    private TabLoginAdapter adapter;

    /**
     * Tab captions refilled from resources on each onCreate, so they follow the locale active at
     * that time; static and public, so all instances share them.
     */
    public static String[] tabTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        //加载数据
        tabTitle = new String[]{getString(R.string.title_login_phone), getString(R.string.title_login_email)};
        // A JSON list of CarBean read from the GalriRoTaxi_Config preferences; an empty string
        // skips the icon download.
        String config = getSharedPreferences("GalriRoTaxi_Config", MODE_PRIVATE).getString("MCT_CONFIG_CAR", "");
        initView();
        initTitleBar();
        IntentUtils.addActivity(this);
        //初始化缓存车辆图标
        SharedPreferences firstStartPreferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        SharedPreferences.Editor editor = firstStartPreferences.edit();
        Boolean isFirstStart = firstStartPreferences.getBoolean("isFirstStart", true);
        // The flag is cleared on this pass whether or not a download later succeeds, so the icons
        // are fetched at most once while the flag stays false.
        if (isFirstStart) {
            editor.putBoolean("isFirstStart", false);
            //第一次进入时下载车辆图标并保存为.png文件
            if (!TextUtil.isEmpty(config)) {
                List<CarBean> list = new Gson().fromJson(config, new TypeToken<List<CarBean>>() {
                }.getType());
                // Network and file work run on a separate thread because HttpURLConnection must
                // not block the main thread. Each car's image URL from getI() is saved as car plus
                // getC() plus .png; for example, code 3 gives car3.png.
                new Thread() {
                    @Override
                    public void run() {
                        for (CarBean c : list) {
                            String path = PathUtil.getImagePath(getApplicationContext());
                            Bitmap bitmap = getHttpBitmap(c.getI());
                            try {
                                FileUtils.savaBitmap(bitmap, "car" + c.getC() + ".png", path, true);
                                System.out.println("car" + c.getC() + ".pngSave success");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }.start();
            }
        }
        // Committed after the branch, so the flag is written on every creation of this screen,
        // even when nothing changed.
        editor.commit();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);

        // 实例化TabLayout组件
        mTab = (TabLayout) findViewById(R.id.tab);

        fragments = new ArrayList<>();
        fragments.add(new LoginPhoneFragment());
        fragments.add(new LoginEmailFragment());
        // Fragments are added phone first and email second, the same order as the captions in
        // tabTitle.
        adapter = new TabLoginAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so tab selection and page
        // swipes stay linked.
        mTab.setupWithViewPager(viewPager);
        mTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_login));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.activity_register)) {
            @Override
            public void performAction(View view) {
                // Opens registration with request code 1111.
                startActivityForResult(new Intent(mContext, RegisterWebActivity.class), 1111);
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish() so the closing transition uses a fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }


    //定义URL请求网络图片的方法
    private Bitmap getHttpBitmap(String url) {
        // Returns null when the URL is malformed or the connection or read throws;
        // BitmapFactory.decodeStream also yields null for data it cannot decode. The call blocks
        // and is made only from the download thread.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
