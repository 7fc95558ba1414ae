/*
 * Marks a resource-id field that ResourceAdvice collects from, or a field or getter that
 * ResourcePropertyFilter rewrites during serialization: each id becomes one property of its upload
 * result, or a map of several when no flag is set.
 */
package com.garmetor.utils.resource.resolve;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Res {

    /**
     * 是否只取资源地址
     *
     * @return 默认否
     */
    boolean onlyUrl() default false;

    /**
     * 是否只取资源文件名
     *
     * @return 默认否
     */
    boolean onlyFilename() default false;

    /**
     * 是否只取资源封面地址
     *
     * @return 默认否
     */
    boolean onlyCoverUrl() default false;

    /**
     * 是否只取资源时长
     *
     * @return 默认否
     */
    boolean onlyDuration() default false;

    /**
     * 是否只取文件长度
     *
     * @return 默认否
     */
    boolean onlyLength() default false;
}
