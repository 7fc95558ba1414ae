/*
 * Fixed list of error codes, each pairing a numeric code with the message that both exception
 * types take as their own.
 */
package com.garmetor.exception.error;

/**
 * Core error codes.
 */
public enum CoreErrs {
    /**
     * Codes are grouped by range: 500 for a system failure, 100xx for the current login, and 101xx
     * for upload checks.
     */
    SYSTEM_ERR(500, "系统错误"),
    CANT_GET_CURR_TOKEN(10001, "无法获取当前登录token"),
    CANT_GET_CURR_USER_ID(10002, "无法获取当前登录用户id"),
    CANT_GET_CURR_USERNAME(10003, "无法获取当前登录用户名"),
    UPLOAD_VALID_ERR(10101, "上传的文件类型不允许"),
    UPLOAD_TOO_LARGE(10102, "上传的文件过大");

    private final int code;

    private final String message;

    CoreErrs(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
