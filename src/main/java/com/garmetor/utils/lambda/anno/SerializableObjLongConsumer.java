package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ObjLongConsumer;

/**
 * <p> 继承ObjLongConsumer，实现Serializable接口的ObjLongConsumer，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableObjLongConsumer<T> extends Serializable, ObjLongConsumer<T> {

}
