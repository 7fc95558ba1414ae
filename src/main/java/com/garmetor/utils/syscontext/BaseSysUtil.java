/*
 * Static front for user, client and configuration lookups, each forwarded to a BaseSysUtilDelegate
 * that a static block installs at class load and that subclasses may replace with setDelegate.
 * IDENTITY is worked out once at class load from the last two bytes of the local network card's
 * hardware address and the JVM process name. Static initializers run in order, so log exists
 * before genIdentity runs and IDENTITY is set before the default delegate.
 */
package com.garmetor.utils.syscontext;

import com.garmetor.exception.GlobalException;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseSysUtil {
    private static final Logger log = LoggerFactory.getLogger(BaseSysUtil.class);
    protected static BaseSysUtilDelegate delegate;
    protected final static String IDENTITY = Long.toHexString(genIdentity());

    static {
        setDelegate(new BaseSysUtilDelegate());
    }

    protected BaseSysUtil() {
    }

    protected static void setDelegate(BaseSysUtilDelegate delegate) {
        BaseSysUtil.delegate = delegate;
    }

    public static long currUserId() {
        return delegate.currUserId();
    }

    public static long currClientUserId() {
        return delegate.currClientUserId();
    }

    public static long currClientUserId(long currSiteId) {
        return delegate.currClientUserId(currSiteId);
    }

    /**
     * Any exception from the delegate is logged at debug level and turned into null.
     */
    public static Long currUserIdMayNull() {
        try {
            return currUserId();
        } catch (Exception e) {
            log.debug("获取当前登录用户失败或当前用户未登录");
            return null;
        }
    }

    public static String currClientId() {
        return delegate.currClientId();
    }

    public static String currUsername() {
        return delegate.currUsername();
    }

    public static String currUsernameThrowExp() throws GlobalException {
        return delegate.currUsernameThrowExp();
    }

    public static List currRoles() {
        return delegate.currRoles();
    }

    public static BaseSysConf getSysConfig() {
        return delegate.getSysConfig();
    }

    public static String getIdentity() {
        return IDENTITY;
    }

    /**
     * <p>
     * 获取 datacenterId
     * </p>
     */
    protected static long getDatacenterId(long maxDatacenterId) {
        long id = 0L;
        try {
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            // No interface for the local address gives 1; any exception leaves 0.
            if (network == null) {
                id = 1L;
            } else {
                byte[] mac = network.getHardwareAddress();
                if (null != mac) {
                    // The last two bytes form a little-endian 16-bit value, shifted right by 6.
                    // Example: bytes 0x12, 0x34 give 0x3412 = 13330, then 13330 >> 6 = 208.
                    id = ((0x000000FF & (long) mac[mac.length - 2]) | (0x0000FF00 & (((long) mac[mac.length - 1]) << 8))) >> 6;
                    id = id % (maxDatacenterId + 1);
                }
            }
        } catch (Exception e) {
            log.error(" getDatacenterId: " + e.getMessage());
        }
        return id;
    }

    /**
     * 生成应用唯一标识
     *
     * @return
     */
    protected static long genIdentity() {
        long maxWorkerId = 0xffffL;
        long maxDatacenterId = 0xffffL;
        long datacenterId = getDatacenterId(maxDatacenterId);
        long workerId = getMaxWorkerId(datacenterId, maxWorkerId);
        // Both parts are at most 0xffff, so the result fits in 32 bits. Example: datacenterId 208
        // puts "d0" before the worker id's four hex digits.
        return datacenterId << 16L | workerId;
    }

    /**
     * <p>
     * 数据标识id部分
     * </p>
     */
    protected static long getMaxWorkerId(long datacenterId, long maxWorkerId) {
        StringBuilder mpid = new StringBuilder();
        mpid.append(datacenterId);
        // Only the part before the first "@" is appended.
        String name = ManagementFactory.getRuntimeMXBean().getName();
        if (StringUtils.isNotBlank(name)) {
            /*
             * GET jvmPid
             */
            mpid.append(name.split("@")[0]);
        }
        /*
         * datacenterId + PID 的 hashcode 获取16个低位
         */
        return (mpid.toString().hashCode() & 0xffff) % (maxWorkerId + 1);
    }

    public static boolean isAdminUser() {
        // Fixed client id comparison; a null client id gives false.
        return "garmetor_manager".equals(currClientId());
    }

    public static boolean isClientUser() {
        return "garmetor_tenant".equals(currClientId());
    }
}
