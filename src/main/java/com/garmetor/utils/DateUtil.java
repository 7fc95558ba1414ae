/*
 * Extends hutool's DateUtil with LocalDate formatting and with clock-style text for durations
 * given in milliseconds.
 */
package com.garmetor.utils;

import cn.hutool.core.date.LocalDateTimeUtil;

import java.time.LocalDate;

/**
 * The project's {@link cn.hutool.core.date.DateUtil}.
 */
public class DateUtil extends cn.hutool.core.date.DateUtil {

    public static String format(LocalDate date, String pattern) {
        return LocalDateTimeUtil.format(date, pattern);
    }

    /**
     * Milliseconds as "HH:mm:ss", or "mm:ss" under an hour: 65000 gives "01:05".
     */
    public static String formatDuration(Long milliseconds) {
        // Integer division drops leftover milliseconds: 3725999 gives 3725 seconds, which is one
        // hour, so the result is "01:02:05". A null argument throws NullPointerException on
        // unboxing.
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
