/*
 * Checked exception whose message is copied from the given error code, which stays readable
 * through getErr.
 */
package com.garmetor.exception;

import com.garmetor.exception.error.CoreErrs;

/**
 * Checked exception carrying a {@link CoreErrs}.
 */
public class GlobalException extends Exception {

    private final CoreErrs err;

    public GlobalException(CoreErrs err) {
        // Dereferences err at once, so a null code throws NullPointerException.
        super(err.getMessage());
        this.err = err;
    }

    public CoreErrs getErr() {
        return err;
    }
}
