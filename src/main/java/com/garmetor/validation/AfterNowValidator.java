/*
 * Accepts LocalDateTime, LocalDate, Date and LocalTime values strictly later than the current
 * clock reading; null and any other type pass.
 */
package com.garmetor.validation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * AfterNowValidator
 */
public class AfterNowValidator  implements ConstraintValidator<AfterNow,Object> {


	@Override
	public boolean isValid(Object date, ConstraintValidatorContext constraintValidatorContext) {
		if(date instanceof  LocalDateTime){
			LocalDateTime  ldt = (LocalDateTime) date;
			return ldt.isAfter(LocalDateTime.now());
		}

		if(date instanceof LocalDate){
			LocalDate ld = (LocalDate) date;
			// This is strictly after, so today fails and tomorrow passes.
			return ld.isAfter(LocalDate.now());
		}

		if(date instanceof Date){
			Date d = (Date) date;
			return d.getTime() > System.currentTimeMillis();
		}

		if(date instanceof LocalTime){
			LocalTime lt = (LocalTime) date;
			// Only the time of day is compared. At 22:00, a value of 23:00 passes, whatever date
			// it is meant for.
			return lt.isAfter(LocalTime.now());
		}
		return true;
	}
}
