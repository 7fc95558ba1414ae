package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.util.URLUtil}.
 */
public class URLUtil extends cn.hutool.core.util.URLUtil {
}
