/*
 * Serves area lookups by delegating them to the configured area operator, which must be an
 * AbstractRemoteAreaOperator, or each call throws IllegalStateException. A single-id lookup wraps
 * the id in a one-element list and takes the first result.
 */
package com.garmetor.utils.area.store;

import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.area.AreaConfig;
import com.garmetor.utils.area.operator.AbstractRemoteAreaOperator;
import com.garmetor.utils.area.operator.AreaOperator;
import com.garmetor.utils.area.operator.AreaResult;

import java.io.Serializable;
import java.util.List;

/**
 * 单次操作远程获取，不适宜在循环中获取地址
 */
@SuppressWarnings("all")
public class RemoteAreaStore implements IAreaStore {


    @Override
    public AreaResult getAreaResultById(Long id) {
        // An unknown id gives an empty remote answer, so null.
        List<AreaResult> areaResults = this.getUploadResults(CollectionUtil.newArrayList(id));
        return areaResults.isEmpty() ? null : areaResults.get(0);
    }

    @Override
    public List<AreaResult> getAreaResultByIds(List<Long> ids) {
        return this.getUploadResults(ids);
    }

    /**
     * Overrides the interface default, which only accepts Long marks; here marks of any
     * Serializable type go unchanged to the remote operator.
     */
    @Override
    public List<AreaResult> getUploadResults(List<? extends Serializable> marks) {
        // The operator is read from AreaConfig on each call rather than kept in a field.
        AreaOperator areaOperator = AreaConfig.getInstance().getAreaOperator();
        if(!(areaOperator instanceof AbstractRemoteAreaOperator)){
            throw new IllegalStateException("只有区域查询策列配置了QUERY_STRATEGY_RPC或QUERY_STRATEGY_REMOTE才能配置RemoteAreaStore");
        }
        AbstractRemoteAreaOperator remoteAreaOperator = (AbstractRemoteAreaOperator) areaOperator;
        return remoteAreaOperator.getRemoteAreaResults(marks);
    }
}
