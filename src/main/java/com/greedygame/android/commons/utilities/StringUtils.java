package com.greedygame.android.commons.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String getMd5Hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints negative bytes as two digits: 0x0a gives
                // "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so this branch is not expected to
            // run.
            return "";
        }
    }

    /**
     * The last part of the object's package name, e.g. "agent" for com.greedygame.android.agent.
     */
    public static String getLastPackageName(Object object) {
        // A package with no dot in its name is returned whole.
        String pkg = object.getClass().getPackage().getName();
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }
}
