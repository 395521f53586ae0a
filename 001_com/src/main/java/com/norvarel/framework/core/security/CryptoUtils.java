package com.norvarel.framework.core.security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具
 */
public class CryptoUtils {

    /**
     * AES(ECB/PKCS5Padding)加密，结果Base64；key为空时不加密，原样返回text
     */
    public static String encrypt(String key, String text) {
        // An empty key or null text returns text unchanged. Any failure returns "", so callers
        // cannot tell it from empty input.
        if (TextUtils.isEmpty(key) || text == null) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES needs a key of 16, 24 or 32 UTF-8 bytes. Any other length throws, which returns
            // "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] result = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line with no newline characters.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
