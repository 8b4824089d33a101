package com.zennorex.active.shield.engine.utils;

import com.calveria.log.KLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Returns SHA-1 digests as 40-character lowercase hex, for either text or raw bytes. If SHA-1 is
 * unavailable, the result is an empty string.
 */
public class HashUtils {

    public static String sha1(String s)  {

        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so hashes of the same text match only
            // where that charset is the same.
            byte[] hashBytes = crypt.digest(s.getBytes());

            for (byte hashByte : hashBytes) {
                // Adding 0x100 forces three hex digits, and substring drops the leading 1 to leave
                // two. For example, 0x0A gives 266, which is "10a" and becomes "0a"; byte -1 gives
                // 511, which is "1ff" and becomes "ff".
                hexString.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
            }

        } catch (NoSuchAlgorithmException e) {
            KLog.e(e);
        }

        return hexString.toString();

    }

    public static String sha1(byte[] bytes) {

        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            byte[] hashBytes = crypt.digest(bytes);

            for (byte hashByte : hashBytes) {
                hexString.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
            }

        } catch (NoSuchAlgorithmException e) {
            KLog.e(e);
        }

        return hexString.toString();

    }
}
