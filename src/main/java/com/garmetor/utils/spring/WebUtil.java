package com.garmetor.utils.spring;

import com.auth0.jwt.JWT;
import com.garmetor.utils.StrUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The current web request and what its headers say.
 */
public class WebUtil {

    private static final String BEARER = "Bearer ";

    /**
     * @return the current request, or null outside a request
     */
    public static HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

    /**
     * @return the bearer token of the Authorization header, or null
     */
    public static String currToken() {
        HttpServletRequest request = getRequest();
        String authorization = request == null ? null : request.getHeader(HttpHeaders.AUTHORIZATION);
        if (StrUtil.isBlank(authorization)) {
            return null;
        }
        return StrUtil.startWithIgnoreCase(authorization, BEARER) ? authorization.substring(BEARER.length()).trim() : authorization.trim();
    }

    /**
     * @return the client_id claim of the current token, or null without a token
     */
    public static String currClientId() {
        String token = currToken();
        if (StrUtil.isBlank(token)) {
            return null;
        }
        return JWT.decode(token).getClaim("client_id").asString();
    }

    public static String currReferer() {
        return getRequest().getHeader(HttpHeaders.REFERER);
    }
}
