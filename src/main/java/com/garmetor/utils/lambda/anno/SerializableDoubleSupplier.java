package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleSupplier;

/**
 * <p> 继承DoubleSupplier，实现Serializable接口的DoubleSupplier，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleSupplier extends Serializable, DoubleSupplier {

}
