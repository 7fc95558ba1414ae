package com.garmetor.utils;

/**
 * The project's {@link cn.hutool.core.io.FileTypeUtil}.
 */
public class FileTypeUtil extends cn.hutool.core.io.FileTypeUtil {
}
