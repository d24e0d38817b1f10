/*
 * Encrypts a string with a fixed embedded RSA public key and returns Base64 text, splitting the
 * input into blocks that each fit one PKCS#1 v1.5 encryption.
 */
package com.eltator.game.sdk.utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption of device data with the SDK's public key (1024 bit, PKCS#1, 117-byte blocks). */
public class RSAUtils {
    private static final String DEFAULT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDL5JQ0Gf++G9JfG6rYo4j/EapnD9Igf4zN1hhaz+TQypPlqklYuj6jNbd/bems06ZcfZcYxy4NrRsuh8b/AoZHBqh/UJ3mX2tFOHYttSpqw7LsT9ZNcPyD2UmXK/olhVbWOuip0LfGqc6pqSO/XqwqE4lnagxY+8Jz1SpNVS9+JQIDAQAB";

    /** Base64 (NO_WRAP) of the encrypted UTF-8 text; "" when encryption fails. */
    public static String encryptWithDefault(String plain) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(DEFAULT_PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Block lengths count UTF-8 bytes, not characters.
            byte[] data = plain.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 117 is 128 minus PKCS#1's 11 padding bytes for a 1024-bit key. For example, 300
            // input bytes make blocks of 117, 117 and 66 bytes, giving 3 × 128 = 384 output bytes
            // and 512 Base64 characters.
            for (int i = 0; i < data.length; i += 117) {
                out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
            }
            // Empty input skips the loop and also yields "".
            return Base64Utils.encode(out.toByteArray());
        } catch (Exception e) {
            Log.e("eltator", "encryptWithDefault", e);
            return "";
        }
    }

    public static class Base64Utils {
        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }
}
