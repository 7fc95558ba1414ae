package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.BiConsumer;

/**
 * <p> 继承BiConsumer，实现Serializable接口的BiConsumer，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableBiConsumer<T, U> extends Serializable, BiConsumer<T, U> {

}
