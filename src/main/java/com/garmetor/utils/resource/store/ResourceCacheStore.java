/*
 * Wraps another IResourceStore and caches UploadResult objects as JSON in Redis under "RESOURCE:"
 * plus the id, for one hour. save, remove, getAlias and path lookups go straight to the wrapped
 * store. Id lookups read the cache first, load what is missing through the wrapped store, and
 * write each loaded result back. In the batch path the cache is read with one multiGet, misses are
 * loaded in one call, and the merged list is sorted back into the order of the requested ids.
 */
package com.garmetor.utils.resource.store;

import com.alibaba.fastjson.JSON;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.StrUtil;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * resource缓存存储器， 用于缓存业务模块取用较多的resource数据
 *
 */
public class ResourceCacheStore implements IResourceStore {

    private static final Logger log = LoggerFactory.getLogger(ResourceCacheStore.class);

    /**
     * Shared key namespace; id 42 is cached under "RESOURCE:42".
     */
    private static final String KEY_PREFIX = "RESOURCE:";

    /**
     * Receives every write and every lookup the cache cannot answer.
     */
    private IResourceStore resourceStore;

    private StringRedisTemplate redisTemplate;

    public ResourceCacheStore(IResourceStore resourceStore, StringRedisTemplate redisTemplate) {
        this.resourceStore = resourceStore;
        this.redisTemplate = redisTemplate;
    }

    @Override
    public void save(UploadResult uploadResult) {
        resourceStore.save(uploadResult);
    }

    @Override
    public void remove(Serializable mark) {
        resourceStore.remove(mark);
    }

    @Override
    public String getAlias(String alias, Long siteId, Long groupId, Integer originType){
        return resourceStore.getAlias(alias, siteId, groupId, originType);
    }

    @Override
    public UploadResult getUploadResultById(Long id) {
        final String jsonStr = redisTemplate.opsForValue().get(KEY_PREFIX + id);
        // A blank or unparsable cached value counts as a miss and falls through to the wrapped
        // store.
        if (StrUtil.isNotBlank(jsonStr)) {
            final UploadResult uploadResult = parseUploadResult(jsonStr);
            if (uploadResult != null) {
                return uploadResult;
            }
        }
        // A one-element list makes the loader call getUploadResultById; the answer may be null for
        // an unknown id.
        return loadUploadResultByIds(Collections.singletonList(id)).get(0);
    }

    /**
     * Ids go through the cache. Lookups by path or url are not cached: they go to the wrapped
     * store, which answers them as it would without the cache.
     */
    @Override
    public List<UploadResult> getUploadResults(List<? extends Serializable> marks) {
        // Only the first element is checked, so an empty list throws IndexOutOfBoundsException.
        if (marks.get(0) instanceof Long) {
            return getUploadResultByIds((List<Long>) marks);
        }
        return resourceStore.getUploadResults(marks);
    }

    @Override
    public UploadResult getUploadResultByPath(String path) {
        return resourceStore.getUploadResultByPath(path);
    }

    @Override
    public List<UploadResult> getUploadResultByPaths(List<String> paths) {
        return resourceStore.getUploadResultByPaths(paths);
    }

    @Override
    public List<UploadResult> getUploadResultByIds(List<Long> ids) {
        List<String> keys = ids.stream().map(id -> KEY_PREFIX + id).collect(Collectors.toList());
        // Values come back in the order of the keys; entries that give no UploadResult are counted
        // as misses.
        final List<String> jsonStrs = redisTemplate.opsForValue().multiGet(keys);
        if (CollectionUtil.isNotEmpty(jsonStrs)) {
            final List<Long> hitIds = new ArrayList<>(jsonStrs.size());
            final List<UploadResult> uploadResults = new ArrayList<>(ids.size());
            for (String jsonStr : jsonStrs) {
                final UploadResult uploadResult = parseUploadResult(jsonStr);
                if (uploadResult != null) {
                    uploadResults.add(uploadResult);
                    hitIds.add(uploadResult.getId());
                }
            }
            // When every id hits, the cached results are already in the order of ids.
            if (hitIds.size() == ids.size()) {
                return uploadResults;
            } else {
                List<Long> copyIds = new ArrayList<>(ids);
                // removeAll drops every copy of a hit id, so no id found in the cache is loaded
                // again.
                copyIds.removeAll(hitIds);
                // Example: ids [1, 2, 3] with 2 not cached gives hits [1, 3]; only [2] is loaded
                // and the sort restores [1, 2, 3]. A null loaded for an unknown id is put last by
                // nullsLast.
                List<UploadResult> uploadResultFromDb = loadUploadResultByIds(copyIds);
                uploadResults.addAll(uploadResultFromDb);
                // In the order of ids, as when nothing is cached
                uploadResults.sort(Comparator.nullsLast(Comparator.comparingInt(r -> ids.indexOf(r.getId()))));
                return uploadResults;
            }
        }

        // No cache answer at all: everything is loaded and cached.
        return loadUploadResultByIds(ids);
    }

    private List<UploadResult> loadUploadResultByIds(List<Long> ids) {
        // An empty request returns an empty list without touching the wrapped store.
        if (CollectionUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<UploadResult> uploadResults;
        // One id uses the wrapped store's single lookup, several use its batch lookup.
        if (ids.size() == 1) {
            UploadResult uploadResult = resourceStore.getUploadResultById(ids.get(0));
            uploadResults = Collections.singletonList(uploadResult);
        } else {
            uploadResults = resourceStore.getUploadResultByIds(ids);
        }
        for (UploadResult uploadResult : uploadResults) {
            // Each result is cached for one hour under its own id, not the requested one. A null
            // result (an unknown id) stays in the answer and is not cached.
            if (uploadResult != null) {
                final String jsonString = JSON.toJSONString(uploadResult);
                redisTemplate.opsForValue().set(KEY_PREFIX + uploadResult.getId(), jsonString, 1, TimeUnit.HOURS);
            }
        }
        return uploadResults;
    }

    private UploadResult parseUploadResult(String jsonStr) {
        // Any parse failure is logged and becomes null, which callers treat as a cache miss.
        try {
            return JSON.parseObject(jsonStr, UploadResult.class);
        } catch (Exception e) {
            log.error("资源JSON反序列化失败", e);
            return null;
        }
    }
}
