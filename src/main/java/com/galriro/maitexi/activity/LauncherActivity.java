/*
 * Shows the splash screen, settles the interface language, requires privacy consent and then
 * routes to the guide or main screen. onCreate shows the version and settles the language. When no
 * language is saved yet it stores a code derived from the system locale; otherwise it applies the
 * saved code. It then either shows PrivacyDialog or, if consent was recorded earlier, enables the
 * AMap privacy settings and calls init. init requests permissions when coarse location is missing;
 * otherwise, like onRequestPermissionsResult, it waits DELAYTIME and opens WelcomeActivity while
 * isFirstStart is true, else MainActivity. The static changeAppLanguage maps the stored codes onto
 * a Locale and applies it to the given Resources.
 */
package com.galriro.maitexi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.services.core.ServiceSettings;
import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.galriro.maitexi.R;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.ThemeUtil;
import com.galriro.maitexi.view.PrivacyDialog;

import java.util.Locale;

/**
 * 欢迎页面
 */
public class LauncherActivity extends BaseActivity {

    //2秒后进入下一个页面
    private static final long DELAYTIME = 2000L;

    /**
     * Editor and store for the LanguageSetting preferences, which hold both the language code and
     * the privacy consent marker.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSp;

    //获取第一次存储的值
    private SharedPreferences preference;

    private TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mSp = getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        mTvVersion = findViewById(R.id.tv_version);
        try {
            // Displays the version name and code joined by a dot, e.g. name 1.2 and code 7 give
            // Ver 1.2.7; any exception leaves the text as the layout set it.
            mTvVersion.setText("Ver " + SystemUtil.getVersionName(LauncherActivity.this)
                    + "." + SystemUtil.getVersionCode(LauncherActivity.this));
        } catch (Exception ignored) {
        }
        //初始化界面语言
        mEditor = mSp.edit();
        String systemLanguage = Locale.getDefault().getLanguage();//得到系统语言
        String systemCountry = Locale.getDefault().getCountry();//获取国家
        // An empty string means no language has been saved yet, which is the first-launch path
        // below.
        String appSpLanguage = mSp.getString("language", "");//获取app存的语言
        // First launch maps the system language onto an app code. Chinese is split by country: zh
        // with country TW stores TW, and any other zh stores zh. Languages outside the supported
        // set fall back to en.
        if (TextUtil.isEmpty(appSpLanguage)) {
            if (Locale.ENGLISH.getLanguage().equals(systemLanguage)) {
                mEditor.putString("language", "en").commit();
            } else if (Locale.KOREAN.getLanguage().equals(systemLanguage)) {
                mEditor.putString("language", "ko").commit();
            } else if (Locale.JAPANESE.getLanguage().equals(systemLanguage)) {
                mEditor.putString("language", "ja").commit();
            } else if ("ru".equals(systemLanguage) || "ru-RU".equals(systemLanguage)) {
                //俄语   "ru-RU"
                mEditor.putString("language", "ru").commit();
            } else if ("zh".equals(systemLanguage)) {
                if ("TW".equals(systemCountry)) {
                    // 繁体
                    mEditor.putString("language", "TW").commit();
                } else {
                    // 简体
                    mEditor.putString("language", "zh").commit();
                }
            } else {
                mEditor.putString("language", "en").commit();
                changeAppLanguage(getResources(), "en");
            }
        } else {
            // Later launches apply the saved code to the resources; a saved code outside the six
            // known ones is left unapplied.
            if (Locale.ENGLISH.getLanguage().equals(appSpLanguage)) {
                //英语
                changeAppLanguage(getResources(), "en");
            } else if (Locale.KOREAN.getLanguage().equals(appSpLanguage)) {
                //韩语
                changeAppLanguage(getResources(), "ko");
            } else if (Locale.JAPANESE.getLanguage().equals(appSpLanguage)) {
                // 日语
                changeAppLanguage(getResources(), "ja");
            } else if ("TW".equals(appSpLanguage)) {
                //繁体
                changeAppLanguage(getResources(), "TW");
            } else if ("zh".equals(appSpLanguage)) {
                //简体
                changeAppLanguage(getResources(), "zh");
            } else if ("ru".equals(appSpLanguage)) {
                //俄语
                changeAppLanguage(getResources(), "ru");
            }
        }
        //初始化语言配置
        mApp.getCarTypeText();
        // Any non-empty privacy value counts as prior consent; showPrivacyDialog stores one when
        // the user accepts.
        String privacy = mSp.getString("privacy", "");
        if (TextUtils.isEmpty(privacy)) {
            // 弹出安全协议
            showPrivacyDialog();
        } else {
            // 不是第一次安装
            ServiceSettings.updatePrivacyShow(this, true, true);
            // Consent was given on an earlier run, so the AMap privacy flags are set again on this
            // launch before init proceeds.
            ServiceSettings.updatePrivacyAgree(this, true);
            AMapUtilCoreApi.setCollectInfoEnable(true);
            init();
        }
        ThemeUtil.setFullscreen(this);
    }

    /**
     * Routes onward after consent. If coarse location is not granted, it requests the whole
     * permission set with code 1234 and routing moves to onRequestPermissionsResult; otherwise it
     * schedules the jump itself.
     */
    private void init() {
        // 权限处理
        if (ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LauncherActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.CAMERA},
                    1234);
        } else {
            //获取第一次存储的值
            preference = getSharedPreferences("isFirstStart", MODE_PRIVATE);
            // Defaults to true; LoginActivity sets it to false, so the guide screen is chosen
            // until the login screen has been opened once.
            Boolean isFirstStart = preference.getBoolean("isFirstStart", true);
            if (isFirstStart) {
                //第一次开始，跳转引导页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LauncherActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, DELAYTIME);
            } else {
                //不是第一次开始，跳转主页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, DELAYTIME);
            }
        }
    }

    /**
     * Shows the consent dialog. Accepting stores the privacy marker, enables the AMap privacy
     * flags and continues with init. Declining opens an alert whose buttons either finish the
     * activity or call this method again to re-show the dialog.
     */
    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = PrivacyDialog.newInstance();
        privacyDialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                // Saved with commit() before init runs, so the next launch takes the
                // already-consented path in onCreate.
                mEditor.putString("privacy", "1024").commit();
                ServiceSettings.updatePrivacyShow(LauncherActivity.this, true, true);
                ServiceSettings.updatePrivacyAgree(LauncherActivity.this, true);
                AMapUtilCoreApi.setCollectInfoEnable(true);
                init();
            } else if (v.getId() == R.id.tv_no) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.no_agree_tip));
                builder.setNegativeButton(getString(R.string.exit_app), (dialog, which) -> finish());
                builder.setPositiveButton(getString(R.string.look_again), (dialog, which) -> showPrivacyDialog());
                // Not cancelable, so the user must choose one of the two buttons to leave the
                // alert.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        privacyDialog.show(getSupportFragmentManager(), "PrivacyDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by init is handled; grantResults are not inspected, so routing
        // continues the same way whether or not the permissions were granted.
        if (requestCode == 1234) {
            //获取第一次存储的值
            preference = getSharedPreferences("isFirstStart", MODE_PRIVATE);
            Boolean isFirstStart = preference.getBoolean("isFirstStart", true);
            if (isFirstStart) {
                //第一次开始，跳转引导页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LauncherActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, DELAYTIME);
            } else {
                //不是第一次开始，跳转主页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, DELAYTIME);
            }
        }
    }

    /**
     * 切换语言
     */
    public static void changeAppLanguage(Resources res, String language) {
        // The configuration object from res is edited in place and then applied with
        // updateConfiguration below.
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // 应用用户选择语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 17 and up use setLocale; older versions assign the public locale field instead.
            // en, ja, ko, zh and ru map to their languages, TW maps to Locale.TAIWAN (zh_TW), and
            // any other string falls back to Locale.getDefault().
            if (language.equals("en")) {
                config.setLocale(Locale.ENGLISH);
            } else if (language.equals("ja")) {
                config.setLocale(Locale.JAPANESE);
            } else if (language.equals("ko")) {
                config.setLocale(Locale.KOREAN);
            } else if (language.equals("zh")) {
                config.setLocale(Locale.CHINESE);
            } else if (language.equals("TW")) {
                config.setLocale(Locale.TAIWAN);
            } else if (language.equals("ru")) {
                // 俄语
                config.setLocale(new Locale("ru"));
            } else {
                // 跟随系统
                config.setLocale(Locale.getDefault());
            }
        } else {
            if (language.equals("en")) {
                config.locale = Locale.ENGLISH;
            } else if (language.equals("ja")) {
                config.locale = Locale.JAPANESE;
            } else if (language.equals("ko")) {
                config.locale = Locale.KOREAN;
            } else if (language.equals("zh")) {
                config.locale = Locale.CHINESE;
            } else if (language.equals("TW")) {
                config.locale = Locale.TAIWAN;
            } else if (language.equals("ru")) {
                config.locale = new Locale("ru");
            } else {
                config.locale = Locale.getDefault();
            }
        }
        // Applies the locale to res together with its current display metrics, so strings loaded
        // from res afterwards use the new locale.
        res.updateConfiguration(config, dm);
    }
}
