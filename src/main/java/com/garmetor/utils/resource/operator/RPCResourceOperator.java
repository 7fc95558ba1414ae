package com.garmetor.utils.resource.operator;

import com.garmetor.utils.resource.Config;
import com.garmetor.utils.spring.SpringUtil;

import org.springframework.web.client.RestTemplate;

/**
 * RPC资源操作。
 *
 */
public class RPCResourceOperator extends AbstractRemoteResourceOperator {
    @Override
    protected String getUploadUrl() {
        Config.RPCConfig rpcConfig = getRPCConfig();
        return String.format("http://%s/innerRes/upload",
                rpcConfig.getServiceId());
    }

    @Override
    protected String getCopyUrl() {
        Config.RPCConfig rpcConfig = getRPCConfig();
        return String.format("http://%s/innerRes/cp",
                rpcConfig.getServiceId());
    }

    @Override
    protected String getDeleteUrl() {
        Config.RPCConfig rpcConfig = getRPCConfig();
        return String.format("http://%s/innerRes/del",
                rpcConfig.getServiceId());
    }

    @Override
    protected String getMoveUrl() {
        Config.RPCConfig rpcConfig = getRPCConfig();
        return String.format("http://%s/innerRes/mv",
                rpcConfig.getServiceId());
    }

    @Override
    protected String getUploadResultUrl() {
        Config.RPCConfig rpcConfig = getRPCConfig();
        return String.format("http://%s/innerRes/ur",
                rpcConfig.getServiceId());
    }

    @Override
    protected RestTemplate getRestTemplate() {
        // Returns the template that SpringUtil names as load-balanced, rather than a plain new
        // one.
        return SpringUtil.getLoadBalancedRestTemplate();
    }


    private Config.RPCConfig getRPCConfig() {
        return Config.getInstance().getRpc();
    }
}
