package com.garmetor.utils.area.operator;

/**
 * 区域操作器
 *
 */
public interface AreaOperator {

}
