/*
 * Accepts LocalDateTime, LocalDate and Date values that are not earlier than the current clock
 * reading; null and any other type pass.
 */
package com.garmetor.validation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * AfterNowOrEqualsValidator
 */
public class AfterNowOrEqualsValidator  implements ConstraintValidator<AfterNowOrEquals,Object> {


	@Override
	public boolean isValid(Object date, ConstraintValidatorContext constraintValidatorContext) {
		if(date instanceof  LocalDateTime){
			LocalDateTime  ldt = (LocalDateTime) date;
			return ldt.isAfter(LocalDateTime.now()) || ldt.isEqual(LocalDateTime.now());
		}

		if(date instanceof LocalDate){
			LocalDate ld = (LocalDate) date;
			// Dates are compared by calendar day only, so today's date is valid and yesterday's is
			// not.
			return ld.isAfter(LocalDate.now()) || ld.isEqual(LocalDate.now());
		}

		if(date instanceof Date){
			Date d = (Date) date;
			// The check uses epoch milliseconds, so a Date equal to the current millisecond still
			// passes.
			return d.getTime() >= System.currentTimeMillis();
		}
		return true;
	}
}
