/*
 * Opens a class-path resource as a stream through hutool's ResourceUtil; the caller must close it.
 */
package com.garmetor.utils;

import cn.hutool.core.io.resource.ResourceUtil;

import java.io.InputStream;

/**
 * Loads class-path resources.
 */
public class ResourceLoaderUtil {

    public static InputStream loadClasspathResource(String name) {
        return ResourceUtil.getStream(name);
    }
}
