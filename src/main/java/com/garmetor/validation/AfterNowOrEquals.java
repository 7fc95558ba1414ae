package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The date (LocalDateTime, LocalDate, Date) must be later than or equal to now; null is valid.
 *
 * @see AfterNowOrEqualsValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AfterNowOrEqualsValidator.class)
public @interface AfterNowOrEquals {

	String message() default "must be after or equal to now";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
