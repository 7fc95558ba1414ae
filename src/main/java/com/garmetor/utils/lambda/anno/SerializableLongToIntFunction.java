package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongToIntFunction;

/**
 * <p> 继承LongToIntFunction，实现Serializable接口的LongToIntFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongToIntFunction extends Serializable, LongToIntFunction {

}
