/*
 * Process-wide holder, created eagerly, for the area store, the area operator and the RPC settings
 * that AreaUtil reads on each lookup. The setters must be called before the first lookup. If
 * neither a store nor a remote operator is set, AreaUtil throws IllegalStateException.
 */
package com.garmetor.utils.area;

import com.garmetor.utils.area.operator.AreaOperator;
import com.garmetor.utils.area.store.IAreaStore;

/**
 * 区域配置，one per JVM.
 */
public class AreaConfig {

    private static final AreaConfig INSTANCE = new AreaConfig();

    /**
     * 区域存储
     */
    private IAreaStore areaStore;

    /**
     * 区域操作器，a remote one (RPC) queries another service
     */
    private AreaOperator areaOperator;

    /**
     * RPC查询配置
     */
    private RPCConfig rpc = new RPCConfig();

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private AreaConfig() {
    }

    public static AreaConfig getInstance() {
        return INSTANCE;
    }

    public IAreaStore getAreaStore() {
        return areaStore;
    }

    public void setAreaStore(IAreaStore areaStore) {
        this.areaStore = areaStore;
    }

    public AreaOperator getAreaOperator() {
        return areaOperator;
    }

    public void setAreaOperator(AreaOperator areaOperator) {
        this.areaOperator = areaOperator;
    }

    public RPCConfig getRpc() {
        return rpc;
    }

    /**
     * Replaces the default RPCConfig; passing null makes getRpc return null.
     */
    public void setRpc(RPCConfig rpc) {
        this.rpc = rpc;
    }

    public static class RPCConfig {

        /**
         * 提供区域查询的服务ID
         */
        private String serviceId;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }
    }
}
