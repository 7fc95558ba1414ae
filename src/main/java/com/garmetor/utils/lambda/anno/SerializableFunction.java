package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.Function;

/**
 * <p> 继承Function，实现Serializable接口的Function，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableFunction<T, R> extends Serializable, Function<T, R> {

}
