package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntToLongFunction;

/**
 * <p> 继承IntToLongFunction，实现Serializable接口的IntToLongFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntToLongFunction extends Serializable, IntToLongFunction {

}
