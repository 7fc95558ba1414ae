package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleUnaryOperator;

/**
 * <p> 继承DoubleUnaryOperator，实现Serializable接口的DoubleUnaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleUnaryOperator extends Serializable, DoubleUnaryOperator {

}
