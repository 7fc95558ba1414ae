package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.BinaryOperator;

/**
 * <p> 继承BinaryOperator，实现Serializable接口的BinaryOperator，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableBinaryOperator<T> extends Serializable, BinaryOperator<T> {

}
