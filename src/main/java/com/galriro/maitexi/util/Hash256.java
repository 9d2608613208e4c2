/*
 * Hashes a string with SHA-256 and returns the digest as hex text.
 */
package com.galriro.maitexi.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash256 {

    /**
     * SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits.
     */
    public static String shaEncrypt(String strSrc) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(strSrc.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints "ff" and 10 prints "0a"
                // with its leading zero.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this should not occur.
            throw new IllegalStateException(e);
        }
    }
}
