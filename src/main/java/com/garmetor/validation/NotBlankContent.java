/*
 * Declares a Bean Validation constraint for a collection of strings, which
 * NotBlankContentValidator checks. The message, groups and payload members are the three that the
 * Bean Validation specification requires on every constraint annotation.
 */
package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The collection of strings must not hold a blank element.
 *
 * @see NotBlankContentValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NotBlankContentValidator.class)
public @interface NotBlankContent {

	String message() default "must not contain blank elements";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
