package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * A version string: digits up to 9999999, or a letter followed by digits up to 999999.
 *
 * @see CmsVersionValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CmsVersionValidator.class)
public @interface CmsVersion {

	String message() default "invalid version";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
