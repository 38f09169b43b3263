package com.lb.library;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the names of files moved into the private video folder and decrypts them for display.
 * The output of encrypt is URL-safe Base64 without padding or line breaks, so it is a valid file
 * name; the same name always encrypts to the same text.
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "hV7q#2mLp9Zx!4Rt".getBytes(StandardCharsets.UTF_8);
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private AESUtil() {
    }

    /**
     * Returns the input unchanged if it is null or cannot be encrypted.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, BASE64_FLAGS);
        } catch (Exception e) {
            Logger.error("AESUtil", e);
            return plain;
        }
    }

    /**
     * Returns the input unchanged when it is not a name made by encrypt (for example a file that
     * was never hidden), so callers can always show the result.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return encrypted;
        }
        try {
            byte[] data = Base64.decode(encrypted, BASE64_FLAGS);
            byte[] plain = getCipher(Cipher.DECRYPT_MODE).doFinal(data);
            // A foreign name can pass the padding check by chance; strict UTF-8 decoding rejects
            // most of those.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
        } catch (Exception e) {
            return encrypted;
        }
    }

    private static Cipher getCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
