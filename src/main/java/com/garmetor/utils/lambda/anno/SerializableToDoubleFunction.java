package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ToDoubleFunction;

/**
 * <p> 继承ToDoubleFunction，实现Serializable接口的ToDoubleFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableToDoubleFunction<T> extends Serializable, ToDoubleFunction<T> {

}
