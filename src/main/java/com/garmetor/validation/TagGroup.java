/*
 * A mutable, package-private holder for the fields sharing one tag, the message to report, and a
 * running count of empty values.
 */
package com.garmetor.validation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 同一tag下@NotBatchNull或@NotBatchNonValue标注的字段
 */
class TagGroup {
	String message;
	int tag;
	List<Field> fields = new ArrayList<>();
	int emptyCount = 0;
}
