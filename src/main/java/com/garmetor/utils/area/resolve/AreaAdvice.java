/*
 * Before a controller's response body is written, collects every area id in it, looks them all up
 * in one AreaUtil call, and stores the id-to-result map as the request attribute AREA_RESULTS.
 * supports decides once per handler method whether the declared return type contains area fields
 * after unwrapping JcResult, Page, Collection and Map values, and caches the answer by the
 * method's generic signature. Both paths rely on getFieldMap, which scans each class once and
 * caches its area-id fields and the fields that lead to nested objects holding area ids.
 */
package com.garmetor.utils.area.resolve;

import cn.hutool.core.collection.ConcurrentHashSet;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.TypeUtil;

import com.garmetor.kit.JcResult;
import com.garmetor.lang.JeePage;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.ReflectUtil;
import com.garmetor.utils.area.AreaUtil;
import com.garmetor.utils.area.operator.AreaResult;
import com.garmetor.utils.spring.WebUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@RestControllerAdvice
public class AreaAdvice implements ResponseBodyAdvice<Object> {

    /**
     * Field types treated as leaves, so scanning never descends into them; isBasicType treats
     * enums the same way.
     */
    private static final Set<Class> BASIC_CLASS_SET = new HashSet<>(Arrays.asList(int.class, Integer.class,
            byte.class, Byte.class,
            float.class, Float.class,
            double.class, Double.class,
            char.class, Character.class,
            short.class, Short.class,
            boolean.class, Boolean.class,
            long.class, Long.class,
            String.class,
            Date.class, LocalDateTime.class, LocalDate.class, LocalTime.class,
            BigInteger.class, BigDecimal.class));
    /**
     * Per class: each area-id field maps to its Area annotation, and each field holding a nested
     * area-bearing object maps to null. An empty map means the class has none.
     */
    private final Map<Class, Map<Field, Area>> areaVoMap = new ConcurrentHashMap<>();
    /**
     * Generic signatures of handler methods already judged by supports, so that each method is
     * inspected only once.
     */
    private final Set<String> containAreaApi = new ConcurrentHashSet<>();
    private final Set<String> rejectAreaApi = new ConcurrentHashSet<>();
    /**
     * Empty marker stored while a class is being scanned. getFieldMap compares it by identity, and
     * recursive scans read it as empty.
     */
    private final Map<Field, Area> placeholderMap = new HashMap<>();
    private static final String BASE_PACKAGE = "com.garmetor";

    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        String genericString = returnType.getMethod().toGenericString();
        if (rejectAreaApi.contains(genericString)) return false;
        if (containAreaApi.contains(genericString)) return true;
        Class<?> parameterType = returnType.getParameterType();
        // The raw declared type must lie under BASE_PACKAGE. So a method declared to return
        // List<Vo> or String is rejected even if Vo has area fields, while JcResult<List<Vo>>
        // passes.
        if (!parameterType.getName().startsWith(BASE_PACKAGE)) {
            rejectAreaApi.add(genericString);
            return false;
        }
        // Unwraps the declared generic type down to the element class whose fields are scanned.
        Class<?> objClass = findObjClass(returnType.getParameterType(), returnType.getGenericParameterType());
        if (objClass == null) {
            rejectAreaApi.add(genericString);
            return false;
        }
        Map<Field, Area> fieldMap = getFieldMap(objClass);
        boolean support = !fieldMap.isEmpty();
        if (support) {
            containAreaApi.add(genericString);
        } else {
            rejectAreaApi.add(genericString);
        }
        return support;
    }

    /**
     * Runs only for methods that supports accepted. The body is returned unchanged; the only
     * effect is the request attribute.
     */
    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        cacheAreaResults(body);
        return body;
    }

    /**
     * Unwraps type arguments recursively: JcResult, Page and Collection by their first argument,
     * Map by its second. For example, JcResult<Page<Map<String, Vo>>> gives Vo. A raw type or any
     * other class is returned as it stands; JeePage is not unwrapped here, so its own class is
     * scanned.
     */
    private Class<?> findObjClass(Class<?> cls, Type type) {
        if (cls == JcResult.class && type instanceof ParameterizedType) {
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)) {
                type = actualTypeArguments[0];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        if (Page.class.isAssignableFrom(cls) && type instanceof ParameterizedType) {
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)) {
                type = actualTypeArguments[0];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        if (Collection.class.isAssignableFrom(cls) && type instanceof ParameterizedType) {
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)) {
                type = actualTypeArguments[0];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        if (Map.class.isAssignableFrom(cls) && type instanceof ParameterizedType) {
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)) {
                type = actualTypeArguments[1];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        return cls;
    }

    /**
     * Example: a body holding ids 3, 7 and 3 collects the set {3, 7}, makes one AreaUtil call, and
     * stores {3 -> result, 7 -> result}. With no ids the call is skipped, but an empty map is
     * still stored.
     */
    private void cacheAreaResults(Object obj) {
        List<Long> allAreaId = new ArrayList<>(collectAllAreaIds(obj));
        List<AreaResult> areaResults = CollectionUtil.isEmpty(allAreaId) ? Collections.emptyList() : AreaUtil.getAreaResult(allAreaId);
        Map<Long, AreaResult> map = areaResults.stream().collect(Collectors.toMap(AreaResult::getId, u -> u));
        WebUtil.getRequest().setAttribute("AREA_RESULTS", map);
    }

    /**
     * Walks the runtime value rather than the declared type. Wrappers and containers are opened,
     * Map keys are ignored, and other objects are read through the fields that getFieldMap caches
     * for their actual class.
     */
    private Set<Long> collectAllAreaIds(Object obj) {
        if (obj == null) return Collections.emptySet();
        if (obj instanceof JcResult) {
            JcResult jcResult = (JcResult) obj;
            Object data = jcResult.getData();
            return collectAllAreaIds(data);
        }
        if (obj instanceof Page) {
            Page page = (Page) obj;
            return collectAllAreaIds(page.getContent());
        }
        if (obj instanceof JeePage) {
            JeePage page = (JeePage) obj;
            return collectAllAreaIds(page.getContent());
        }

        Set<Long> areaIds = new HashSet<>();
        if (obj instanceof Collection) {
            Collection<Object> coll = (Collection<Object>) obj;
            for (Object o : coll) {
                areaIds.addAll(collectAllAreaIds(o));
            }
            return areaIds;
        }
        if (obj instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) obj;
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                areaIds.addAll(collectAllAreaIds(entry.getValue()));
            }
            return areaIds;
        }

        Map<Field, Area> fieldMap = getFieldMap(obj.getClass());
        for (Map.Entry<Field, Area> entry : fieldMap.entrySet()) {
            Field field = entry.getKey();
            Area areaAnno = entry.getValue();
            Object value = ReflectUtil.getFieldValue(obj, field);
            // A null annotation marks a nested holder, so its value is walked. An annotated field
            // contributes its Long, or every element of its List. A null value adds nothing.
            if (areaAnno == null) {
                areaIds.addAll(collectAllAreaIds(value));
            } else {
                if (value instanceof Long) {
                    areaIds.add((Long) value);
                } else if (value instanceof List) {
                    List<Long> list = (List<Long>) value;
                    areaIds.addAll(list);
                }
            }
        }
        return areaIds;
    }

    /**
     * The fields of a class, scanned on first use: a subclass or implementation of the declared
     * type gets its own scan. Scans run one at a time, so another thread's placeholder is never
     * read as a result.
     */
    private Map<Field, Area> getFieldMap(Class<?> objClass) {
        Map<Field, Area> fieldMap = areaVoMap.get(objClass);
        if (fieldMap == null || fieldMap == placeholderMap) {
            synchronized (this) {
                // A thread that waited for the lock finds the map stored by the scan before it and
                // does not rescan.
                if (!areaVoMap.containsKey(objClass)) {
                    findAreaAnnotation(objClass);
                }
                fieldMap = areaVoMap.get(objClass);
            }
        }
        return fieldMap;
    }

    /**
     * The placeholder is stored first so that a type referring back to itself stops the recursion.
     * For class Node { Long areaId; Node parent; }, scanning parent finds Node already present,
     * reads the empty placeholder, and leaves parent out. A nested type is scanned fully before
     * its owning field is judged.
     */
    private void findAreaAnnotation(Class<?> objClass) {
        areaVoMap.put(objClass, placeholderMap);
        Map<Field, Area> map = new LinkedHashMap<>();
        for (Field field : ReflectUtil.getFields(objClass)) {
            // Long and List<Long> fields are taken only when they carry @Area; unannotated ones
            // are dropped, not walked.
            if (isAreaIdField(field)) {
                Area annotation = field.getAnnotation(Area.class);
                if (annotation != null) {
                    map.put(field, annotation);
                }
            } else if (!isBasicType(field)) {
                // Collections are judged by their element type and Maps by their value type; a
                // Collection or Map without type arguments is skipped.
                if (Collection.class.isAssignableFrom(field.getType())) {
                    Type genericType = field.getGenericType();
                    if (genericType instanceof ParameterizedType) {
                        Type typeParameter = getGenericType((ParameterizedType) genericType, 0);
                        if (typeParameter != null) {
                            Class<?> inlineVoClass = TypeUtil.getClass(typeParameter);
                            if (!areaVoMap.containsKey(inlineVoClass)) {
                                findAreaAnnotation(inlineVoClass);
                            }
                            if (!areaVoMap.get(inlineVoClass).isEmpty()) {
                                map.put(field, null);
                            }
                        }
                    }
                } else if (Map.class.isAssignableFrom(field.getType())) {
                    Type genericType = field.getGenericType();
                    if (genericType instanceof ParameterizedType) {
                        Type typeParameter = getGenericType((ParameterizedType) genericType, 1);
                        if (typeParameter != null) {
                            Class<?> inlineVoClass = TypeUtil.getClass(typeParameter);
                            if (!areaVoMap.containsKey(inlineVoClass)) {
                                findAreaAnnotation(inlineVoClass);
                            }
                            if (!areaVoMap.get(inlineVoClass).isEmpty()) {
                                map.put(field, null);
                            }
                        }
                    }
                } else if (field.getType().isArray()) {
//                    这里是数组(不准备处理)
                } else {
                    // Any other field is scanned by its declared type, not by the runtime type of
                    // the value it holds.
                    Class<?> inlineVoClass = field.getType();
                    if (!areaVoMap.containsKey(inlineVoClass)) {
                        findAreaAnnotation(inlineVoClass);
                    }
                    if (!areaVoMap.get(inlineVoClass).isEmpty()) {
                        map.put(field, null);
                    }
                }
            }
        }
        // Replaces the placeholder; a class with no area fields gets the shared empty map.
        areaVoMap.put(objClass, map.isEmpty() ? Collections.emptyMap() : map);
    }

    private boolean isBasicType(Field field) {
        return BASIC_CLASS_SET.contains(field.getType()) || field.getType().isEnum();
    }

    /**
     * True for Long, long, or a List whose first type argument is exactly Long. So List<Long>
     * qualifies, while Set<Long>, List<Integer> and a raw List do not.
     */
    private boolean isAreaIdField(Field field) {
        Class<?> cls = field.getType();
        if (cls == Long.class || cls == long.class) {
            return true;
        }
        if (List.class.isAssignableFrom(field.getType())) {
            Type type = field.getGenericType();
            if (type instanceof ParameterizedType) {
                ParameterizedType genericParameterType = (ParameterizedType) type;
                Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
                if (ArrayUtil.isNotEmpty(actualTypeArguments)) {
                    type = actualTypeArguments[0];
                    return Long.class == TypeUtil.getClass(type);
                }
            }
        }
        return false;
    }

    /**
     * Returns the type argument at idx, or null when there are too few arguments.
     */
    private Type getGenericType(ParameterizedType type, int idx) {
        Type[] actualTypeArguments = type.getActualTypeArguments();
        if (ArrayUtil.isNotEmpty(actualTypeArguments) && idx < actualTypeArguments.length) {
            return actualTypeArguments[idx];
        }
        return null;
    }

}
