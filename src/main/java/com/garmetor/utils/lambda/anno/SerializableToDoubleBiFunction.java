package com.garmetor.utils.lambda.anno;

import java.io.Serializable;
import java.util.function.ToDoubleBiFunction;

/**
 * <p> 继承ToDoubleBiFunction，实现Serializable接口的ToDoubleBiFunction，
 * 该接口不需要有方法的实现
 *
 */
@FunctionalInterface
public interface SerializableToDoubleBiFunction<T, U> extends Serializable,
    ToDoubleBiFunction<T, U> {

}
