/*
 * Rewrites resource-id properties while fastjson serializes an object. For each Long or Collection
 * value it looks for Res on the field of that name, then on its getter. It swaps the ids for
 * upload results from the request's UPLOAD_RESULTS map, so it depends on ResourceAdvice having run
 * earlier in the same request. Flags on Res pick a single property per id; with none set,
 * maskRoute picks a map shape by resource type. Any failure writes the value as it was.
 */
package com.garmetor.utils.resource.resolve;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.serializer.ValueFilter;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.DateUtil;
import com.garmetor.utils.StrUtil;
import com.garmetor.utils.resource.operator.UploadResult;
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

public class ResourcePropertyFilter implements ValueFilter {
    @Override
    public Object process(Object object, String name, Object value) {
        try {
            if (value == null) {
                return value;
            }
            // Only Long and Collection values can carry ids, and a primitive long property also
            // arrives here boxed as Long; everything else passes untouched.
            if (value instanceof Long || value instanceof Collection) {
                Class<?> objectClass = object.getClass();
                Field field = null;
                // A failed field lookup is ignored so the getter can still be tried.
                try {
                    field = ReflectUtil.getField(objectClass, name);
                } catch (Exception ignored) {
                }
                Res res = null;
                if (field != null) {
                    res = field.getAnnotation(Res.class);
                }
                if (res == null) {
                    try {
                        // Falls back to the getter, e.g. from property cover to getCover, since
                        // Res may sit on methods too; isX getters are not tried.
                        Method method = ReflectUtil.getMethod(objectClass, "get" + StrUtil.upperFirst(name));
                        if (method != null) {
                            res = method.getAnnotation(Res.class);
                        }
                    } catch (Exception ignored) {

                    }
                }
                // Without Res on the field or the getter, the value is written unchanged.
                if (res == null) {
                    return value;
                }
                if (value instanceof Long) {
                    return resolveResource((Long) value, res);
                } else if (value instanceof Collection) {
                    Collection coll = (Collection) value;
                    // An empty collection is written as it is.
                    if (CollectionUtil.isNotEmpty(coll)) {
                        List<Long> ids;
                        // Other collections are copied in iteration order, so a Set<Long> gives
                        // results in that set's order.
                        if (!(coll instanceof List)) {
                            ids = new ArrayList<>(coll);
                        } else {
                            ids = (List<Long>) coll;
                        }
                        // Results keep the ids' positions, with null for an id not in the map;
                        // e.g. ids [3, 9] with only 3 known and onlyUrl set give [url of 3, null].
                        List<UploadResult> uploadResults = getResultByIds(ids);
                        // Flags are tried as url, filename, cover url, length, then duration, and
                        // the first one set wins, so length beats duration when both are set.
                        if (res.onlyUrl()) {
                            return CollectionUtil.convert(uploadResults, ur -> Optional.ofNullable(ur).map(UploadResult::getUrl).orElse(null));
                        }
                        if (res.onlyFilename()) {
                            return CollectionUtil.convert(uploadResults, ur -> Optional.ofNullable(ur).map(UploadResult::getFilename).orElse(null));
                        }
                        if (res.onlyCoverUrl()) {
                            return CollectionUtil.convert(uploadResults, ur -> Optional.ofNullable(ur).map(UploadResult::getCoverUrl).orElse(null));
                        }
                        if (res.onlyLength()) {
                            return CollectionUtil.convert(uploadResults, ur -> Optional.ofNullable(ur).map(UploadResult::getLength).orElse(null));
                        }
                        if (res.onlyDuration()) {
                            return CollectionUtil.convert(uploadResults, ur -> Optional.ofNullable(ur).map(UploadResult::getDuration).orElse(null));
                        }
                        return CollectionUtil.convert(uploadResults, ur -> ur == null ? null : maskRoute(ur).apply(ur));
                    }
                }
            }
        }catch (Exception e){
            // Any exception, including a lookup on a request with no UPLOAD_RESULTS map, writes
            // the raw value.
            return value;
        }
        return value;
    }

    /**
     * Single-id form of the collection path, with the same flag order; an id with no upload result
     * is written as null, not as the number.
     */
    private Object resolveResource(Long id, Res res) {
        if (id == null) {
            return null;
        }
        UploadResult uploadResult = getResultById(id);
        if (uploadResult == null) {
            return null;
        }
        if (res.onlyUrl()) {
            return uploadResult.getUrl();
        }
        if (res.onlyFilename()) {
            return uploadResult.getFilename();
        }
        if (res.onlyCoverUrl()) {
            return uploadResult.getCoverUrl();
        }
        if (res.onlyLength()) {
            return uploadResult.getLength();
        }
        if (res.onlyDuration()) {
            return uploadResult.getDuration();
        }
        return maskRoute(uploadResult).apply(uploadResult);
    }

    private UploadResult getResultById(Long id) {
        if (id == null) {
            return null;
        }
        // When ResourceAdvice stored no map this get throws, and process then writes the raw id.
        Map<Long, UploadResult> resultMap = (Map<Long, UploadResult>) WebUtil.getRequest().getAttribute("UPLOAD_RESULTS");
        return resultMap.get(id);
    }

    private List<UploadResult> getResultByIds(List<Long> ids) {
        if (ids == null) {
            return Collections.emptyList();
        }
        Map<Long, UploadResult> resultMap = (Map<Long, UploadResult>) WebUtil.getRequest().getAttribute("UPLOAD_RESULTS");
        return ids.stream().map(resultMap::get).collect(Collectors.toList());
    }

    /**
     * A null or unmatched type gets the attachment shape, the one with the most keys.
     */
    private Function<UploadResult, Map<String, Object>> maskRoute(UploadResult uploadResult) {
        ResType resType = uploadResult.getResType();
        if (resType == ResType.VIDEO) {
            return this::maskVideoResource;
        }
        if (resType == ResType.AUDIO) {
            return this::maskAudioResource;
        }
        if (resType == ResType.IMG) {
            return this::maskImgResource;
        }
        if (resType == ResType.DOC) {
            return this::maskDocResource;
        }
        if (resType == ResType.ATTACH) {
            return this::maskAttachResource;
        }
        return this::maskAttachResource;
    }

    /**
     * The id is written as a string and left out when null; filename and url follow. Images use
     * the same shape.
     */
    private Map<String, Object> maskDocResource(UploadResult uploadResult) {
        if (uploadResult == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        if (uploadResult.getId() != null) {
            map.put("id", uploadResult.getId().toString());
        }
        map.put("filename", uploadResult.getFilename());
        map.put("url", uploadResult.getUrl());
        return map;
    }

    /**
     * Same keys as the document shape.
     */
    private Map<String, Object> maskImgResource(UploadResult uploadResult) {
        if (uploadResult == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        if (uploadResult.getId() != null) {
            map.put("id", uploadResult.getId().toString());
        }
        map.put("filename", uploadResult.getFilename());
        map.put("url", uploadResult.getUrl());
        return map;
    }

    /**
     * Adds the duration, formatted, or null when the upload has none.
     */
    private Map<String, Object> maskAudioResource(UploadResult uploadResult) {
        if (uploadResult == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        if (uploadResult.getId() != null) {
            map.put("id", uploadResult.getId().toString());
        }
        map.put("filename", uploadResult.getFilename());
        map.put("url", uploadResult.getUrl());
        map.put("duration", Optional.ofNullable(uploadResult.getDuration()).map(DateUtil::formatDuration).orElse(null));
        return map;
    }

    /**
     * Adds the cover url and the formatted duration to the common keys.
     */
    private Map<String, Object> maskVideoResource(UploadResult uploadResult) {
        if (uploadResult == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        if (uploadResult.getId() != null) {
            map.put("id", uploadResult.getId().toString());
        }
        map.put("url", uploadResult.getUrl());
        map.put("coverUrl", uploadResult.getCoverUrl());
        map.put("filename", uploadResult.getFilename());
        map.put("duration", Optional.ofNullable(uploadResult.getDuration()).map(DateUtil::formatDuration).orElse(null));
        return map;
    }

    /**
     * Carries every key of the other shapes, plus length and path.
     */
    private Map<String, Object> maskAttachResource(UploadResult uploadResult) {
        if (uploadResult == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        if (uploadResult.getId() != null) {
            map.put("id", uploadResult.getId().toString());
        }
        map.put("url", uploadResult.getUrl());
        map.put("filename", uploadResult.getFilename());
        map.put("coverUrl", uploadResult.getCoverUrl());
        map.put("duration", Optional.ofNullable(uploadResult.getDuration()).map(DateUtil::formatDuration).orElse(null));
        map.put("length", uploadResult.getLength());
        map.put("path", uploadResult.getPath());
        return map;
    }
}
