/*
 * Looks up area details for a list of marks, preferring a remote area operator from AreaConfig and
 * otherwise falling back to the configured area store.
 */
package com.garmetor.utils.area;

import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.area.operator.AbstractRemoteAreaOperator;
import com.garmetor.utils.area.operator.AreaOperator;
import com.garmetor.utils.area.operator.AreaResult;
import com.garmetor.utils.area.store.IAreaStore;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 给业务用的区域工具类
 */
public class AreaUtil {

    private AreaUtil() {
    }

    /**
     * 获取区域信息：through the remote operator when one is configured, else the area store.
     *
     * @param marks 区域标记（ID）
     * @return 区域信息
     */
    public static List<AreaResult> getAreaResult(List<? extends Serializable> marks) {
        // Null or empty input returns an empty, unmodifiable list without reading AreaConfig, so
        // no store is needed in that case.
        if (CollectionUtil.isEmpty(marks)) {
            return Collections.emptyList();
        }
        AreaConfig config = AreaConfig.getInstance();
        //是否是远程区域
        AreaOperator areaOperator = config.getAreaOperator();
        // An operator that is not an AbstractRemoteAreaOperator is ignored here, and a remote one
        // wins even when a store is also set.
        if (areaOperator instanceof AbstractRemoteAreaOperator) {
            return ((AbstractRemoteAreaOperator) areaOperator).getAreaResults(marks);
        }
        IAreaStore areaStore = config.getAreaStore();
        if (areaStore == null) {
            throw new IllegalStateException("No area store nor remote area operator is configured in AreaConfig");
        }
        return areaStore.getUploadResults(marks);
    }
}
