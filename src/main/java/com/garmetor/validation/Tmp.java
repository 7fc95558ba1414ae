package com.garmetor.validation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Tmp
 */
class Tmp {
	String message;
	int tag;
	List<Field> fields = new ArrayList<>();
	int conditionCount = 0;
}
