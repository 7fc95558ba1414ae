/*
 * Static wrappers that mask phone numbers, emails, names, ID numbers and addresses by delegating
 * to hutool's DesensitizedUtil.
 */
package com.garmetor.utils;

import cn.hutool.core.util.DesensitizedUtil;

/**
 * Masks personal data through hutool's {@link DesensitizedUtil}.
 */
public class DataMaskUtil {

    public static String deTel(String val) {
        return DesensitizedUtil.fixedPhone(val);
    }

    public static String dePhone(String val) {
        return DesensitizedUtil.mobilePhone(val);
    }

    public static String deEmail(String val) {
        return DesensitizedUtil.email(val);
    }

    public static String deName(String val) {
        return DesensitizedUtil.chineseName(val);
    }

    public static String deIdNumber(String val) {
        // Keeps the first character and the last two visible and masks the rest.
        return DesensitizedUtil.idCardNum(val, 1, 2);
    }

    public static String deAddress(String val) {
        // Masks the last eight characters of the address.
        return DesensitizedUtil.address(val, 8);
    }
}
