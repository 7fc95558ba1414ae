package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ToIntBiFunction;

/**
 * <p> 继承ToIntBiFunction，实现Serializable接口的ToIntBiFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableToIntBiFunction<T, U> extends Serializable, ToIntBiFunction<T, U> {

}
