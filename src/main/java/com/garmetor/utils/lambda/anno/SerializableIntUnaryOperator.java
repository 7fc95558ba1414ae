package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntUnaryOperator;

/**
 * <p> 继承IntUnaryOperator，实现Serializable接口的IntUnaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntUnaryOperator extends Serializable, IntUnaryOperator {

}
