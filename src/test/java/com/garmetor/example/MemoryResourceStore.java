/*
 * Keeps upload results in one concurrent map keyed by id. save stamps each result with a new id
 * from IdUtil and stores it, and lookups by id read the map directly. Lookups by path, batch
 * lookups and removal scan or map over the stored values. Batch lookups return one slot per input,
 * in input order, with null where nothing matches.
 */
package com.garmetor.example;

import com.garmetor.utils.IdUtil;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.store.IResourceStore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The host's resource store: a real host keeps results in its database, this one in memory, by id
 * and by path.
 */
public class MemoryResourceStore implements IResourceStore {

    private final Map<Long, UploadResult> byId = new ConcurrentHashMap<>();

    @Override
    public void save(UploadResult uploadResult) {
        // The result's id is replaced before the put, so the map key equals getId() at the time of
        // saving.
        uploadResult.setId(IdUtil.getId());
        byId.put(uploadResult.getId(), uploadResult);
    }

    @Override
    public UploadResult getUploadResultById(Long id) {
        return byId.get(id);
    }

    @Override
    public UploadResult getUploadResultByPath(String path) {
        // This scans every entry, and the map does not iterate in insertion order. If two results
        // share a path, either may be returned; null is returned when none match.
        return byId.values().stream().filter(r -> path.equals(r.getPath())).findFirst().orElse(null);
    }

    @Override
    public List<UploadResult> getUploadResultByIds(List<Long> ids) {
        // ConcurrentHashMap.get throws NullPointerException for a null key, so a null entry in ids
        // fails the whole call.
        return ids.stream().map(byId::get).collect(Collectors.toList());
    }

    @Override
    public List<UploadResult> getUploadResultByPaths(List<String> paths) {
        return paths.stream().map(this::getUploadResultByPath).collect(Collectors.toList());
    }

    @Override
    public void remove(Serializable mark) {
        // The mark is compared with equals, so its type matters: a Long 7L can match an id, but an
        // Integer 7 never equals a Long id. Every entry matching any of the three fields is
        // removed.
        byId.values().removeIf(r -> mark.equals(r.getId()) || mark.equals(r.getPath()) || mark.equals(r.getUrl()));
    }

    @Override
    public String getAlias(String alias, Long siteId, Long groupId, Integer originType) {
        // Returns the alias unchanged; the other arguments are not used.
        return alias;
    }
}
