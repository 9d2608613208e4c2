/*
 * File-system helpers that work on plain path strings: they write a bitmap or a string into a
 * folder they create if needed, read text from a file or from app assets as UTF-8, copy, test and
 * delete files and folders, and add up a folder's size. Both readers go through
 * inputStreamToString, which drains a stream in 1024-byte chunks and returns "" on any failure.
 */
package com.galriro.maitexi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

	/**
	 * Does nothing for a null bitmap and creates missing folders. When keepExtension is false, the name goes
	 * through PathUtil.getFileNameUnend first. PNG is used only when ".png" appears after the
	 * first character of picName; everything else is written as JPEG at quality 100.
	 */
	public static void savaBitmap(Bitmap bm, String picName, String dir,boolean keepExtension) throws IOException {
		if (bm == null) {
			return;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File f;
		if (keepExtension){
			f  = new File(dir + File.separator + picName );
		}else{
			f = new File(dir + File.separator + PathUtil.getFileNameUnend(picName) );
		}
		// createNewFile does nothing if the file already exists; the FileOutputStream opened next
		// truncates it, so an older file with this name is overwritten.
		f.createNewFile();
		FileOutputStream fOut = null;
		fOut = new FileOutputStream(f);

		if (picName.indexOf(".png") > 0) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} else {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		}
		fOut.flush();
		fOut.close();
	}

	public static Bitmap getBitmap(String path, String picName) {
		String pic = path + File.separator + picName;
		return BitmapFactory.decodeFile(pic);
	}

	public static void savaText(String text, String fileName, String dir,boolean keepExtension) throws IOException {

		// Null or empty text writes nothing and creates no folder or file.
		if (TextUtils.isEmpty(text))
			return;
		File folder = new File(dir);
		if (!folder.exists())
			folder.mkdirs();

		File f;
		if (keepExtension){
		  f = new File(dir + File.separator + fileName );
		}else{
			 f = new File(dir + File.separator + PathUtil.getFileNameUnend(fileName));
		}
		f.createNewFile();
		FileOutputStream fOut = null;
		fOut = new FileOutputStream(f);
		// String.getBytes uses the platform charset, which on Android is UTF-8, matching the
		// decoding in readText.
		fOut.write(text.getBytes());
		fOut.flush();
		fOut.close();
	}

	public static String readText(String filename) throws IOException{
		return inputStreamToString(new FileInputStream(new File(filename)),"utf-8");
	}

	/**
	 * The whole asset as UTF-8 text; "" when the asset is missing.
	 */
	public static String readAssets(Context context, String fileName) {
		try {
			return inputStreamToString(context.getAssets().open(fileName), "utf-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static String inputStreamToString(InputStream in, String encoding) {
		try {
			byte[] buffer = new byte[1024];
			// Null input returns "", and so does any read or decoding error caught below.
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream str = new ByteArrayOutputStream();
			while (true) {
				int read = in.read(buffer, 0, 1024);
				if (read == -1) {
					break;
				}
				str.write(buffer, 0, read);
			}
			// All bytes are collected before decoding, so multi-byte characters split across two
			// 1024-byte reads still decode correctly.
			return str.toString(encoding);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("Exception: " + e);
			return "";
		}
	}
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source is skipped silently, and any copy error is caught after printing a
			// message, so the caller gets no signal of success or failure.
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ( (byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.flush();
				fs.close();
			}
		}
		catch (Exception e) {
			System.out.println("复制单个文件操作出错");
		}
	}

	public static boolean  isFileExists(String file){
		File f = new File(file);
		// A zero-length file counts as absent.
		if (f.exists()&&f.length()>0){
			return true;
		}else {
			return false;
		}

	}

	public static void deleteCacheFile(String file){
		File pFile = new File(file);
		if(!pFile.exists()){
			return;
		}
		if(pFile.isDirectory()){
			String [] files = pFile.list();
			// Only direct children are deleted; a child folder that still holds files stays, and
			// then the delete of the parent fails as well.
			for(int i= 0 ; i<files.length;i++){
				File child = new File(pFile , files[i]);
				child.delete();
			}

		}
		pFile.delete();
	}
	public static boolean deleteFile(String file){
		File f = new File(file);
		if (!f.exists()){
			return false;
		}
		// The result reports only that the file existed; the return value of delete is not
		// checked.
		f.delete();
		return true;
	}

	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		List<File> fileList = new ArrayList<>(Arrays.asList(file.listFiles()));
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).isDirectory()) {
				// Subfolder contents are appended to the list being walked, so the loop reaches
				// every level breadth-first without recursion.
				fileList.addAll(Arrays.asList(fileList.get(i).listFiles()));
			} else {
				size = size + fileList.get(i).length();
			}
		}
		// The byte total is divided by 1048576 and truncated to whole megabytes: 1,500,000 bytes
		// gives 1, and anything under 1 MB gives 0.
		return size / 1048576;
	}

}
