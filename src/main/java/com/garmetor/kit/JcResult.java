package com.garmetor.kit;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Result of a call: code, message and data. A plain bean, so it is written and read back as JSON.
 */
@Getter
@Setter
public class JcResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS_CODE = 200;

    private int code;

    private String message;

    private T data;

    public static <T> JcResult<T> ok() {
        return ok(null);
    }

    public static <T> JcResult<T> ok(T data) {
        JcResult<T> result = new JcResult<>();
        result.setCode(SUCCESS_CODE);
        result.setMessage("success");
        result.setData(data);
        return result;
    }

    public boolean success() {
        return code == SUCCESS_CODE;
    }

    @Override
    public String toString() {
        return "JcResult{code=" + code + ", message=" + message + ", data=" + data + '}';
    }
}
