package com.garmetor.utils.syscontext;

/**
 * 根据具体项目的配置加载：系统设置
 */
@FunctionalInterface
public interface SysConfLoader {

    /**
     * 加载系统设置
     * @return  一定不能返回 null
     */
    BaseSysConf loadConf();

}
