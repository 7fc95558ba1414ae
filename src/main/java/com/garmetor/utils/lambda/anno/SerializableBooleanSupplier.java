package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.BooleanSupplier;

/**
 * <p> 继承BooleanSupplier，实现Serializable接口的BooleanSupplier，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableBooleanSupplier extends Serializable, BooleanSupplier {

}
