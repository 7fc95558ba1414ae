package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ObjDoubleConsumer;

/**
 * <p> 继承ObjDoubleConsumer，实现Serializable接口的ObjDoubleConsumer，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableObjDoubleConsumer<T> extends Serializable, ObjDoubleConsumer<T> {

}
