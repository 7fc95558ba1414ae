/*
 * Class-level check that groups the object's fields by the tags on their NotBatchNull and
 * NotBatchNonValue annotations. A group fails when every one of its fields is empty. The first
 * failing group is reported as its field names joined by commas, followed by the message.
 */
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

		// Each annotation kind has its own map from tag to group, so equal tags on different kinds
		// are never merged.
		Map<Integer, TagGroup> notBatchNullCountMap = new HashMap<>(1);
		Map<Integer, TagGroup> notBatchNonValueCountMap = new HashMap<>(1);
		// obj must be non-null, because its class is read here.
		for (Field field : ReflectUtil.getFields(obj.getClass())) {
			Annotation[] declaredAnnotations = field.getDeclaredAnnotations();

			for (Annotation annotation : declaredAnnotations) {
				// A runtime annotation is a proxy implementing the annotation interface, so
				// isAssignableFrom matches it.
				if(NotBatchNull.class.isAssignableFrom(annotation.getClass())){
					NotBatchNull notBatchNull = (NotBatchNull) annotation;
					int[] tags = notBatchNull.tags();
					for (int tag : tags) {
						TagGroup group = notBatchNullCountMap.computeIfAbsent(tag, k -> new TagGroup());

						// The group keeps the message of the last field seen with this tag.
						group.message = notBatchNull.message();
						group.tag = tag;
						group.fields.add(field);

						Object fieldValue = ReflectUtil.getFieldValue(obj, field);
						if (fieldValue == null) {
							group.emptyCount++;
						}
					}
				}else if(NotBatchNonValue .class.isAssignableFrom(annotation.getClass())){
					NotBatchNonValue notBatchNonValue = (NotBatchNonValue) annotation;
					int[] tags = notBatchNonValue.tags();
					for (int tag : tags) {
						TagGroup group = notBatchNonValueCountMap.computeIfAbsent(tag, k -> new TagGroup());

						group.message = notBatchNonValue.message();
						group.tag = tag;
						group.fields.add(field);

						Object fieldValue = ReflectUtil.getFieldValue(obj, field);
						// String fields count as empty when blank; fields of any other type count
						// as empty only when null.
						if(field.getType() == String.class){
							if(StringUtils.isBlank((String)fieldValue)){
								group.emptyCount++;
							}
						}else{
							if (fieldValue == null) {
								group.emptyCount++;
							}
						}
					}
				}
			}
		}

		context.disableDefaultConstraintViolation();

	    // NotBatchNull groups are checked before NotBatchNonValue groups. For example, if fields a
	    // and b share tag 1 and both are null, the result is "a,b:<message>" and false.
	    if(!valid(notBatchNullCountMap,context, t ->  t.fields.size() == t.emptyCount)){
	    	return false;
		}

		if(!valid(notBatchNonValueCountMap,context, t ->  t.fields.size() == t.emptyCount)){
			return false;
		}
		return true;
	}


	/**
	 * Stops at the first group for which allEmpty is true. The groups are iterated in HashMap
	 * order, so when several groups fail, which one is reported is not fixed.
	 */
	private boolean valid(Map<Integer, TagGroup> tagGroups,ConstraintValidatorContext context,Function<TagGroup,Boolean> allEmpty){

		for (Map.Entry<Integer, TagGroup> entry : tagGroups.entrySet()) {
			TagGroup group = entry.getValue();
			if (allEmpty.apply(group)) {
				String fieldsName = group.fields.stream().map(Field::getName).collect(Collectors.joining(","));
				context.buildConstraintViolationWithTemplate(fieldsName +":"+group.message).addConstraintViolation();
				return false;
			}
		}
		return true;
	}
}
