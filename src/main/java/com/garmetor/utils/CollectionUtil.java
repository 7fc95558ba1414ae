package com.garmetor.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * The project's {@link cn.hutool.core.collection.CollectionUtil}.
 */
public class CollectionUtil extends cn.hutool.core.collection.CollectionUtil {

    /**
     * One result per element, in the collection's order.
     */
    public static <T, R> List<R> convert(Collection<T> collection, Function<T, R> function) {
        List<R> results = new ArrayList<>(collection.size());
        for (T t : collection) {
            results.add(function.apply(t));
        }
        return results;
    }
}
