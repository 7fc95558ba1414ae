package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntSupplier;

/**
 * <p> 继承IntSupplier，实现Serializable接口的IntSupplier，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntSupplier extends Serializable, IntSupplier {

}
