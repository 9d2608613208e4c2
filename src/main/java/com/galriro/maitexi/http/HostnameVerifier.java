/*
 * Builds the hostname verifier that every request in HttpRequest uses: an empty hostname or a name
 * in the array fails, and every other name is decided by the platform's default HTTPS hostname
 * verifier.
 */
package com.galriro.maitexi.http;

import android.text.TextUtils;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameVerifier {
    /**
     * The array is empty, so the list check rejects nothing at present.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{

    };
    public static final javax.net.ssl.HostnameVerifier createInsecureHostnameVerifier() {
        return new javax.net.ssl.HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname)) return false;
                // hosts in the list are always rejected
                if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostname)) return false;
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
