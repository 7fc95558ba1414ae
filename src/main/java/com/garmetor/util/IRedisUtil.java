package com.garmetor.util;

/**
 * Redis access used by the library.
 */
public interface IRedisUtil {

    Object get(String key);

    void set(String key, Object value);

    Boolean del(String key);
}
