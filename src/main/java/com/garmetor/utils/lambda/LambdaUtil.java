package com.garmetor.utils.lambda;

/**
 * Helpers for lambdas.
 */
public class LambdaUtil {

    /**
     * Does nothing.
     */
    public static void nop(Object o) {
    }

    /**
     * Throws the throwable, checked or not, without declaring it.
     */
    public static void doThrow(Throwable t) {
        LambdaUtil.<RuntimeException>throwAs(t);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void throwAs(Throwable t) throws E {
        throw (E) t;
    }
}
