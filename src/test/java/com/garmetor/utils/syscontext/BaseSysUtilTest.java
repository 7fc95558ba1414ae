/*
 * Checks how BaseSysUtil reads the current user from a JWT in the Authorization header of the
 * request bound to RequestContextHolder. It also checks how system settings are kept in Redis
 * under KEY. request() binds a mock request, and clean() unbinds it and removes the key after each
 * test, so no state carries over.
 */
package com.garmetor.utils.syscontext;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.garmetor.example.ExampleApplication;
import com.garmetor.exception.GlobalException;
import com.garmetor.exception.GlobalRuntimeException;
import com.garmetor.exception.error.CoreErrs;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BaseSysUtilTest {
    /**
     * Holds the settings as JSON text, as the test at 264 shows.
     */
    static final String KEY = "ST_SZ:SZ";

    @Autowired
    StringRedisTemplate redis;

    @AfterEach
    void clean() {
        // The holder is bound to the thread, so a request left there would show up in a later
        // test.
        RequestContextHolder.resetRequestAttributes();
        redis.delete(KEY);
    }

    static void request(String auth) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // Passing null leaves the header out, which is the no-token case.
        if (auth != null) {
            req.addHeader("Authorization", auth);
        }
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
    }

    @Test
    void userFromToken() throws Exception {
        // client_id "garmetor_manager" gives isAdminUser true and isClientUser false, and
        // currClientUserId also returns the id claim.
        request("Bearer " + JWT.create().withClaim("id", 7L).withClaim("user_name", "ann")
                .withClaim("client_id", "garmetor_manager").sign(Algorithm.HMAC256("k")));
        assertEquals(7L, BaseSysUtil.currUserId());
        assertEquals(7L, BaseSysUtil.currClientUserId());
        assertEquals(7L, BaseSysUtil.currUserIdMayNull());
        assertEquals("garmetor_manager", BaseSysUtil.currClientId());
        assertEquals("ann", BaseSysUtil.currUsername());
        assertEquals("ann", BaseSysUtil.currUsernameThrowExp());
        assertTrue(BaseSysUtil.isAdminUser());
        assertFalse(BaseSysUtil.isClientUser());
        assertTrue(BaseSysUtil.getIdentity().matches("[0-9a-f]+"));
    }

    @Test
    void missingTokenOrId() {
        request(null);
        // With no token, currUserId throws a runtime error, currUserIdMayNull gives null, and
        // currUsername falls back to "system". currUsernameThrowExp throws the checked
        // GlobalException instead.
        assertEquals(CoreErrs.CANT_GET_CURR_TOKEN, assertThrows(GlobalRuntimeException.class, BaseSysUtil::currUserId).getErr());
        assertNull(BaseSysUtil.currUserIdMayNull());
        assertEquals("system", BaseSysUtil.currUsername());
        assertEquals(CoreErrs.CANT_GET_CURR_USERNAME, assertThrows(GlobalException.class, BaseSysUtil::currUsernameThrowExp).getErr());
        assertFalse(BaseSysUtil.isAdminUser());
        // A token with client_id "garmetor_tenant" but no id claim counts as a client user, yet
        // currUserId fails with CANT_GET_CURR_USER_ID.
        request("Bearer " + JWT.create().withClaim("client_id", "garmetor_tenant").sign(Algorithm.none()));
        assertEquals(CoreErrs.CANT_GET_CURR_USER_ID, assertThrows(GlobalRuntimeException.class, BaseSysUtil::currUserId).getErr());
        assertTrue(BaseSysUtil.isClientUser());
    }

    @Test
    void settingsFromRedisElseLoader() {
        redis.delete(KEY);
        // With the key gone, defaults are loaded (maxPicSize 10485760 = 10 × 1024 × 1024) and
        // written back as JSON.
        assertEquals(10485760L, BaseSysUtil.getSysConfig().getMaxPicSize());
        assertTrue(redis.opsForValue().get(KEY).contains("\"maxPicSize\":10485760"));
        // A stored value wins over the defaults, even when the JSON holds only one field.
        redis.opsForValue().set(KEY, "{\"maxPicSize\":7}");
        assertEquals(7L, BaseSysUtil.getSysConfig().getMaxPicSize());
        // JSON that cannot be parsed falls back to the defaults and overwrites the key.
        redis.opsForValue().set(KEY, "{bad");
        assertEquals(10485760L, BaseSysUtil.getSysConfig().getMaxPicSize());
        assertTrue(redis.opsForValue().get(KEY).contains("\"maxPicSize\":10485760"));
    }
}
