package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.util.StrUtil}.
 */
public class StrUtil extends cn.hutool.core.util.StrUtil {
}
