/*
 * Formats money amounts as short display text, scaling by a thousand or ten thousand once the
 * amount is above that step. Each overload compares the amount with the step, divides with
 * BigDecimal to two places rounding half up and appends the unit character, or else formats the
 * amount unchanged. All overloads share the constants below and keep no other state.
 */
package com.garmetor.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额单位转换工具
 */
public class AmountUnitUtil {
    /**
     * Each value is both the divisor and an exclusive threshold: exactly 1000 stays "1000", while
     * 1000.01 becomes "1千".
     */
    static int QIAN_VALUE = 1000;
    static int WAN_VALUE = 10000;
    static String QIAN_UNIT = "千";
    static String WAN_UNIT = "万";
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so a quotient of 12.00 prints as
     * "12"; separators follow the default locale.
     */
    static String NUMBER_PATTERN = "#.##";

    /**
     * 元转千
     * @param num
     * @return
     */
    public static String yuanConversionToQian(BigDecimal num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        if (num.doubleValue() > QIAN_VALUE) {
            // Example: 12345 / 1000 = 12.345, rounded half up to 12.35 and printed as "12.35千".
            BigDecimal quotient = num.divide(new BigDecimal(QIAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + QIAN_UNIT;
        }
        // Zero, negative amounts and amounts at or under the threshold are rounded by the pattern
        // itself, which uses half-even, so 12.345 prints as "12.34".
        return df.format(num);
    }

    /**
     * 元转千
     * @param num
     * @return
     */
    public static String yuanConversionToQian(String num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        // Double.valueOf throws NumberFormatException for non-numeric text and
        // NullPointerException for null, before any formatting.
        if (Double.valueOf(num) > QIAN_VALUE) {
            BigDecimal quotient = new BigDecimal(num).divide(new BigDecimal(QIAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + QIAN_UNIT;
        }
        return df.format(new BigDecimal(num));
    }

    /**
     * 元转千
     * @param num
     * @return
     */
    public static String yuanConversionToQian(Long num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        if (num > QIAN_VALUE) {
            BigDecimal quotient = new BigDecimal(num).divide(new BigDecimal(QIAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + QIAN_UNIT;
        }
        return df.format(num);
    }

    /**
     * 元转千
     * @param num
     * @return
     */
    public static String yuanConversionToQian(Double num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        if (num > QIAN_VALUE) {
            BigDecimal quotient = new BigDecimal(num).divide(new BigDecimal(QIAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + QIAN_UNIT;
        }
        return df.format(num);
    }

    /**
     * 元转万
     * @param num
     * @return
     */
    public static String yuanConversionToWan(BigDecimal num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        // Same flow with the ten-thousand step: 12345 gives 1.2345, printed as "1.23万".
        if (num.doubleValue() > WAN_VALUE) {
            BigDecimal quotient = num.divide(new BigDecimal(WAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + WAN_UNIT;
        }
        return df.format(num);
    }

    /**
     * 元转万
     * @param num
     * @return
     */
    public static String yuanConversionToWan(String num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        if (Double.valueOf(num) > WAN_VALUE) {
            BigDecimal quotient = new BigDecimal(num).divide(new BigDecimal(WAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + WAN_UNIT;
        }
        return df.format(new BigDecimal(num));
    }

    /**
     * 元转万
     * @param num
     * @return
     */
    public static String yuanConversionToWan(Long num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        if (num > WAN_VALUE) {
            BigDecimal quotient = new BigDecimal(num).divide(new BigDecimal(WAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + WAN_UNIT;
        }
        return df.format(num);
    }

    /**
     * 元转万
     * @param num
     * @return
     */
    public static String yuanConversionToWan(Double num) {
        DecimalFormat df = new DecimalFormat(NUMBER_PATTERN);
        if (num > WAN_VALUE) {
            BigDecimal quotient = new BigDecimal(num).divide(new BigDecimal(WAN_VALUE), 2, BigDecimal.ROUND_HALF_UP);
            return df.format(quotient) + WAN_UNIT;
        }
        // A Double at or under 10000 is formatted directly, so 9999.999 prints as "10000" with no
        // unit.
        return df.format(num);
    }
}
