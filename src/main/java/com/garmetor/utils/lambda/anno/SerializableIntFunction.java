package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntFunction;

/**
 * <p> 继承IntFunction，实现Serializable接口的IntFunction，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntFunction<R> extends Serializable, IntFunction<R> {

}
