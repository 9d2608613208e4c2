/*
 * Static map helpers. One computes the app's signing-certificate SHA1 fingerprint as
 * colon-separated uppercase hex. Another adds a plain position-only marker to a given AMap.
 */
package com.galriro.maitexi.maptool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 *地图封装
 */
public class MapTools {

    //获取应用签名的SHA1值，格式为冒号分隔的大写十六进制
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature in the package info is hashed.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255, so -1 yields "FF" rather
                // than "FFFFFFFF".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Single-digit values are zero-padded, so 0x0A becomes "0A" and every byte takes
                // two characters.
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the colon after the last byte, giving "AB:CD:…" with 20 pairs for SHA1.
            return result.substring(0, result.length()-1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup or the digest algorithm fails, after the stack
        // trace has been printed.
        return null;
    }

    /**
     * 移动地图（空实现）
     */
    public static void moveMap(LatLonPoint latLonPoint, AMap aMap){
    }

    /**
     * 添加标记
     * @param latLng 位置
     * @param aMap 地图控件实体
     */
    public static void addMarker(LatLng latLng, AMap aMap){
        // Only the position is set, so the marker uses the default icon.
        MarkerOptions lMarkerOptions = new MarkerOptions();
        lMarkerOptions.position(latLng);
        aMap.addMarker(lMarkerOptions);
    }

    /**
     * 动画移动（空实现）
     * @param aMap 地图
     * @param latLngList 位置坐标集
     * @param marker 图标
     */
    public static void pointSmooth(AMap aMap, List<LatLng> latLngList, Marker marker) {
    }
}
