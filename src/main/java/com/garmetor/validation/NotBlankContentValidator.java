/*
 * Rejects a collection of strings that contains any blank element.
 */
package com.garmetor.validation;

import java.util.Collection;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * NotBlankContentValidator
 */
public class NotBlankContentValidator  implements ConstraintValidator<NotBlankContent, Collection<String>> {


	@Override
	public boolean isValid(Collection<String> value, ConstraintValidatorContext context) {
		// A null collection passes. A null, empty or whitespace-only element fails, and an empty
		// collection passes.
		return value == null || value.stream().noneMatch(StringUtils::isBlank);
	}
}
