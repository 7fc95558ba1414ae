/*
 * Serializable value object for one area: its id, name, code, full path name and the ids from the
 * root down to it. It also has a factory for an all-null instance and a toString that quotes the
 * string fields.
 */
package com.garmetor.utils.area.operator;

import java.io.Serializable;
import java.util.List;

/**
 * 区域信息
 */
public class AreaResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null in an EmptyAreaResult, like every other field.
     */
    private Long id;

    /**
     * 名称
     */
    private String name;

    /**
     * 编码
     */
    private String code;

    /**
     * 全路径名称
     */
    private String fullPathName;

    /**
     * 从根节点到本节点的ID
     */
    private List<Long> nodeIds;

    /**
     * An area with no value set, returned when nothing is found for a mark.
     *
     * @return a new empty instance
     */
    public static AreaResult EmptyAreaResult() {
        // Returns a fresh object on each call, so filling in one empty result never changes
        // another.
        return new AreaResult();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFullPathName() {
        return fullPathName;
    }

    public void setFullPathName(String fullPathName) {
        this.fullPathName = fullPathName;
    }

    public List<Long> getNodeIds() {
        // Returns the stored list itself, not a copy, so changes made to it show in this result.
        return nodeIds;
    }

    public void setNodeIds(List<Long> nodeIds) {
        this.nodeIds = nodeIds;
    }

    @Override
    public String toString() {
        // The name, code and fullPathName fields are wrapped in single quotes, while nodeIds is
        // printed by the list's own toString.
        return "AreaResult{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", fullPathName='" + fullPathName + '\'' +
                ", nodeIds=" + nodeIds +
                '}';
    }
}
