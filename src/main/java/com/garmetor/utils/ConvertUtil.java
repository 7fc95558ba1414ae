package com.garmetor.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * ClassName:ConvertUtil
 * PackageName:com.garmetor.utils
 */
public class ConvertUtil {

    /**
     * 私有构造方法，防止new
     */
    private ConvertUtil() {
    }

    /**
     * 整型转换
     *
     * @param text       字符串值
     * @param defaultVal 默认值
     * @return java.lang.Integer
     */
    public static Integer convertInt(String text, Integer defaultVal) {
        // Catching Throwable turns any parse failure, such as malformed text, into defaultVal.
        try {
            // hutool parses null or blank text as 0, so those are sent to defaultVal here.
            return StrUtil.isBlank(text) ? defaultVal : cn.hutool.core.util.NumberUtil.parseInt(text);
        } catch (Throwable throwable) {
            return defaultVal;
        }
    }

    /**
     * 整型转换
     *
     * @param text 字符串值
     * @return java.lang.Integer
     */
    public static Integer convertInt(String text) {
        // Unlike the two-argument form, parse failures reach the caller.
        return cn.hutool.core.util.NumberUtil.parseInt(text);
    }

    /**
     * 长整型转换
     *
     * @param text       字符串值
     * @param defaultVal 默认值
     * @return java.lang.Long
     */
    public static Long convertLong(String text, Long defaultVal) {
        try {
            return StrUtil.isBlank(text) ? defaultVal : cn.hutool.core.util.NumberUtil.parseLong(text);
        } catch (Throwable throwable) {
            return defaultVal;
        }
    }

    /**
     * 长整型转换
     *
     * @param text 字符串值
     * @return java.lang.Long
     */
    public static Long convertLong(String text) {
        return cn.hutool.core.util.NumberUtil.parseLong(text);
    }

    /**
     * 布尔值转换
     *
     * @param text       字符串值
     * @param defaultVal 默认值
     * @return java.lang.Boolean
     */
    public static Boolean convertBoolean(String text, Boolean defaultVal) {
        try {
            // Only "true" or "false", in any case, is read; null or any other text gives the default.
            if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
                return defaultVal;
            }
            return Boolean.parseBoolean(text);
        } catch (Throwable throwable) {
            return defaultVal;
        }
    }

    /**
     * 布尔值转换
     *
     * @param text 字符串值
     * @return java.lang.Boolean
     */
    public static Boolean convertBoolean(String text) {
        return Boolean.parseBoolean(text);
    }

    /**
     * 字符串数组转换
     * @param jsonStr
     * @param defaultVal
     * @return
     */
    public static List<String> convertStrings(String jsonStr, List<String> defaultVal) {
        try {
            // Any failure, including text that is not a JSON array, returns defaultVal. Elements
            // come back as String.
            return JSONObject.parseArray(jsonStr).toJavaList(String.class);
        } catch (Throwable e) {
            return defaultVal;
        }
    }
}
