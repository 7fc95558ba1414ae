package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Every element of the Integer collection must be one of the given values; an empty collection is valid.
 *
 * @see CollectionSpecifiedValueValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CollectionSpecifiedValueValidator.class)
public @interface CollectionSpecifiedValue {

	/**
	 * the allowed values
	 */
	int[] value();

	String message() default "contains a value that is not allowed";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
