package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleFunction;

/**
 * <p> 继承DoubleFunction，实现Serializable接口的DoubleFunction，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleFunction<R> extends Serializable, DoubleFunction<R> {

}
