package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongUnaryOperator;

/**
 * <p> 继承LongUnaryOperator，实现Serializable接口的LongUnaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongUnaryOperator extends Serializable, LongUnaryOperator {

}
