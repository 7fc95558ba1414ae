/*
 * Runtime marker for a field or method holding area ids. AreaAdvice records annotated Long and
 * List<Long> fields. The three flags, all false by default, request narrowed output.
 */
package com.garmetor.utils.area.resolve;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记该字段是一个区域信息
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Area {
    boolean onlyName() default false;//仅名称

    boolean onlyFullPathName() default false;//仅全路径

    boolean onlyNodeIds() default false;//仅全node ids
}
