package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Checks the fields marked with {@link NotBatchNull} and {@link NotBatchNonValue}:
 * the fields sharing a tag must not all be empty.
 *
 * @see ValidBatchValidator
 */
@Documented
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidBatchValidator.class)
public @interface ValidBatch {

	String message() default "invalid batch";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
