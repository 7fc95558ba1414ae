package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.BiFunction;

/**
 * <p> 继承BiFunction，实现Serializable接口的BiFunction，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableBiFunction<T, U, R> extends Serializable, BiFunction<T, U, R> {

}
