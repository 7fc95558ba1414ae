/*
 * Rejects a collection that holds a null element, while a null collection itself passes.
 */
package com.garmetor.validation;

import java.util.Collection;
import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * NotNullElementValidator
 */
public class  NotNullElementValidator implements ConstraintValidator<NotNullElement, Collection> {
	@Override
	public boolean isValid(Collection value, ConstraintValidatorContext context) {
		return value == null || value.stream().noneMatch(Objects::isNull);
	}
}
