/*
 * Declares a Bean Validation constraint for a collection, which NotNullElementValidator checks.
 * The message, groups and payload members are the three that the Bean Validation specification
 * requires on every constraint annotation.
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
 * The collection must not hold a null element.
 *
 * @see NotNullElementValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NotNullElementValidator.class)
public @interface NotNullElement {

	String message() default "must not contain null elements";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
