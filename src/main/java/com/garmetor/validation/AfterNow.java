package com.garmetor.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The date or time (LocalDateTime, LocalDate, LocalTime, Date) must be later than now; null is valid.
 *
 * @see AfterNowValidator
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AfterNowValidator.class)
public @interface AfterNow {

	String message() default "must be after now";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
