package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongFunction;

/**
 * <p> 继承LongFunction，实现Serializable接口的LongFunction，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongFunction<R> extends Serializable, LongFunction<R> {

}
