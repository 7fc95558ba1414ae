package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.UnaryOperator;

/**
 * <p> 继承UnaryOperator，实现Serializable接口的UnaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableUnaryOperator<T> extends Serializable, UnaryOperator<T> {

}
