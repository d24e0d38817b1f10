/*
 * Used for request signs and image cache file names; each call is independent and no state is
 * kept.
 */
package com.eltator.gamesdk.net.utilss;

import java.security.MessageDigest;

/** MD5 as 32 lower-case hex digits of the UTF-8 bytes. */
public class MD5 {

    public static String getMD5String(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // b & 0xff maps a negative byte into 0..255 so that %02x gives exactly two digits;
                // for example, -1 becomes "ff" and 5 becomes "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
