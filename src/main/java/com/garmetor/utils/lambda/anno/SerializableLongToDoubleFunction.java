package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongToDoubleFunction;

/**
 * <p> 继承LongToDoubleFunction，实现Serializable接口的LongToDoubleFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongToDoubleFunction extends Serializable, LongToDoubleFunction {

}
