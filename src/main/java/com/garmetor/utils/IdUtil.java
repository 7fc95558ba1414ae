package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.util.IdUtil}.
 */
public class IdUtil extends cn.hutool.core.util.IdUtil {

    /**
     * A new unique id from the snowflake.
     */
    public static long getId() {
        return getSnowflakeNextId();
    }
}
