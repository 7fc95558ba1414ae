package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.util.ReflectUtil}.
 */
public class ReflectUtil extends cn.hutool.core.util.ReflectUtil {
}
