/*
 * Accepts an Integer collection only when every element is one of the values listed in its
 * annotation.
 */
package com.garmetor.validation;

import com.garmetor.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * @description: 允许集合中的值是指定单个值
 **/
public class CollectionSpecifiedValueValidator implements ConstraintValidator<CollectionSpecifiedValue, Collection<Integer>> {
	private List<Integer> allowedValues;

	@Override
	public void initialize(CollectionSpecifiedValue constraintAnnotation) {
		// The annotation's int[] is boxed into a list so that it can be passed to removeAll.
		allowedValues = new ArrayList<>(constraintAnnotation.value().length);
		for (int i : constraintAnnotation.value()) {
			allowedValues.add(i);
		}
	}


	@Override
	public boolean isValid(Collection<Integer> coll, ConstraintValidatorContext context) {
		if (CollectionUtil.isEmpty(coll)) {
			return true;
		}
		// The check works on a copy, so the caller's collection is not modified. With allowed
		// {1,2}, [1,3] leaves [3] and fails, and a null element is never removed, so it also
		// fails.
		ArrayList<Integer> notAllowed = new ArrayList<>(coll);
		notAllowed.removeAll(allowedValues);
		return notAllowed.isEmpty();
	}
}
