package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleBinaryOperator;

/**
 * <p> 继承DoubleBinaryOperator，实现Serializable接口的DoubleBinaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleBinaryOperator extends Serializable, DoubleBinaryOperator {

}
