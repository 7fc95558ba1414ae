package com.garmetor.utils;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import java.nio.charset.StandardCharsets;

/**
 * Symmetric encryption (AES, the key made from the key string) whose text is safe in an HTTP
 * header.
 */
public class JcEncryptUtil {

    public static String encrypt(String key, String text) {
        return aes(key).encryptHex(text, StandardCharsets.UTF_8);
    }

    public static String decrypt(String key, String text) {
        return aes(key).decryptStr(text, StandardCharsets.UTF_8);
    }

    private static AES aes(String key) {
        return SecureUtil.aes(SecureUtil.sha256().digest(key));
    }
}
