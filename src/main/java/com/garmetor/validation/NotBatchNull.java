package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by {@link ValidBatchValidator} on a {@link ValidBatch} class:
 * the fields with a same tag must not all be null.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotBatchNull {

	int[] tags() default {0};

	String message() default "can not all be null";
}
