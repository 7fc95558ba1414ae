package com.garmetor.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述：金额函数，默认精确到两位小数点
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Amount
{
    /**
     * 输出结果是否转为字符串
     *
     * @return true,是;false,否; 默认是true
     */
    boolean toStr() default true;

    /**
     * 保留小数点位数,默认两位小数点
     *
     * @return 位数,默认值为2
     */
    int scale() default 2;

    /**
     * 转分位数
     *
     * @return true,是;false,否; 默认为false
     */
    boolean toBranchNumber() default false;
}
