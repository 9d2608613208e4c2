/*
 * Serves as the base for the app's screens. onCreate loads the config preferences and the stored
 * user from the application, registers the activity as the application's IM-start listener and
 * sets up the status bar according to the Android version. Subclasses then use the shared fields
 * mContext, mApp, mUser, isImmersive and imm, plus helpers for toasts and a single loading dialog.
 * getResources pins the font scale, and static helpers request storage permission and switch the
 * app language.
 */
package com.galriro.maitexi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.view.MyMsgBox;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity implements BaseApplication.StartIMActivityListener {

    protected String mBrand;
    private Handler handler;
    protected Activity mContext;
    protected SharedPreferences mMCTPreferences;
    public UserView mUser;
    protected BaseApplication mApp;
    protected boolean isImmersive;
    protected int isHw = 0;
    protected InputMethodManager imm;
    private String mNowTime;
    private int isAvatar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMCTPreferences = getSharedPreferences("GalriRoTaxi_Config", MODE_PRIVATE);
        mBrand = Build.BRAND;
        mContext = this;
        // The cast throws ClassCastException if the running application is not a BaseApplication.
        mApp = (BaseApplication) getApplication();
        this.mUser = mApp.getUserView();
        isImmersive = false;
        // Registers this activity so the application can call onStartIMActivity on it.
        mApp.setStartIMActListener(this);
        // The brand match is exact and case-sensitive: only "HONOR" and "lge" set isHw to 1, while
        // "Honor" or "LGE" give 0.
        if ("HONOR".equals(mBrand) || "lge".equals(mBrand)) {
            isHw = 1;
        } else {
            isHw = 0;
        }
        // API 19 and 20 only get a translucent status bar. From API 21 the window is laid out
        // behind a transparent status bar instead. isImmersive tells subclasses, such as a title
        // bar, whether their content sits under the status bar.
        if (hasKitKat() && !hasLollipop()) {
            isImmersive = true;
            mContext.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            if (hasLollipop()) {
                Window window = mContext.getWindow();
                // The translucent flags must be cleared for setStatusBarColor to take effect, and
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                isImmersive = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isImmersive = true;
            } else {
                isImmersive = false;
            }
        }
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Resets fontScale to 1 on every call, so text ignores the system font-size setting; for
     * example, a device scale of 1.3 is rendered at 1.0.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        config.fontScale = 1;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void showToast(String toast) {
        try {
            // Any exception is swallowed so a failed toast never breaks the caller.
            MyMsgBox msgBox = new MyMsgBox(this, 2000, Gravity.BOTTOM);
            msgBox.show(toast);
        } catch (Exception e) {}
    }

    /**
     * Works like the single-argument version but lets the caller place the message, for example
     * with Gravity.TOP.
     */
    protected void showToast(String toast, int gravity) {
        try {
            MyMsgBox msgBox = new MyMsgBox(this, 2000, gravity);
            msgBox.show(toast);
        } catch (Exception e) {}
    }

    private ZLoadingDialog progressDialog;

    /**
     * Keeps at most one dialog per activity. The hint and style are set only when the dialog is
     * created, so a call while one already exists shows it again with the earlier hint.
     */
    public void showProgressDialog(final String showTip) {
        if (progressDialog == null) {
            progressDialog = new ZLoadingDialog(mContext);
            progressDialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.WHITE)
                    .setHintText(showTip)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setHintTextSize(14)
                    .setHintTextColor(Color.WHITE)
                    .setDialogBackgroundColor(Color.parseColor("#00000000"))// 透明
                    .show();
        }
        progressDialog.show();
    }

    /**
     * Also clears the reference so the next showProgressDialog builds a fresh dialog with its own
     * hint. Once destroyed is true, nothing is dismissed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && !destroyed) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        // A dialog still up when the screen goes would leak its window.
        dismissProgressDialog();
        // Must be set after the dismiss above, or the destroyed check would skip that dismiss.
        destroyed = true;
        super.onDestroy();
    }

    // 权限控制
    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together even though only the write permission is checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Checks if the app has permission to write to device storage If the app
     * does not has permission then the user will be prompted to grant
     * permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The answer arrives later in the activity's onRequestPermissionsResult with request code
        // 1; nothing here waits for it.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    // 多国语言
    /**
     * desc:根据语言代码设置app语言
     *
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Resources mResources, String lang) {
        // lang must be non-null because equals is called on it. Codes are case-sensitive: "TW"
        // selects Locale.TAIWAN, but "tw" or "zh-TW" fall through to the default locale.
        Configuration config = mResources.getConfiguration();
        DisplayMetrics dm = mResources.getDisplayMetrics();
        // From API 17 setLocale is used; older versions assign the deprecated locale field with
        // the same mapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (lang.equals("en")) {
                config.setLocale(Locale.ENGLISH);
            } else if (lang.equals("ja")) {
                config.setLocale(Locale.JAPANESE);
            } else if (lang.equals("ko")) {
                config.setLocale(Locale.KOREAN);
            } else if (lang.equals("zh")) {
                config.setLocale(Locale.CHINESE);
            } else if (lang.equals("TW")) {
                config.setLocale(Locale.TAIWAN);
            } else if (lang.equals("ru")) {//俄罗斯语言
                config.setLocale(new Locale("ru"));
            } else {//默认系统默认语言
                config.setLocale(Locale.getDefault());
            }
        } else {
            if (lang.equals("en")) {
                config.locale = Locale.ENGLISH;
            } else if (lang.equals("ja")) {
                config.locale = Locale.JAPANESE;
            } else if (lang.equals("ko")) {
                config.locale = Locale.KOREAN;
            } else if (lang.equals("zh")) {
                config.locale = Locale.CHINESE;
            } else if (lang.equals("TW")) {
                config.locale = Locale.TAIWAN;
            } else if (lang.equals("ru")) {//俄罗斯语言
                config.locale = new Locale("ru");
            } else {//默认系统默认语言
                config.locale = Locale.getDefault();
            }
        }
        // The change applies to the Resources passed in; nothing here recreates the activity.
        mResources.updateConfiguration(config, dm);
    }

    @Override
    public void onStartIMActivity() {
        // Opens the private sub-conversation list only if at least one conversation exists; a null
        // or empty list and any error do nothing.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() > 0) {
                    RongIM.getInstance().startSubConversationList(mContext, Conversation.ConversationType.PRIVATE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
}
