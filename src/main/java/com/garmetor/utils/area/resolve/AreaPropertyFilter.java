/*
 * Replaces area ids with area details while fastjson serializes an object: for each property whose
 * value is a Long or a Collection, it looks for an @Area annotation on the field and then on its
 * getter. If one is found, the ids are looked up in an id-to-AreaResult map held in the current
 * request's "AREA_RESULTS" attribute. The result is a name, full path name, node ids or a plain
 * map, as the annotation's flags choose. That map must be on the request before serialization. Any
 * exception leaves the original value in the output.
 */
package com.garmetor.utils.area.resolve;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.serializer.ValueFilter;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.StrUtil;
import com.garmetor.utils.area.operator.AreaResult;
import com.garmetor.utils.spring.WebUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 序列化时根据@Area注解将区域ID转换为区域信息
 */
public class AreaPropertyFilter implements ValueFilter {



    @Override
    public Object process(Object object, String name, Object value) {
        try {
            if (value == null) {
                return value;
            }
            // Only Long and Collection values can hold area ids, so other types skip the
            // reflection lookups.
            if (!(value instanceof Long) && !(value instanceof Collection)) {
                return value;
            }
            Class<?> objectClass = object.getClass();
            Field field = null;
            try {
                // A failed field lookup is swallowed so that the getter can still be checked for
                // the annotation.
                field = ReflectUtil.getField(objectClass, name);
            } catch (Exception ignored) {
            }
            Area area = null;
            if (field != null) {
                area = field.getAnnotation(Area.class);
            }
            if (area == null) {
                try {
                    // The getter name comes from the property name, e.g. "provinceId" gives
                    // getProvinceId, so @Area placed on the accessor also works.
                    Method method = ReflectUtil.getMethod(objectClass, "get" + StrUtil.upperFirst(name));
                    if (method != null) {
                        area = method.getAnnotation(Area.class);
                    }
                } catch (Exception ignored) {
                }
            }
            if (area == null) {
                return value;
            }
            if (value instanceof Long) {
                return this.resolveArea((Long) value, area);
            } else if (!(value instanceof Collection)) {
                return value;
            }
            Collection coll = (Collection) value;
            if (!CollectionUtil.isNotEmpty(coll)) {
                return value;
            }
            final List<Long> ids;
            // A non-List collection such as a Set is copied in iteration order, and its elements
            // are taken as Long ids without a check.
            if (!(coll instanceof List)) {
                ids = new ArrayList<>(coll);
            } else {
                ids = (List) coll;
            }
            // Gives one entry per id in the same order, with null where the map has no entry for
            // that id.
            List<AreaResult> areaResults = this.getResultByIds(ids);
            // Here the full path name is checked before the name, while resolveArea checks the
            // name first, so with both flags set a single id and a collection give different
            // fields.
            if (area.onlyFullPathName()) {
                return CollectionUtil.convert(areaResults, result -> Optional.ofNullable(result)
                        .map(AreaResult::getFullPathName).orElse(null));
            }
            if (area.onlyName()) {
                return CollectionUtil.convert(areaResults, result -> Optional.ofNullable(result)
                        .map(AreaResult::getName).orElse(null));
            }
            if (area.onlyNodeIds()) {
                return CollectionUtil.convert(areaResults, result -> Optional.ofNullable(result)
                        .map(AreaResult::getNodeIds).orElse(null));
            }
            // 转换成普通的map对象
            return CollectionUtil.convert(areaResults, result -> this.maskRoute(result).apply(result));
        } catch (Exception e) {
            // 静默失败，返回原值
            return value;
        }
    }

    /**
     * An id with no entry in the request map becomes null rather than staying as the number.
     */
    private Object resolveArea(Long id, Area area) {
        if (id == null) {
            return null;
        }
        AreaResult areaResult = this.getResultById(id);
        if (areaResult == null) {
            return null;
        }
        if (area.onlyName()) {
            return areaResult.getName();
        }
        if (area.onlyFullPathName()) {
            return areaResult.getFullPathName();
        }
        if (area.onlyNodeIds()) {
            return areaResult.getNodeIds();
        }
        return this.maskRoute(areaResult).apply(areaResult);
    }

    private AreaResult getResultById(Long id) {
        if (id == null) {
            return null;
        }
        // If the attribute is absent, resultMap is null, get throws, and process returns the
        // original value.
        Map<Long, AreaResult> resultMap = (Map<Long, AreaResult>) WebUtil.getRequest()
                .getAttribute("AREA_RESULTS");
        return resultMap.get(id);
    }

    private List<AreaResult> getResultByIds(List<Long> ids) {
        if (ids == null) {
            return Collections.emptyList();
        }
        Map<Long, AreaResult> resultMap = (Map<Long, AreaResult>) WebUtil.getRequest()
                .getAttribute("AREA_RESULTS");
        return ids.stream().map(resultMap::get).collect(Collectors.toList());
    }


    /**
     * The argument is ignored, and every call returns the same maskArea reference.
     */
    private Function<AreaResult, Map<String, Object>> maskRoute(AreaResult areaResult) {
        return this::maskArea;
    }

    private Map<String, Object> maskArea(AreaResult areaResult) {
        if (areaResult == null) {
            return null;
        }
        // Builds a plain map so the output doesn't depend on how AreaResult itself serializes; for
        // example, id 42 is written as the string "42".
        Map<String, Object> map = new HashMap<>(5);
        if (areaResult.getId() != null) {
            // ID序列化成字符串
            map.put("id", areaResult.getId().toString());
        }
        map.put("name", areaResult.getName());
        map.put("code", areaResult.getCode());
        // The full path name is stored under the key "filename".
        map.put("filename", areaResult.getFullPathName());
        // Null or empty node ids become an empty list, so this key never holds null.
        map.put("nodeIds",
                CollectionUtil.isEmpty(areaResult.getNodeIds()) ? CollectionUtil.newArrayList() : areaResult.getNodeIds());
        return map;
    }
}
