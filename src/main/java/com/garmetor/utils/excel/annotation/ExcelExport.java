package com.garmetor.utils.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * excel导出。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelExport {
    /**
     * excel文件名
     */
    String filename() default "";

    /**
     * excel标题
     */
    String title() default "";

    /**
     * 表头
     */
    String[] heads();

    /**
     * 字段
     */
    String[] fields();

    /**
     * 枚举数据字段，如把性别1|0，转为男|女
     */
    Enum[] enums() default {};
}
