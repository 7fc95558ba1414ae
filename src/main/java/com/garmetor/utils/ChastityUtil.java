/*
 * Gives static access to settings held as JVM system properties. Each getter returns the property
 * under a fixed key, or a fixed default when that key is unset. Nothing is cached: every call
 * reads the property again, so the next call sees a later System.setProperty.
 */
package com.garmetor.utils;

/**
 * ClassName:ChastityUtil
 * PackageName:com.garmetor.utils
 */
public class ChastityUtil {

    /**
     * 获取abcAppid
     *
     * @return java.lang.String
     */
    public static String getAbcAppid() {
        // Most getters default to the empty string, so callers cannot tell an unset key from one
        // set to "".
        return System.getProperty("abcappid", "");
    }

    /**
     * 获取appid
     *
     * @return java.lang.String
     */
    public static String getAppid() {
        return System.getProperty("appid", "");
    }

    /**
     * 获取licenseAppId
     *
     * @return java.lang.String
     */
    public static String getLicenseAppId() {
        return System.getProperty("licenseAppId", "");
    }

    /**
     * 获得账号
     *
     * @return java.lang.String
     */
    public static String getAccount() {
        return System.getProperty("jeeAccount", "");
    }

    /**
     * 获得产品名称
     *
     * @return java.lang.String
     */
    public static String getProductName() {
        return System.getProperty("productName", "");
    }

    /**
     * 获得costPlanName
     *
     * @return java.lang.String
     */
    public static String getCostPlanName() {
        return System.getProperty("costPlanName", "");
    }

    /**
     * 获得是否永久
     *
     * @return java.lang.String
     */
    public static String getForever() {
        // Unlike the empty defaults, this key falls back to "1" when unset.
        return System.getProperty("forever", "1");
    }

    /**
     * 获得证书截止时间
     *
     * @return java.lang.String
     */
    public static String getDeadline() {
        return System.getProperty("deadline", "");
    }

    /**
     * 获得证书类型
     *
     * @return java.lang.String
     */
    public static String getCertType() {
        // Falls back to "2" when the certType property is unset.
        return System.getProperty("certType", "2");
    }

    /**
     * 获得是否消息通知
     *
     * @return java.lang.String
     */
    public static String getLicenseNotify() {
        return System.getProperty("licenseNotify", "0");
    }

    /**
     * 获得是否试用
     *
     * @return java.lang.String
     */
    public static String getTrial() {
        return System.getProperty("trial", "0");
    }

    /**
     * 获得是否过期
     *
     * @return java.lang.String
     */
    public static String getExpire() {
        // licenseNotify, trial and expire all fall back to "0". Every value is returned as a raw
        // string, with no check on its content.
        return System.getProperty("expire", "0");
    }

    /**
     *  获得域名
     */
    public static String getDomain() {
        return System.getProperty("domain", "");
    }
}
