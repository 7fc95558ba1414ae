package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleToLongFunction;

/**
 * <p> 继承DoubleToLongFunction，实现Serializable接口的DoubleToLongFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleToLongFunction extends Serializable, DoubleToLongFunction {

}
