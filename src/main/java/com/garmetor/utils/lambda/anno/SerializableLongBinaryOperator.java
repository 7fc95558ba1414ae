package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongBinaryOperator;

/**
 * <p> 继承LongBinaryOperator，实现Serializable接口的LongBinaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongBinaryOperator extends Serializable, LongBinaryOperator {

}
