package com.garmetor.utils.resource.interceptor;

import com.garmetor.utils.resource.operator.UploadContext;

/**
 * 资源处理拦截器
 *
 */
public interface ResourceInterceptor {

    /**
     * 上传之前处理
     *
     */
    default void preHandler(UploadContext context) throws Exception {

    }

    /**
     * 上传之后处理
     *
     */
    default void postHandler(UploadContext context) throws Exception {

    }

}
