package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongSupplier;

/**
 * <p> 继承LongSupplier，实现Serializable接口的LongSupplier，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongSupplier extends Serializable, LongSupplier {

}
