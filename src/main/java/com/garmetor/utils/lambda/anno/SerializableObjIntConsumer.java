package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ObjIntConsumer;

/**
 * <p> 继承ObjIntConsumer，实现Serializable接口的ObjIntConsumer，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableObjIntConsumer<T> extends Serializable, ObjIntConsumer<T> {

}
