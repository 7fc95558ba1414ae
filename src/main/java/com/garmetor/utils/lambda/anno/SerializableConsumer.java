package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * <p> 继承Consumer，实现Serializable接口的Consumer，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableConsumer<T> extends Serializable, Consumer<T> {

}
