package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.Supplier;

/**
 * <p> 继承Supplier，实现Serializable接口的Supplier，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableSupplier<T> extends Serializable, Supplier<T> {

}
