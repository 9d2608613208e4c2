/*
 * Builds absolute storage paths for the app as plain strings. Each getter picks a root on every
 * call: the external storage root when the external storage state is MEDIA_MOUNTED, otherwise the
 * app's internal cache directory. It then appends fixed subfolder names to that root. Only
 * getImagePath creates its directory; every other getter returns a string without touching the
 * file system. The name helpers cut the directory part or the extension off a path string.
 */
package com.galriro.maitexi.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {
	//文件夹名称
	private static final String FOLDER_NAME = "/babybox";
	//在FOLDER_NAME下
	private static final String LOG = "/log";
	private static final String CACHE = "/zm-y";
	private static final String UPDATE = "/update";
	private static final String IMAGE = "/image";//图片
	private static final String VOICE = "/voice";
	private static final String VIDEO = "/video";
	private static final String THUMBNAIL = "/thumbnail";//图像压缩包
	private static final String DOWNLOAD = "/download";//下载地址
	
	/**
	 * Read once when the class loads. The mounted check inside each getter still runs on every
	 * call, but this root string is never refreshed.
	 */
	private static String mSdRootPath = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * media类型
	 */
	public enum MediaType{
		IMAGE,VOICE,VIDEO
	}
	
	/**
	 * 存储根目录(如果没有sd卡，放在缓存目录下)
	 * @param context
	 * @return
	 */
	public static String getStorageDirectory(Context context){
		// The cache path is computed before the mounted check, so context must be non-null even
		// when external storage is used.
		String cache = context.getCacheDir().getPath();
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? mSdRootPath + FOLDER_NAME
				: cache + FOLDER_NAME;
	}

	/**
	 * 缓存根目录(如果没有sd卡，放在缓存目录下)
	 */
	public static String getStorageDirectoryCache(Context context){
		// Uses the same root choice as getStorageDirectory, but puts CACHE directly under the root
		// instead of under FOLDER_NAME.
		String cache = context.getCacheDir().getPath();
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? mSdRootPath + CACHE
				: cache + CACHE;
	}


	/**
	 * 从目录获取文件
	 * @param path
	 * @return
	 */
	public static String getFileName(String path){
		// Returns the text after the last slash, so "/a/b/c.jpg" gives "c.jpg". With no slash,
		// lastIndexOf is -1 and the whole string comes back. A trailing slash gives an empty
		// string.
		return path.substring(path.lastIndexOf("/")+1);
	}
	
	public static String getFileNameUnend(String path){
		// Drops the last dot and everything after it, so "c.tar.gz" gives "c.tar". The dot test
		// covers the whole string, not just the last segment.
		return !path.contains(".")?path:path.substring(0, path.lastIndexOf("."));
	}

	public static String getFileNameUnendDefault(String path){
		// Has no dot check: without a dot, lastIndexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		return  path.substring(0, path.lastIndexOf("."));
	}

	/**
	 * compress图片缓存路径
	 * @param context
	 * @return
	 */
	public static String getThumbnailPath(Context context){
		return getStorageDirectory(context)+THUMBNAIL ;
	}

	/**
	 * 应用更新apk缓存路径
	 * @param context
	 * @return
	 */
	public static String getUpdateApkPath(Context context){
		// The only getter with a trailing separator, so a file name can be appended directly.
		return getStorageDirectory(context) + UPDATE+"/";
	}
	
	/**
	 * 上传图片临时文件夹路径
	 * @param context
	 * @return
	 */
	public static String getImagePath(Context context){
		String directory = getStorageDirectory(context);
		File file = new File(directory+IMAGE);
		// The result of mkdirs is not checked; the path is returned whether or not the folder now
		// exists.
		if(!file.exists()){
			file.mkdirs();
		}
		return directory+IMAGE;
	}


	/**
	 * 文本缓存路径
	 * @param context
	 * @return
	 */
	public static String getTextPath(Context context){
		String directory = getStorageDirectoryCache(context);
		// CACHE is appended to a root that already ends in CACHE, so the result is root +
		// "/zm-y/zm-y".
		return directory+CACHE;
	}

	/**
	 * 录音路径
	 * @param context
	 * @return
	 */
	public static String getVoicePath(Context context){
		return getStorageDirectory(context)+VOICE;
	}
	
	/**
	 * 视频路径
	 * @param context
	 * @return
	 */
	public static String getVideoPath(Context context){
		return getStorageDirectory(context)+VIDEO;
	}
	/**
	 * 下载图片压缩包路径
	 * @param context
	 * @return
	 */
	public static String getThumbnailDownLoadPath(Context context){
		return getStorageDirectory(context) + DOWNLOAD+THUMBNAIL;
	}
	
	/**
	 * 下载图片路径
	 * @param context
	 * @return
	 */
	public static String getImageDownLoadPath(Context context){
		return getStorageDirectory(context) + DOWNLOAD+IMAGE;
	}
	/**
	 * 下载图片路径(自动切除末尾参数)
	 * @param context
	 * @return
	 */
	public static String getImageDownLoadPath(Context context,String path){
		// Example: a path ending in "/x/photo.jpg" becomes the image download folder + "/photo";
		// the extension is dropped.
		return getImageDownLoadPath(context)+File.separator+getFileNameUnend(getFileName(path));
	}
	
	/**
	 * 下载语音路径
	 * @param context
	 * @return
	 */
	public static String getVoiceDownLoadPath(Context context){
		return getStorageDirectory(context) + DOWNLOAD+VOICE;
	}
	/**
	 * 下载语音路径(自动切除末尾参数)
	 * @param context
	 * @return
	 */
	public static String getVoiceDownLoadPath(Context context,String path){
		return getVoiceDownLoadPath(context)+File.separator+getFileNameUnend(getFileName(path));
	}
	/**
	 * 下载视频路径
	 * @param context
	 * @return
	 */
	public static String getVideoDownLoadPath(Context context){
		return getStorageDirectory(context) + DOWNLOAD + VIDEO;
	}
	/**
	 * 日志存放路径
	 * @param context
	 * @return
	 */
	public static String getLogPath(Context context){
		return getStorageDirectory(context) + LOG;
	}

	/**
	 * SD卡是否存在
	 * @return
	 */
    public static boolean isSDStorage(){
    	// Uses the same mounted test that the storage getters use to choose their root.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
    	}
    }
}
