package com.galriro.maitexi.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing. The server's secret and join format are not known, so all three sign the same
 * plain string: the pairs sorted by key, "key=value" joined by "&", leaving out "sign" and null
 * or empty values (so a null POST value and a GET value sent as "" sign alike). sortKey gives
 * that string (callers hash it with Hash256); sortKeyASPNET and sortKeyXu give its SHA-256 hex.
 */
public class ComparatorUtil {

    public static String sortKey(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String value = entry.getValue();
            if ("sign".equals(entry.getKey()) || value == null || value.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    public static String sortKeyASPNET(Map<String, String> params) {
        return Hash256.shaEncrypt(sortKey(params));
    }

    public static String sortKeyXu(Map<String, String> params) {
        return Hash256.shaEncrypt(sortKey(params));
    }
}
