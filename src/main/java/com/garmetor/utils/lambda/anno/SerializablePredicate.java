package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * <p> 继承Predicate，实现Serializable接口的Predicate，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializablePredicate<T> extends Serializable, Predicate<T> {

}
