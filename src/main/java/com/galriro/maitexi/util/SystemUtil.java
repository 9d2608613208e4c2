/*
 * Static helpers for device and app information, locale checks, window changes, navigation
 * intents, click throttling and a persistent device identifier. Two static fields hold shared
 * state: isExit, used only by exitBy2Click, and lastClickTime. Both filter overloads and both
 * isFastClick overloads read and update lastClickTime, so a click accepted by any of them restarts
 * the window for the others. getDeviceId tries several hardware identifiers in turn and falls back
 * to a UUID that getUUID stores in SharedPreferences.
 */
package com.galriro.maitexi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SystemUtil {
	private static final String TAG = "SystemUtil";
	/**
	 * Set by the first exitBy2Click press and cleared by a timer 2000 ms later.
	 */
	public static Boolean isExit = false;
	/**
	 * Starts at 0, so the first call to any click filter is accepted.
	 */
	private static long lastClickTime = 0;

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Compares the locale's language code, such as "zh"; any code not ending in "zh" returns
		// false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * The first press arms isExit and starts a new Timer that disarms it after 2 s. A second press
	 * inside that window sends the "EXIT" broadcast.
	 */
	public static void exitBy2Click(Activity activity) {
		if (!isExit) {
			isExit = true;
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			activity.sendBroadcast(new Intent("EXIT"));
		}
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static Locale[] getSystemLanguageList() {
		return Locale.getAvailableLocales();
	}

	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSystemModel() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * On any exception the stack trace is printed and null is returned to the caller.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Default display size in pixels, as (width, height).
		return new Point(display.getWidth(), display.getHeight());
	}

	/**
	 * 获得系统版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getSystemVersion(Context context) {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 获取手机属性
	 * 
	 * @param context
	 * @return
	 */
	public static String getFingerprint(Context context) {
		return android.os.Build.FINGERPRINT;
	}

	/**
	 * 获取手机型号
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceModel(Context context) {
		return android.os.Build.MODEL;
	}

	public static void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Changes the alpha of the whole window; for example, 0.5f makes it half transparent.
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}

	public static void exitLogin(Context context, Class<?> calss) {
		// CLEAR_TASK together with NEW_TASK clears the current task, so the target activity
		// becomes its only activity.
		Intent i = new Intent(context, calss).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void exitLogin(Context context, Class<?> calss, int exitCode) {
		Intent i = new Intent(context, calss).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// Passes exitCode to the target activity under the "exit_code" extra.
		i.putExtra("exit_code", exitCode);
		context.startActivity(i);
	}


	public static void getAppDetailSettingIntent(Context context){

		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// On API 9 and up, opens the app-details settings screen for this package. On API 8 and
		// below, opens the older InstalledAppDetails activity by class name. Together the two
		// tests cover every API level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(localIntent);
	}


	/**
	 * 两次执行间隔（毫秒）
	 */
	public final static long INTERVAL = 500;

	/**
	 * 按默认间隔进行限制
	 * 
	 * @return true 不大于默认间隔， false 大于默认间隔
	 */
	public static boolean filter() {
		long t = System.currentTimeMillis();
		// Returns true when the gap is at most INTERVAL, and does not update lastClickTime, so the
		// window is measured from the last accepted click. Example: accepted at 1000 ms, a call at
		// 1400 returns true, and a call at 1600 returns false and records 1600.
		if (t - lastClickTime <= INTERVAL) {
			return true;
		}

		lastClickTime = t;
		return false;
	}

	/**
	 * 根据传入的间隔进行限制
	 * 
	 * @return true 不大于指定间隔， false 大于指定间隔
	 */
	public static boolean filter(long interval) {
		long t = System.currentTimeMillis();
		// Same rule as filter(), with the caller's interval in place of INTERVAL.
		if (t - lastClickTime <= interval) {
			return true;
		}

		lastClickTime = t;
		return false;
	}

	/**
	 * 快速点击
	 * @param interval
	 * @return
	 */
	public static synchronized boolean isFastClick(int interval) {
		long currentTime = System.currentTimeMillis();
		// Uses strict less-than, unlike filter's <=, so a gap of exactly interval ms counts as a
		// slow click. This method is synchronized; filter is not.
		if ((currentTime - lastClickTime) < interval) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	/**
	 * 快速点击
	 * @return
	 */
	public static synchronized boolean isFastClick() {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastClickTime) < INTERVAL) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}


	public static boolean activityIsActive(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				return false;
			}
		} else if (!activity.isFinishing()) {
			return false;
		}
		return true;
	}

	/**
	 * 设备唯一标识（有则返回，无则生成）
	 * @param context
	 * @return
	 */
    public static String getDeviceId(Context context){
		// a:wifi,imei,sn,id
		StringBuilder deviceId = new StringBuilder();
		// The result is "a" followed by a tag naming its source ("wifi", "imei", "sn" or "id") and
		// then the value, for example "awifi" plus the MAC address.
		deviceId.append("a");
		try {
			//wifi mac地址
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// The first non-empty source wins, in this order: MAC address, IMEI, SIM serial,
			// stored UUID.
			String wifiMac = info.getMacAddress();
			if(!TextUtil.isEmpty(wifiMac)){
				deviceId.append("wifi");
				deviceId.append(wifiMac);
				return deviceId.toString();
			}
			// imei
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if(!TextUtil.isEmpty(imei)){
				deviceId.append("imei");
				deviceId.append(imei);
				return deviceId.toString();
			}
			
			//sn
			String sn = tm.getSimSerialNumber();
			if(!TextUtil.isEmpty(sn)){
				deviceId.append("sn");
				deviceId.append(sn);
				return deviceId.toString();
			}
			
			//uuid
			String uuid = getUUID(context);
			if(!TextUtil.isEmpty(uuid)){
				deviceId.append("id");
				deviceId.append(uuid);
				return deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a SecurityException from the telephony calls, falls back to
			// the stored UUID.
			deviceId.append("id").append(getUUID(context));
		}
    	// Reached only when no branch returned; the result is then just "a".
    	return deviceId.toString();
    }
    



    /**
     * 得到全局唯一UUID
     */
    public static String getUUID(Context context){
		// Stored in the "sysCacheMap" preferences under the "uuid" key. Once generated, the same
		// value is returned until the app's data is cleared.
		SharedPreferences preferences = context.getSharedPreferences("sysCacheMap", Context.MODE_PRIVATE);
		String uuid = null;
        if(preferences != null){
        	uuid = preferences.getString("uuid", "");
        }
		if(TextUtil.isEmpty(uuid)){
        	uuid = UUID.randomUUID().toString(); 
            saveSysMap(context,"sysCacheMap", "uuid",uuid);
        }
        return uuid;
    }

    public static void hidSoftInput(Activity activity) {
	}
    
    /**
     * 保存map
     * @param context
     * @param mapName   
     * @param key
     * @param value
     */
    private static void saveSysMap(Context context,String mapName, String key, String value) {
		SharedPreferences sysCatch = context.getSharedPreferences(mapName, Context.MODE_PRIVATE);
		// commit writes to disk synchronously before returning.
		sysCatch.edit().putString(key, value).commit();
	}
    
    /**
     * 得到渠道号
     * @param context
     * @return
     */
    public static String getChannelId(Context context){
    	// Returns an empty string.
    	return "";
    }
}
