/*
 * After a successful upload, saves its result through the context's resource store. It does
 * nothing when the upload raised an exception, when no store is set, or when the
 * RESOURCE_STORE_IGNORE attachment is present.
 */
package com.garmetor.utils.resource.interceptor;

import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.store.IResourceStore;

/**
 * 资源存储拦截器
 *
 */
public class ResourceStoreInterceptor implements ResourceInterceptor {

    @Override
    public void postHandler(UploadContext context) {
        if (context.hasException()) {
            return ;
        }
        IResourceStore resourceStore = context.getResourceStore();
        if (resourceStore == null) {
            return ;
        }
        if (context.containsAttach(UploadContext.RESOURCE_STORE_IGNORE)) {
            return;
        }
        UploadResult uploadResult = context.getUploadResult();
        resourceStore.save(uploadResult);
    }
}
