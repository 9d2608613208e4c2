/*
 * Navigation helpers built on three static lists of live activities, which callers register and
 * unregister themselves. Most jump methods start a target screen and then finish every activity in
 * the main list; finishPaySuccess and finishAll finish the activities in the other two lists.
 * logout handles a server error code of "1" by clearing the saved avatar and user, then sending
 * the user to the login screen through a dialog.
 */
package com.galriro.maitexi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.LoginActivity;
import com.galriro.maitexi.activity.MessageActivity;
import com.galriro.maitexi.activity.OrderPaySuccessActivity;
import com.galriro.maitexi.activity.PayMethodActivity;
import com.galriro.maitexi.bean.OrderBean;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
    /**
     * Entries leave these lists only through the remove methods; finishing an activity here does
     * not remove it from its list.
     */
    private static List<Activity> activities = new ArrayList<>();
    private static List<Activity> home_company = new ArrayList<>();
    private static List<Activity> pay_success = new ArrayList<>();

    public static void jumpOrderActivity(Activity activity,OrderBean order){
        Intent intent = new Intent(activity,MessageActivity.class);
        intent.putExtra("order",order);
        // startActivity comes before the finish loop, so the new screen is already queued when the
        // registered ones close.
        activity.startActivity(intent);
        for (Activity activity1 : activities) {
            activity1.finish();
        }
    }
    public static void jumpOrderPaySuccessActivity(Activity activity,OrderBean order){
        Intent intent = new Intent(activity,OrderPaySuccessActivity.class);
        intent.putExtra("order",order);
        activity.startActivity(intent);
        for (Activity activity1 : activities) {
            activity1.finish();
        }
    }
    public static void jumpOrderActivity(Activity activity){
        activity.startActivity(new Intent(activity, MessageActivity.class));
        for (Activity activity1 : activities) {
            activity1.finish();
        }
    }

    public static void jumpLogin(Activity activity){
        // The chat session is logged out before the login screen opens.
        RongIM.getInstance().logout();
        activity.startActivity(new Intent(activity,LoginActivity.class));
        for (Activity activity1 : activities) {
            activity1.finish();
        }
    }

    /**
     * This starts no activity; it only finishes the registered ones, so whatever screen lies
     * beneath them is shown.
     */
    public static void jumpMainActivity(){
        for (Activity activity1 : activities) {
            activity1.finish();
        }
    }

    public static void jumpMainActivityBind(Context context){
        for (Activity activity1 : activities) {
            activity1.finish();
        }
        Intent intent  = new Intent(context, PayMethodActivity.class);
        // Here the finish loop runs first, and the new activity starts afterwards through the
        // given Context rather than an Activity.
        intent.putExtra("from","register");
        context.startActivity(intent);
    }

    public static void finishPaySuccess() {
        for (Activity activity : pay_success) {
            activity.finish();
        }
    }

    public static void finishAll() {
        for (Activity activity : home_company) {
            activity.finish();
        }
    }

    public static void addPaySuccessActivity(Activity activity) {
        if (pay_success==null){
            pay_success = new ArrayList<>();
        }
        pay_success.add(activity);
    }

    public static void addActivity(Activity activity){
        if (activities==null){
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    public static void addHomeCompany(Activity activity){
        if (home_company==null){
            home_company = new ArrayList<>();
        }
        home_company.add(activity);
    }

    public static void removeActivity(Activity activity){
        activities.remove(activity);
    }

    public static void removePaySuccessActivity(Activity activity) {
        pay_success.remove(activity);
    }

    public static void removeHomeCompany(Activity activity) {
        home_company.remove(activity);
    }

    public static void logout(BaseApplication application, final Activity activity,String errorCode) {
        // Only error code "1" acts; every other code, including null, does nothing.
        if ("1".equals(errorCode)){
            String path = PathUtil.getImagePath(activity);
            // The cached avatar.png under the app's image path is deleted and the user is cleared
            // before the dialog appears, so the session is gone even if the dialog is never
            // answered.
            File pathFile = new File(path+File.separator+"avatar.png");
            pathFile.delete();
            application.cancelUser();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Back presses cannot dismiss the dialog, and its only button leads to jumpLogin.
            builder.setCancelable(false);
            builder.setTitle(activity.getString(R.string.logout_title));
            builder.setMessage(activity.getString(R.string.logout_text)).setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentUtils.jumpLogin(activity);
                }
            }).show();
        }
    }
}
