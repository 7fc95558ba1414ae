package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The collection's size must be within min..max; a null collection is valid.
 * The message is the prefix of the violation ("&lt;message&gt; can not less than &lt;min&gt;").
 *
 * @see CollectionLengthValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CollectionLengthValidator.class)
public @interface CollectionLength {

	int min() default 0;

	int max() default Integer.MAX_VALUE;

	/**
	 * true: null elements are not counted
	 */
	boolean ignoreNull() default false;

	String message() default "collection size";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
