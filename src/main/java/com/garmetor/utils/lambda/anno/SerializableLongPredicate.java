package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongPredicate;

/**
 * <p> 继承LongPredicate，实现Serializable接口的LongPredicate，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongPredicate extends Serializable, LongPredicate {

}
