/*
 * Supplies the remote area lookup with an endpoint URL built from the configured RPC service id,
 * plus a RestTemplate obtained from SpringUtil.
 */
package com.garmetor.utils.area.operator;

import com.garmetor.utils.area.AreaConfig;
import com.garmetor.utils.spring.SpringUtil;

import org.springframework.web.client.RestTemplate;

public class RPCAreaOperator extends AbstractRemoteAreaOperator {

    @Override
    protected String getAreaResultUrl() {
        AreaConfig.RPCConfig rpcConfig = getRPCConfig();
        return String.format("http://%s/innerArea/detail", rpcConfig.getServiceId());
    }

    @Override
    protected RestTemplate getRestTemplate() {
        return SpringUtil.getLoadBalancedRestTemplate();
    }

    private AreaConfig.RPCConfig getRPCConfig() {
        return AreaConfig.getInstance().getRpc();
    }
}
