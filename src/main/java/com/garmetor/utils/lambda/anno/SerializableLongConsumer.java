package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.LongConsumer;

/**
 * <p> 继承LongConsumer，实现Serializable接口的LongConsumer，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableLongConsumer extends Serializable, LongConsumer {

}
