/*
 * Gives subclasses the system settings and details of the current user. Settings are read as JSON
 * from the Redis key "ST_SZ:SZ". On a miss they come from a SysConfLoader bean and are written
 * back to that key; cached JSON that cannot be parsed is deleted. The Redis helper and the loader
 * are looked up from the Spring context on first use, then kept. User id and user name are read
 * from claims of the current request token, decoded with JWT.
 */
package com.garmetor.utils.syscontext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.auth0.jwt.JWT;
import com.garmetor.exception.GlobalException;
import com.garmetor.exception.GlobalRuntimeException;
import com.garmetor.exception.error.CoreErrs;
import com.garmetor.util.IRedisUtil;
import com.garmetor.utils.StrUtil;
import com.garmetor.utils.spring.SpringUtil;
import com.garmetor.utils.spring.WebUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 如果系统有更加精细的权限和用户管理体系，添加适当的方法去实现
 *
 */
public class BaseSysUtilDelegate {

    private static final Logger log = LoggerFactory.getLogger(BaseSysUtilDelegate.class);

    /**
     * Each lookup has its own lock object, and the field is volatile, so other threads see the
     * bean once it is set without taking the lock.
     */
    private final Object GET_REDIS_UTIL_LOCKER = new Object();
    private volatile IRedisUtil redisUtil;

    private final Object GET_SYS_CONF_LOADER_LOCKER = new Object();
    private volatile SysConfLoader sysConfLoader;

    protected BaseSysUtilDelegate () {
    }

    protected BaseSysConf getSysConfig() {
        // A null helper ends the call with SYSTEM_ERR before the loader is tried, because the
        // settings could be neither read from the cache nor written back.
        IRedisUtil redisUtil = getRedisUtil();
        if (redisUtil == null) {
            log.error("无法获取RedisUtil");
            throw new GlobalRuntimeException(CoreErrs.SYSTEM_ERR);
        }
        // 先从缓存中取
        String key = "ST_SZ:SZ";
        try {
            // If the cached value is not a String, the cast throws. That error is logged below,
            // but the key is kept.
            String jsonStr = (String) redisUtil.get(key);
            if (jsonStr != null) {
                return JSON.parseObject(jsonStr, BaseSysConf.class);
            }
        } catch (Exception e) {
            log.info("从redis中获取系统设置失败", e);
            // 缓存内容无法解析时清除该缓存
            try {
                // Only parse failures remove the key, so the next call reloads and re-caches the
                // settings. Connection errors leave the cache as it is.
                if(e instanceof JSONException) {
                    redisUtil.del(key);
                }
            } catch (Exception e1) {
                log.error("从redis中清除错误的系统设置缓存失败", e1);
            }

        }


        // 缓存中不存在
        SysConfLoader sysConfLoader = getSysConfLoader();
        if (sysConfLoader == null) {
            log.error("无法获取系统设置加载器！");
            throw new GlobalRuntimeException(CoreErrs.SYSTEM_ERR);
        }

        // By the SysConfLoader contract this is never null. A failed write-back is only logged,
        // and the freshly loaded settings are still returned.
        BaseSysConf sysConf = sysConfLoader.loadConf();
        try {
            redisUtil.set(key, JSONObject.toJSONString(sysConf));
        } catch (Exception e) {
            log.warn("把系统设置存入redis中失败", e);
        }

        return sysConf;
    }

    /**
     * 获取当前登录用户 id
     */
    protected long currUserId() {
        // A blank token fails with CANT_GET_CURR_TOKEN. A decode error is swallowed, so a
        // malformed token and a missing or non-numeric "id" claim all end in
        // CANT_GET_CURR_USER_ID.
        String token = WebUtil.currToken();
            if(StrUtil.isBlank(token)) {
            throw new GlobalRuntimeException(CoreErrs.CANT_GET_CURR_TOKEN);
        }

        Long currUserId = null;
        try {
            currUserId = JWT.decode(token).getClaim("id").asLong();
        } catch (Exception e) {
        }
        if (currUserId == null) {
            throw new GlobalRuntimeException(CoreErrs.CANT_GET_CURR_USER_ID);
        }
        // Unboxing here cannot fail, since null was rejected above.
        return currUserId;
    }

    protected long currClientUserId() {
        return currUserId();
    }

    /**
     * siteId is not consulted; this returns the same value as currUserId().
     */
    protected long currClientUserId(long siteId) {
        return currUserId();
    }

    /**
     * 获取当前登录用户的 clientId
     */
    protected String currClientId() {
        return WebUtil.currClientId();
    }

    /**
     * 获取当前登录用户名
     */
    protected String currUsername() {
        String username;
        try {
            // Any failure, including having no request token at all, yields "system" instead of an
            // exception.
            username = JWT.decode(WebUtil.currToken()).getClaim("user_name").asString();
        } catch (Exception e) {
            // 不抛异常以适用定时任务等场景
            username = "system";
        }
        return username;
    }

    /**
     * 获取当前登录用户名
     * @throws GlobalException 取不到时抛出
     */
    protected String currUsernameThrowExp() throws GlobalException {
        try {
            // Unlike currUsername(), any failure here becomes a checked GlobalException with
            // CANT_GET_CURR_USERNAME.
            return JWT.decode(WebUtil.currToken()).getClaim("user_name").asString();
        } catch (Exception e) {
            throw new GlobalException(CoreErrs.CANT_GET_CURR_USERNAME);
        }
    }

    /**
     * 获取当前登录用户的角色信息
     * @return  默认返回 null
     */
    protected List currRoles() {
        // Subclasses with a role system override this; callers must handle null.
        return null;
    }

    protected IRedisUtil getRedisUtil() {
        // The lookup is checked again inside the lock, so concurrent first callers fetch the bean
        // only once.
        if (redisUtil == null) {
            synchronized (GET_REDIS_UTIL_LOCKER) {
                if (redisUtil == null) {
                    redisUtil = SpringUtil.getBean(IRedisUtil.class);
                }
            }
        }
        return redisUtil;
    }

    /**
     * 获取系统设置加载器，在缓存中取不到系统设置时使用
     */
    protected SysConfLoader getSysConfLoader() {
        if (sysConfLoader == null) {
            synchronized (GET_SYS_CONF_LOADER_LOCKER) {
                if (sysConfLoader == null) {
                    sysConfLoader = SpringUtil.getBean(SysConfLoader.class);
                }
            }
        }
        return sysConfLoader;
    }

}
