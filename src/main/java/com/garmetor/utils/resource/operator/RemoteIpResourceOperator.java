/*
 * Supplies the endpoint URLs for a remote resource service reached over plain HTTP by host and
 * port, plus the RestTemplate that the base operator's calls go through. Each URL getter reads
 * host and port again from the global Config singleton, not from a per-upload context copy, so a
 * config change is seen on the next call.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.resource.Config;

import org.springframework.web.client.RestTemplate;

public class RemoteIpResourceOperator extends AbstractRemoteResourceOperator {

    /**
     * One RestTemplate per operator instance. It is built when the operator is constructed and
     * returned by every getRestTemplate call.
     */
    private RestTemplate restTemplate = new RestTemplate();

    @Override
    protected String getUploadUrl() {
        Config.RemoteConfig remoteConfig = getRemoteConfig();
        return String.format("http://%s:%s/innerRes/upload", remoteConfig.getHost(), remoteConfig.getPort());
    }

    @Override
    protected String getCopyUrl() {
        Config.RemoteConfig remoteConfig = getRemoteConfig();
        return String.format("http://%s:%s/innerRes/cp", remoteConfig.getHost(), remoteConfig.getPort());
    }

    @Override
    protected String getDeleteUrl() {
        Config.RemoteConfig remoteConfig = getRemoteConfig();
        return String.format("http://%s:%s/innerRes/del", remoteConfig.getHost(), remoteConfig.getPort());
    }

    @Override
    protected String getMoveUrl() {
        Config.RemoteConfig remoteConfig = getRemoteConfig();
        return String.format("http://%s:%s/innerRes/mv", remoteConfig.getHost(), remoteConfig.getPort());
    }

    @Override
    protected String getUploadResultUrl() {
        Config.RemoteConfig remoteConfig = getRemoteConfig();
        return String.format("http://%s:%s/innerRes/ur", remoteConfig.getHost(), remoteConfig.getPort());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    private Config.RemoteConfig getRemoteConfig(){
        return Config.getInstance().getRemote();
    }
}
