package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntToDoubleFunction;

/**
 * <p> 继承IntToDoubleFunction，实现Serializable接口的IntToDoubleFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntToDoubleFunction extends Serializable, IntToDoubleFunction {

}
