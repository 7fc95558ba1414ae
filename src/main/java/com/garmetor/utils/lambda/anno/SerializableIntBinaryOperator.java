package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntBinaryOperator;

/**
 * <p> 继承IntBinaryOperator，实现Serializable接口的IntBinaryOperator，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntBinaryOperator extends Serializable, IntBinaryOperator {

}
