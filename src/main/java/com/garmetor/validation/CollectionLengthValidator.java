/*
 * Checks that a collection's size lies within the min and max of its annotation, optionally
 * counting only non-null elements. On failure it reports the annotation message followed by the
 * violated bound.
 */
package com.garmetor.validation;

import java.util.Collection;
import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * CollectionLengthValidator
 */
public class CollectionLengthValidator implements ConstraintValidator<CollectionLength, Collection> {
	private int min;
	private int max;
	private boolean ignoreNull;
	private String msg;

	@Override
	public void initialize(CollectionLength constraintAnnotation) {
		min = constraintAnnotation.min();
		max = constraintAnnotation.max();
		msg = constraintAnnotation.message();
		ignoreNull = constraintAnnotation.ignoreNull();
	}

	@Override
	public boolean isValid(Collection value, ConstraintValidatorContext context) {
		if(value == null){
			return true;
		}

		int size;
		if(ignoreNull){
			// With ignoreNull set, [a, null, b] counts as 2.
			size = (int)value.stream().filter(Objects::nonNull).count();
		}else{
			size = value.size();
		}
		// The default message is replaced by a custom one. For example, with min 1 and an empty
		// list, the message becomes "<msg> can not less than 1"; null collections pass before this
		// point.
		context.disableDefaultConstraintViolation();
		if(size < min){
			context.buildConstraintViolationWithTemplate(msg +" can not less than "+ min).addConstraintViolation();
			return  false;
		}

		if(size > max) {
			context.buildConstraintViolationWithTemplate(msg + " can not great than " + max).addConstraintViolation();
			return false;
		}
		return true;
	}
}
