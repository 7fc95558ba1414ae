package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ToLongFunction;

/**
 * <p> 继承ToLongFunction，实现Serializable接口的ToLongFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableToLongFunction<T> extends Serializable, ToLongFunction<T> {

}
