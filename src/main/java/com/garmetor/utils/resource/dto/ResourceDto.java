/*
 * Pairs a resource mark with an integer store type, and deleteByResStoreType uses its first
 * decimal digit to pick the operator.
 */
package com.garmetor.utils.resource.dto;

import java.io.Serializable;

/**
 * 获取资源信息数据库存储格式
 **/
public class ResourceDto implements Serializable {

	Serializable mask;

	Integer storeType;

	public Serializable getMask() {
		return mask;
	}

	public void setMask(Serializable mask) {
		this.mask = mask;
	}

	public Integer getStoreType() {
		return storeType;
	}

	public void setStoreType(Integer storeType) {
		this.storeType = storeType;
	}
}
