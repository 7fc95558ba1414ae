package com.garmetor.utils.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 枚举转换注解
 * <p>
 * 加在方法上，用来转换枚举指定属性的值。解决如将管理管理列属性1转为启用
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Enum {

    /**
     * 转换的字段
     */
    String field();

    /**
     * 转换前的值
     */
    String[] values();

    /**
     * 转换后的值
     */
    String[] labels();
}
