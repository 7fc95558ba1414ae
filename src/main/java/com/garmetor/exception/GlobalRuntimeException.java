/*
 * Unchecked counterpart of GlobalException: the message comes from the error code, which is kept
 * for getErr.
 */
package com.garmetor.exception;

import com.garmetor.exception.error.CoreErrs;

/**
 * Unchecked exception carrying a {@link CoreErrs}.
 */
public class GlobalRuntimeException extends RuntimeException {

    private final CoreErrs err;

    public GlobalRuntimeException(CoreErrs err) {
        // Dereferences err at once, so a null code throws NullPointerException.
        super(err.getMessage());
        this.err = err;
    }

    public CoreErrs getErr() {
        return err;
    }
}
