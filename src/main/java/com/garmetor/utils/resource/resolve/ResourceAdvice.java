/*
 * Works in two steps on each response. supports checks the declared return type: it finds the
 * element class behind JcResult, Page, Collection or Map wrappers, tests whether that class has
 * fields holding resource ids, and remembers the answer for each controller method.
 * beforeBodyWrite then walks the real body through the same wrappers and reads the ids from each
 * object's runtime class. It fetches all their upload results in one ResourceUtil call. Both steps
 * share resVoMap, a per-class cache of scanned fields kept across requests and filled under a
 * lock, with a placeholder marking scans in progress.
 */
package com.garmetor.utils.resource.resolve;

import cn.hutool.core.collection.ConcurrentHashSet;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.TypeUtil;

import com.garmetor.kit.JcResult;
import com.garmetor.lang.ITreeNode;
import com.garmetor.lang.JeePage;
import com.garmetor.utils.ReflectUtil;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.operator.UploadResult;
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

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * For a response whose return type is declared under com.garmetor, collects every resource id in the
 * body. It stores the matching upload results in the request attribute UPLOAD_RESULTS, where
 * ResourcePropertyFilter reads them.
 */
@RestControllerAdvice
public class ResourceAdvice implements ResponseBodyAdvice<Object> {

    /**
     * Field types, together with enums, whose fields are never scanned for nested resources. Long
     * and long appear here, but isResIdField is checked before this set, so a Long field is always
     * treated as an id field.
     */
    private final static Set<Class> BASIC_CLASS_SET = new HashSet<>(Arrays.asList(
            int.class,Integer.class,byte.class, Byte.class ,float.class,Float.class,
            double.class,Double.class,char.class,Character.class,short.class,Short.class,
            boolean.class,Boolean.class,long.class, Long.class, String.class,
            Date.class, LocalDateTime.class, LocalDate.class,LocalTime.class,
            BigInteger.class,BigDecimal.class
    ));

    /**
     * Per class, a recorded field maps to its Res when it holds ids, or to null when it holds
     * nested objects that contain ids; an empty map means the class has nothing to resolve. It is
     * read without locking and written only under the lock in getFieldMap.
     */
    private final Map<Class,Map<Field,Res>> resVoMap = new ConcurrentHashMap<>();

    /**
     * Controller methods, keyed by their generic signature string, already found to need the body
     * walk; together with rejectResApi it lets supports do the type work once per method.
     */
    private final Set<String> containResApi = new ConcurrentHashSet<>();

    private final Set<String> rejectResApi = new ConcurrentHashSet<>();

    /**
     * Empty marker put into resVoMap while a class is being scanned and compared by identity;
     * nothing ever adds to it, so it always reads as empty.
     */
    private final Map<Field,Res> placeholderMap = new HashMap<>();

    private static final String BASE_PACKAGE = "com.garmetor";

    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        String genericString = returnType.getMethod().toGenericString();
        if (rejectResApi.contains(genericString)){
            return false;
        }
        if (containResApi.contains(genericString)){
            return true;
        }
        Class<?> parameterType = returnType.getParameterType();
        String typeName = parameterType.getName();
        // Return types declared outside com.garmetor, e.g. String or ResponseEntity, are rejected at
        // once.
        if (!typeName.startsWith(BASE_PACKAGE)){
            rejectResApi.add(genericString);
            return false;
        }
        // Unwraps the declared return type, e.g. JcResult<Page<UserVo>> resolves to UserVo; a raw
        // JcResult stays JcResult, so its own fields are what gets scanned.
        Class<?> objClass = findObjClass(returnType.getParameterType(), returnType.getGenericParameterType());
        if (objClass == null){
            rejectResApi.add(genericString);
            return false;
        }
        Map<Field, Res> fieldMap = getFieldMap(objClass);
        // A method is accepted only when the resolved class, or something nested in it, has at
        // least one recorded field.
        boolean support = !fieldMap.isEmpty();
        if (support){
            containResApi.add(genericString);
        }else {
            rejectResApi.add(genericString);
        }
        return support;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        // The body goes out unchanged; the lookup result is left in the request for the
        // serializing filter to read afterwards.
        cacheUploadResult(body);
        return body;
    }

    /**
     * Peels JcResult, Page, Collection and Map layers recursively. It follows the first type
     * argument, or for a Map the second, the value type. A layer without type arguments, or any
     * other class, is returned as it is.
     */
    private Class<?> findObjClass(Class<?> cls,Type type) {
        if (cls == JcResult.class && type instanceof ParameterizedType){
            // JcResult<UserVo>
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)){
                type = actualTypeArguments[0];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        if (Page.class.isAssignableFrom(cls) && type instanceof ParameterizedType){
            // Page<UserVo>
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)){
                type = actualTypeArguments[0];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        if (Collection.class.isAssignableFrom(cls) && type instanceof ParameterizedType){
            // Collection<UserVo>
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)){
                type = actualTypeArguments[0];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }
        if (Map.class.isAssignableFrom(cls) && type instanceof ParameterizedType){
            // Map<String,UserVo>
            ParameterizedType genericParameterType = (ParameterizedType) type;
            Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
            if (ArrayUtil.isNotEmpty(actualTypeArguments)){
                type = actualTypeArguments[1];
                Class<?> aClass = TypeUtil.getClass(type);
                return findObjClass(aClass, type);
            }
        }

        return cls;
    }

    private void cacheUploadResult(Object obj){
        List<Long> allResId = new ArrayList<>(collectAllResId(obj));
        List<UploadResult> uploadResults = allResId.isEmpty()
                ? Collections.emptyList()
                : ResourceUtil.getUploadResult(allResId);
        // When nothing comes back no attribute is set, so the request then carries no
        // UPLOAD_RESULTS at all.
        if (!uploadResults.isEmpty()){
            // Null results and results with a blank url are dropped, so their ids are missing from
            // the map and the filter finds nothing for them.
            uploadResults = uploadResults
                    .stream()
                    .filter(t -> t != null && StringUtils.isNotBlank(t.getUrl()))
                    .collect(Collectors.toList());
            Map<Long, UploadResult> map = uploadResults
                    .stream()
                    .collect(Collectors.toMap(UploadResult::getId, t -> t));
            WebUtil.getRequest().setAttribute("UPLOAD_RESULTS",map);
        }
    }

    /**
     * Walks the real body by runtime type. JcResult data, Page and JeePage content, collection
     * elements and map values are unwrapped recursively. Any other object is read through the
     * field map of its own class. For example, a JcResult holding a list of two objects whose
     * Res-annotated id fields hold 5 and 7 yields {5, 7}.
     */
    private Set<Long> collectAllResId(Object obj){
        if (obj == null){
            return Collections.emptySet();
        }
        if (obj instanceof JcResult){
            JcResult jcResult = (JcResult) obj;
            Object data = jcResult.getData();
            return collectAllResId(data);
        }else if (obj instanceof Page){
            Page page = (Page) obj;
            return collectAllResId(page.getContent());
        } if (obj instanceof JeePage){
            JeePage page = (JeePage) obj;
            return collectAllResId(page.getContent());
        }
        Set<Long> resIds = new HashSet<>();
        // Elements of a collection or map also have their tree-node children walked through
        // fetchChild; because ids land in a set, an id reached both ways counts once.
        if (obj instanceof Collection){
            Collection<Object> coll = (Collection) obj;
            for (Object o : coll) {
                resIds.addAll(collectAllResId(o));
                fetchChild(resIds, o);
            }
            return resIds;
        }else if (obj instanceof Map){
            Map<Object,Object> map = (Map) obj;
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                resIds.addAll(collectAllResId(entry.getValue()));
                fetchChild(resIds, entry.getValue());
            }
            return resIds;
        }
        Map<Field, Res> fieldMap = getFieldMap(obj.getClass());
        for (Map.Entry<Field, Res> entry : fieldMap.entrySet()) {
            Field field = entry.getKey();
            Res resAnno = entry.getValue();
            Object value = ReflectUtil.getFieldValue(obj,field);
            // A null Res marks a field holding nested objects, which is walked like the body
            // itself.
            if (resAnno == null){
                resIds.addAll(collectAllResId(value));
                continue;
            }
            // For an id field, a Long value adds one id, a List adds all its elements, and a null
            // value adds nothing.
            if (value instanceof Long){
                resIds.add((Long) value);
            }else if (value instanceof List){
                List<Long> list = (List<Long>) value;
                resIds.addAll(list);
            }
        }
        return resIds;

    }

    /**
     * Goes depth first through ITreeNode children; each child is read for its own fields and then
     * for its own children.
     */
    private void fetchChild(Set<Long> resIds, Object o){
        if (o instanceof ITreeNode){
            ITreeNode treeNode = (ITreeNode) o;
            for (Object child : treeNode.getChildren()) {
                resIds.addAll(collectAllResId(child));
                fetchChild(resIds,child);
            }
        }
    }

    /**
     * The fields of a class, scanned on first use: a subclass or implementation of the declared
     * type gets its own scan. Scans run one at a time, so another thread's placeholder is never
     * read as a result.
     */
    private Map<Field, Res> getFieldMap(Class<?> objClass) {
        // Classes already scanned are served without the lock. A miss, or a placeholder left by a
        // scan under way, falls through to the lock, which waits for that scan and then reads the
        // finished map.
        Map<Field, Res> fieldMap = resVoMap.get(objClass);
        if (fieldMap == null || fieldMap == placeholderMap) {
            synchronized (this) {
                if (!resVoMap.containsKey(objClass)) {
                    findResAnnotation(objClass);
                }
                fieldMap = resVoMap.get(objClass);
            }
        }
        return fieldMap;
    }

    /**
     * Puts the placeholder in before scanning, so a field whose type leads back to a class still
     * being scanned sees an empty map and is not recorded; this ends recursion on cyclic types.
     * Fields are classed in this order: id field (kept only when it has Res), basic type or enum
     * (skipped), Collection (element type scanned), Map (value type scanned), array (skipped),
     * anything else (declared type scanned). A container or nested field is kept, with a null Res,
     * only when its scan found something.
     */
    private void findResAnnotation(Class<?> objClass){
        resVoMap.put(objClass,placeholderMap);
        Map<Field,Res> map =  new LinkedHashMap<>();
        for (Field field : ReflectUtil.getFields(objClass)) {
            if (isResIdField(field)){
                Res annotation = field.getAnnotation(Res.class);
                if (annotation != null){
                    map.put(field,annotation);
                }
            }else if (isBasicType(field)){
            }else if (Collection.class.isAssignableFrom(field.getType())){
                Type genericType = field.getGenericType();
                if (genericType instanceof ParameterizedType){
                    Type typeParameter = getGenericType((ParameterizedType) genericType, 0);
                    if (typeParameter != null){
                        Class<?> inlineVoClass = TypeUtil.getClass(typeParameter);
                        if(!resVoMap.containsKey(inlineVoClass)){
                            findResAnnotation(inlineVoClass);
                        }
                        if (!resVoMap.get(inlineVoClass).isEmpty()){
                            map.put(field,null);
                        }
                    }
                }
            }else if (Map.class.isAssignableFrom(field.getType())){
                Type genericType = field.getGenericType();
                if (genericType instanceof ParameterizedType){
                    // Index 1 is the value type, so Map<String,UserVo> scans UserVo; map keys are
                    // never scanned.
                    Type typeParameter = getGenericType((ParameterizedType) genericType, 1);
                    if (typeParameter != null){
                        Class<?> inlineVoClass = TypeUtil.getClass(typeParameter);
                        if(!resVoMap.containsKey(inlineVoClass)){
                            findResAnnotation(inlineVoClass);
                        }
                        if (!resVoMap.get(inlineVoClass).isEmpty()){
                            map.put(field,null);
                        }
                    }
                }
            }else if (field.getType().isArray()){
                continue;
            }else {
                // Only the declared type decides whether the field is recorded; once it is,
                // collectAllResId reads the value through its runtime class.
                Class<?> inlineVoClass = field.getType();
                if(!resVoMap.containsKey(inlineVoClass)){
                    findResAnnotation(inlineVoClass);
                }
                if (!resVoMap.get(inlineVoClass).isEmpty()){
                    map.put(field,null);
                }
            }
        }
        // An empty result is stored as the shared empty map, which also replaces the placeholder
        // so later lookups see a finished scan.
        resVoMap.put(objClass,map.isEmpty() ? Collections.emptyMap() : map);
    }

    private boolean isBasicType(Field field){
        return BASIC_CLASS_SET.contains(field.getType()) || field.getType().isEnum();
    }

    /**
     * True for Long, long, or a List type whose first type argument is Long, e.g. List<Long>. A
     * Set<Long> or a raw List is not, and falls to the collection branch of findResAnnotation
     * instead.
     */
    private boolean isResIdField(Field field){
        Class<?> cls = field.getType();
        if (cls == Long.class || cls == long.class){
            return true;
        }
        if (List.class.isAssignableFrom(field.getType())){
            Type type = field.getGenericType();
            if (type instanceof ParameterizedType){
                // List<Long>
                ParameterizedType genericParameterType = (ParameterizedType) type;
                Type[] actualTypeArguments = genericParameterType.getActualTypeArguments();
                if (ArrayUtil.isNotEmpty(actualTypeArguments)){
                    type = actualTypeArguments[0];
                    return Long.class == TypeUtil.getClass(type) ;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when idx is past the last type argument.
     */
    private Type getGenericType(ParameterizedType type,int idx){
        Type[] actualTypeArguments = type.getActualTypeArguments();
        if (ArrayUtil.isNotEmpty(actualTypeArguments)
                && idx < actualTypeArguments.length){
            return actualTypeArguments[idx];
        }
        return null;
    }
}
