package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.IntConsumer;

/**
 * <p> 继承IntConsumer，实现Serializable接口的IntConsumer，该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableIntConsumer extends Serializable, IntConsumer {

}
