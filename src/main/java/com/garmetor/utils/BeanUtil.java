package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.bean.BeanUtil}.
 */
public class BeanUtil extends cn.hutool.core.bean.BeanUtil {
}
