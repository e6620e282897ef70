/*
 * Hashes text to a hex digest; a failure in encoding or digesting also yields null rather than an
 * exception.
 */
package com.bralerix.plugin.kika.utils;

import java.security.MessageDigest;

public class MD5 {

    /** Lower-case hex MD5 of the UTF-8 bytes; null for null input. */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff treats the byte as unsigned, so -1 prints as ff rather than a
                // negative number.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
