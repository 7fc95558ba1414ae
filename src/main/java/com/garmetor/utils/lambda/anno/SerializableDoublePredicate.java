package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoublePredicate;

/**
 * <p> 继承DoublePredicate，实现Serializable接口的DoublePredicate，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoublePredicate extends Serializable, DoublePredicate {

}
