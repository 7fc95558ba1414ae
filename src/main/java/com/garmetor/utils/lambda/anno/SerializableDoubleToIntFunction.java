package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleToIntFunction;

/**
 * <p> 继承DoubleToIntFunction，实现Serializable接口的DoubleToIntFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleToIntFunction extends Serializable, DoubleToIntFunction {

}
