/*
 * Limits a version string by the number formed from its digits; null is valid.
 */
package com.garmetor.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * CmsVersionValidator
 */
public class CmsVersionValidator implements ConstraintValidator<CmsVersion, String> {
	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		if (value == null) {
			return true;
		}
		try{
			// An empty string throws here and is reported invalid.
			char firstChar = value.charAt(0);
			if(Character.isDigit(firstChar)){
				// All non-digits are dropped, so "1.2.3" becomes 123 and passes. Ten or more
				// digits overflow int or exceed the limit and fail.
				String digitStr = value.replaceAll("\\D","");
				int number = Integer.parseInt(digitStr);
				return  number <= 9999999;
			}

			if(!Character.isLetter(firstChar)){
				return false;
			}

			// After a leading letter, "V1.0" gives 10 and passes. A bare "V" leaves no digits, so
			// parsing throws and the value fails.
			String digitStr = value.substring(1).replaceAll("\\D","");
			int number = Integer.parseInt(digitStr);
			return number <= 999999;

		}catch (NumberFormatException | StringIndexOutOfBoundsException e){
			return false;
		}


	}
}
