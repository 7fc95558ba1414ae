package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.DoubleConsumer;

/**
 * <p> 继承DoubleConsumer，实现Serializable接口的DoubleConsumer，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableDoubleConsumer extends Serializable, DoubleConsumer {

}
