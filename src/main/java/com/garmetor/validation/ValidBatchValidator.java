package com.garmetor.validation;

import com.garmetor.utils.ReflectUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * ValidBatchValidator
 */
public class ValidBatchValidator implements ConstraintValidator<ValidBatch, Object>{
	@Override
	public boolean isValid(Object obj, ConstraintValidatorContext context) {

		Map<Integer, Tmp> notBatchNullCountMap = new HashMap<>(1);
		Map<Integer, Tmp> notBatchNonValueCountMap = new HashMap<>(1);
		for (Field field : ReflectUtil.getFields(obj.getClass())) {
			Annotation[] declaredAnnotations = field.getDeclaredAnnotations();

			for (Annotation annotation : declaredAnnotations) {
				if(NotBatchNull.class.isAssignableFrom(annotation.getClass())){
					NotBatchNull notBatchNull = (NotBatchNull) annotation;
					int[] tags = notBatchNull.tags();
					for (int tag : tags) {
						Tmp tmp = notBatchNullCountMap.computeIfAbsent(tag, (k) -> {
							return new Tmp();
						});

						tmp.message = notBatchNull.message();
						tmp.tag = tag;
						tmp.fields.add(field);

						Object fieldValue = ReflectUtil.getFieldValue(obj, field);
						if (fieldValue == null) {
							tmp.conditionCount++;
						}
					}
				}else if(NotBatchNonValue .class.isAssignableFrom(annotation.getClass())){
					NotBatchNonValue notBatchNonValue = (NotBatchNonValue) annotation;
					int[] tags = notBatchNonValue.tags();
					for (int tag : tags) {
						Tmp tmp = notBatchNonValueCountMap.computeIfAbsent(tag, (k) -> {
							return new Tmp();
						});

						tmp.message = notBatchNonValue.message();
						tmp.tag = tag;
						tmp.fields.add(field);

						Object fieldValue = ReflectUtil.getFieldValue(obj, field);
						if(field.getType() == String.class){
							if(StringUtils.isBlank((String)fieldValue)){
								tmp.conditionCount++;
							}
						}else{
							if (fieldValue == null) {
								tmp.conditionCount++;
							}
						}
					}
				}
			}
		}

		context.disableDefaultConstraintViolation();

	    if(!valid(notBatchNullCountMap,context, t ->  t.fields.size() == t.conditionCount)){
	    	return false;
		}

		if(!valid(notBatchNonValueCountMap,context, t ->  t.fields.size() == t.conditionCount)){
			return false;
		}
		return true;
	}


	private boolean valid(Map<Integer, Tmp> notBatchNullCountMap,ConstraintValidatorContext context,Function<Tmp,Boolean> fun){

		for (Map.Entry<Integer, Tmp> entry : notBatchNullCountMap.entrySet()) {
			Tmp tmp = entry.getValue();
			if (fun.apply(tmp)) {
				String fieldsName = tmp.fields.stream().map(Field::getName).collect(Collectors.joining(","));
				context.buildConstraintViolationWithTemplate(fieldsName +":"+tmp.message).addConstraintViolation();
				return false;
			}
		}
		return true;
	}
}
