package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.io.FileUtil}.
 */
public class FileUtil extends cn.hutool.core.io.FileUtil {
}
