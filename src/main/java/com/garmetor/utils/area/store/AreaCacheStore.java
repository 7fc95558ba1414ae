package com.garmetor.utils.area.store;

import com.alibaba.fastjson.JSON;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.StrUtil;
import com.garmetor.utils.area.operator.AreaResult;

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
 * 带redis缓存的区域存储
 */
@SuppressWarnings("all")
public class AreaCacheStore implements IAreaStore {

	private static final Logger log = LoggerFactory.getLogger(AreaCacheStore.class);

	/**
	 * Each area is cached as JSON under this prefix plus its id, e.g. "AREA:42", for one hour.
	 */
	private static final String KEY_PREFIX = "AREA:";

	private IAreaStore areaStore;

	// 缓存的redis操作类
	private StringRedisTemplate redisTemplate;

	public AreaCacheStore(IAreaStore areaStore, StringRedisTemplate redisTemplate) {
		this.areaStore = areaStore;
		this.redisTemplate = redisTemplate;
	}

	@Override
	public AreaResult getAreaResultById(Long id) {
		String jsonStr = redisTemplate.opsForValue().get(KEY_PREFIX + id);
		if (StrUtil.isNotBlank(jsonStr)) {
			AreaResult areaResult = this.parseAreaResult(jsonStr);
			if (areaResult != null) {
				// 解析缓存成功，直接返回
				return areaResult;
			}
		}
		// A miss or an unparsable entry falls back to the backing store, which also rewrites the
		// cache entry. An unknown id gives null.
		List<AreaResult> areaResults = this.loadAreaResultByIds(Collections.singletonList(id));
		return areaResults.isEmpty() ? null : areaResults.get(0);
	}

	@Override
	public List<AreaResult> getAreaResultByIds(List<Long> ids) {
		List<String> keys = ids.stream().map(id -> KEY_PREFIX + id).collect(Collectors.toList());
		List<String> jsonStrs = redisTemplate.opsForValue().multiGet(keys);
		if (CollectionUtil.isNotEmpty(jsonStrs)) {
			// 存在缓存命中
			List<Long> hitIds = new ArrayList<>(jsonStrs.size());
			List<AreaResult> areaResults = new ArrayList<>(ids.size());
			for (String jsonStr : jsonStrs) {
				AreaResult areaResult = this.parseAreaResult(jsonStr);
				if (areaResult != null) {
					areaResults.add(areaResult);
					hitIds.add(areaResult.getId());
				}
			}
			// Hits are counted by the ids parsed back from JSON. A full hit returns without
			// calling the backing store.
			if (hitIds.size() == ids.size()) {
				// 命中了全部数据
				return areaResults;
			}
			// 加载未命中缓存的
			final List<Long> copyIds = new ArrayList<>(ids);
			// removeAll drops every occurrence of a hit id, so only misses reach the backing
			// store.
			copyIds.removeAll(hitIds);
			List<AreaResult> areaResultFromDb = this.loadAreaResultByIds(copyIds);
			areaResults.addAll(areaResultFromDb);
			// In the order of ids, as when nothing is cached
			areaResults.sort(Comparator.nullsLast(Comparator.comparingInt(r -> ids.indexOf(r.getId()))));
			// 加载完成
			return areaResults;
		}
		// 无命中任何数据，全部从底层存储获取
		return this.loadAreaResultByIds(ids);
	}

	private List<AreaResult> loadAreaResultByIds(List<Long> ids) {
		if (CollectionUtil.isEmpty(ids)) {
			return Collections.emptyList();
		}
		List<AreaResult> areaResults;
		// A single id goes through the backing store's single-item lookup; an unknown one (null) is left out.
		if (ids.size() == 1) {
			AreaResult areaResult = areaStore.getAreaResultById(ids.get(0));
			areaResults = areaResult == null ? Collections.emptyList() : Collections.singletonList(areaResult);
		} else {
			// 通过地址ID集合取地址
			areaResults = areaStore.getAreaResultByIds(ids);
		}
		// 缓存结果
		for (AreaResult areaResult : areaResults) {
			// Each loaded result is written back with a one-hour expiry, replacing any unparsable
			// entry. A null result (an unknown id) stays in the answer and is not cached.
			if (areaResult == null) {
				continue;
			}
			String jsonString = JSON.toJSONString(areaResult);
			redisTemplate.opsForValue()
					.set(KEY_PREFIX + areaResult.getId(), jsonString, 1L, TimeUnit.HOURS);
		}
		return areaResults;
	}

	private AreaResult parseAreaResult(String jsonStr) {
		try {
			return JSON.parseObject(jsonStr, AreaResult.class);
		} catch (Exception e) {
			// 避免缓存数据反序列化抛出异常
			log.error("资源JSON反序列化失败", e);
			return null;
		}
	}
}
