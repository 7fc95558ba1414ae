package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ToLongBiFunction;

/**
 * <p> 继承ToLongBiFunction，实现Serializable接口的ToLongBiFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableToLongBiFunction<T, U> extends Serializable, ToLongBiFunction<T, U> {

}
