package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntPredicate;

/**
 * <p> 继承IntPredicate，实现Serializable接口的IntPredicate，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntPredicate extends Serializable, IntPredicate {

}
