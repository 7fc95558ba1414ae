package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ToIntFunction;

/**
 * <p> 继承ToIntFunction，实现Serializable接口的ToIntFunction，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableToIntFunction<T> extends Serializable, ToIntFunction<T> {

}
