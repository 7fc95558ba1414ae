/*
 * Declares what a storage backend offers: upload a Spring Resource, and delete, download into a
 * directory, copy or move a stored object addressed by a serializable key.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.lambda.LambdaUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.function.Consumer;

import org.springframework.core.io.Resource;

public interface ResourceOperator {

    /**
     * Passes a consumer that only calls LambdaUtil.nop, so the context is left as built.
     */
    default UploadResult upload(Resource resource) throws IOException {
        return upload(resource, context -> LambdaUtil.nop(context));
    }

    UploadResult upload(Resource resource, Consumer<UploadContext> contextConsumer) throws IOException;

    boolean delete(Serializable key);

    File download(Serializable key, String dir) throws IOException;

    UploadResult copy(Serializable key, String dir) throws IOException;

    UploadResult move(Serializable key, String dir) throws IOException;

}
