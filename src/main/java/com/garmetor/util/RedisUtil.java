/*
 * Implements IRedisUtil on a Redis template whose keys and values are strings, so every value is
 * stored and read back as text.
 */
package com.garmetor.util;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * {@link IRedisUtil} over Spring Data Redis's {@link StringRedisTemplate}.
 */
@Component
public class RedisUtil implements IRedisUtil {

    private final StringRedisTemplate redisTemplate;

    public RedisUtil(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    @Override
    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    @Override
    public void set(String key, Object value) {
        // String.valueOf turns any object into text, and a null value into the text "null".
        // Because of this, get returns a String, not the object that was stored.
        redisTemplate.opsForValue().set(key, String.valueOf(value));
    }

    @Override
    public Boolean del(String key) {
        return redisTemplate.delete(key);
    }
}
