package com.garmetor.utils;

import java.util.Arrays;

/**
 * ClassName:Assert
 * PackageName:com.garmetor.utils
 */
public class Assert extends cn.hutool.core.lang.Assert {

    /**
     * 正则表达式校验
     *
     * @param val
     * @param reg
     * @return java.lang.String
     */
    public static String match(String val, String reg) {
        // Null is rejected first. matches() needs the whole string to fit reg, not just a
        // substring.
        notNull(val);
        if (!val.matches(reg)) {
            throw new IllegalArgumentException("格式不匹配");
        }
        return val;
    }

    /**
     * 数字比较
     *
     * @param sizeArr 数值数组
     * @return void
     */
    public static void allEquals(int... sizeArr) {
        // Zero or one value always passes; (3, 3, 4) throws.
        if (sizeArr.length > 1) {
            if (Arrays.stream(sizeArr).distinct().count() > 1) {
                throw new IllegalArgumentException("所有数字必须相等");
            }
        }
    }

}
