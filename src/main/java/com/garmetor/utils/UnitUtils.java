/*
 * Every overload funnels into the BigDecimal one, which divides by one hundred. The
 * single-argument forms supply scale 2.
 */
package com.garmetor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money units: cents (fen) to yuan, HALF_UP at the given scale (2 by default).
 */
public class UnitUtils {

    private static final int DEFAULT_SCALE = 2;

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    public static BigDecimal convertFenToYuan(Long value) {
        return convertFenToYuan(value, DEFAULT_SCALE);
    }

    public static BigDecimal convertFenToYuan(Long value, int scale) {
        // Unboxing a null Long throws NullPointerException here, and the other boxed overloads
        // fail the same way.
        return convertFenToYuan(BigDecimal.valueOf(value), scale);
    }

    public static BigDecimal convertFenToYuan(Double value) {
        return convertFenToYuan(value, DEFAULT_SCALE);
    }

    public static BigDecimal convertFenToYuan(Double value, int scale) {
        return convertFenToYuan(BigDecimal.valueOf(value), scale);
    }

    public static BigDecimal convertFenToYuan(Float value) {
        return convertFenToYuan(value, DEFAULT_SCALE);
    }

    public static BigDecimal convertFenToYuan(Float value, int scale) {
        // Going through toString keeps the float's printed digits, so 1.1f becomes 1.1. Passing
        // the float directly would widen it to double and keep its long binary expansion.
        return convertFenToYuan(new BigDecimal(value.toString()), scale);
    }

    public static BigDecimal convertFenToYuan(Integer value) {
        return convertFenToYuan(value, DEFAULT_SCALE);
    }

    public static BigDecimal convertFenToYuan(Integer value, int scale) {
        return convertFenToYuan(BigDecimal.valueOf(value), scale);
    }

    public static BigDecimal convertFenToYuan(BigDecimal value) {
        return convertFenToYuan(value, DEFAULT_SCALE);
    }

    public static BigDecimal convertFenToYuan(BigDecimal value, int scale) {
        // Rounds HALF_UP at the scale: 12345 fen gives 123.45, and 5 fen at scale 1 gives 0.05,
        // rounded up to 0.1.
        return value.divide(HUNDRED, scale, RoundingMode.HALF_UP);
    }
}
