package com.garmetor.utils.area.store;

import com.garmetor.utils.area.operator.AreaResult;

import java.io.Serializable;
import java.util.List;

/**
 * 区域存储
 */
public interface IAreaStore {

    /**
     * 通过ID获取区域
     *
     * @param id 区域ID
     * @return 区域
     */
    AreaResult getAreaResultById(Long id);

    /**
     * 通过ID集合获取区域集合
     *
     * @param ids 区域ID集合
     * @return 区域集合
     */
    List<AreaResult> getAreaResultByIds(List<Long> ids);

    /**
     * 默认根据ID集合获取区域的方法
     *
     * @param marks 区域ID集合
     * @return 区域集合
     * @throws IllegalArgumentException 标识不是Long类型时
     */
    default List<AreaResult> getUploadResults(List<? extends Serializable> marks) {
        // Only the first element's type is checked. An empty list throws IndexOutOfBoundsException
        // before the IllegalArgumentException can be reached.
        if (marks.get(0) instanceof Long) {
            return this.getAreaResultByIds((List<Long>) marks);
        }
        throw new IllegalArgumentException("无法根据[" + marks + "]查找资源");
    }

}
