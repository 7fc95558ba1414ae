package com.garmetor.example;

import com.garmetor.utils.area.operator.AreaResult;
import com.garmetor.utils.area.store.IAreaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The host's area store: a real host keeps areas in its database, this one a few in memory.
 */
public class MemoryAreaStore implements IAreaStore {

    private final Map<Long, AreaResult> byId = new ConcurrentHashMap<>();

    public MemoryAreaStore() {
        add(440000L, "广东省", null);
        add(440300L, "深圳市", 440000L);
        add(440305L, "南山区", 440300L);
    }

    private void add(Long id, String name, Long parentId) {
        AreaResult parent = parentId == null ? null : byId.get(parentId);
        AreaResult area = new AreaResult();
        area.setId(id);
        area.setName(name);
        area.setCode(String.valueOf(id));
        area.setFullPathName(parent == null ? name : parent.getFullPathName() + "/" + name);
        area.setNodeIds(parent == null ? new ArrayList<>() : new ArrayList<>(parent.getNodeIds()));
        area.getNodeIds().add(id);
        byId.put(id, area);
    }

    @Override
    public AreaResult getAreaResultById(Long id) {
        return byId.get(id);
    }

    /** As a database query by ids: the areas found, unknown ids left out. */
    @Override
    public List<AreaResult> getAreaResultByIds(List<Long> ids) {
        return ids.stream().map(byId::get).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
