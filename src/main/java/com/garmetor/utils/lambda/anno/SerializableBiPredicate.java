package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.BiPredicate;

/**
 * <p> 继承BiPredicate，实现Serializable接口的BiPredicate，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableBiPredicate<T, U> extends Serializable, BiPredicate<T, U> {

}
