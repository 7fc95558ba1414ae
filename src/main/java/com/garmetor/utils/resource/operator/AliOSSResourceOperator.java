/*
 * Stores, removes, fetches and checks objects in an Aliyun OSS bucket. openClient attaches a
 * client to the upload context under "alioss". doUpload and exist read it from there, and
 * closeClient shuts it down. doDelete and doDownload each build their own client and shut it down
 * in a finally block. Every object key is the resource path without its first character, so
 * "/img/a.png" becomes "img/a.png".
 */
package com.garmetor.utils.resource.operator;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.GetObjectRequest;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.resource.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里OSS资源操作
 *
 * <p>Upload and exist take settings from the upload context, while delete and download, which
 * have no context, use the global Config.
 */
public class AliOSSResourceOperator extends AbstractResourceOperator {
    private final static Logger log = LoggerFactory.getLogger(AliOSSResourceOperator.class);

    /**
     * Builds a client from the context's endpoint and access keys and attaches it; doUpload
     * expects it under this key, and it stays open until closeClient runs.
     */
    @Override
    protected void openClient(UploadContext context) throws IOException {
        Config.AliOSSConfig aliOSSConfig = getAliOSSConfig(context);
        OSS ossClient = new OSSClientBuilder().build(aliOSSConfig.getEndpoint(), aliOSSConfig.getAccessKeyId(), aliOSSConfig.getAccessKeySecret());
        context.putAttach("alioss", ossClient);
    }

    @Override
    protected void closeClient(UploadContext context) {
        // Reads the client that openClient attached under the same key.
        OSS ossClient = context.getAttach("alioss");
        ossClient.shutdown();
    }

    @Override
    protected UploadResult doUpload(UploadContext context) throws IOException {
        // The bucket comes from the context's config, not the global one.
        Config.AliOSSConfig aliOSSConfig = getAliOSSConfig(context);
        OSS ossClient = context.getAttach("alioss");
        // try-with-resources closes the resource stream after putObject, even when the upload
        // throws.
        try (InputStream in = context.getResource().getInputStream()) {
            // 上传Object.
            ossClient.putObject(aliOSSConfig.getBucketName(),
                    context.getDir().substring(1) + context.getFilename(), in);
        }
        return UploadResult.of(context);
    }

    @Override
    public boolean doDelete(String path) {
        // There is no context here, so the global config supplies the endpoint, keys and bucket.
        Config.AliOSSConfig aliOSSConfig = getAliOSSConfig();
        OSS ossClient = null;
        try {
            // 创建OSSClient实例。
            ossClient = new OSSClientBuilder().build(aliOSSConfig.getEndpoint(),
                    aliOSSConfig.getAccessKeyId(), aliOSSConfig.getAccessKeySecret());

            // 删除Object.
            try {
                // Path "/img/a.png" deletes key "img/a.png".
                ossClient.deleteObject(aliOSSConfig.getBucketName(),
                        path.substring(1));
            } catch (Exception e) {
                // Any failure is logged and turned into false instead of an exception; the finally
                // block still shuts the client down.
                log.info("阿里云OSS删除文件失败: [{}]", path, e);
                return false;
            }
        } finally {
            // 关闭OSSClient。
            if (ossClient != null)
                ossClient.shutdown();
        }
        return true;
    }

    @Override
    public File doDownload(String path, String dir) throws IOException {
        Config.AliOSSConfig aliOSSConfig = getAliOSSConfig();
        // 创建OSSClient实例。
        OSS ossClient = null;
        // Any failure here, from building the client, creating the local file or fetching the
        // object, is logged and rethrown as an IOException, and the client is still shut down.
        try {
            ossClient = new OSSClientBuilder().build(aliOSSConfig.getEndpoint(),
                    aliOSSConfig.getAccessKeyId(), aliOSSConfig.getAccessKeySecret());

            // 下载OSS文件到本地文件。如果指定的本地文件存在会覆盖，不存在则新建。
            File file = FileUtil.touch(dir + path);
            // The local file is dir followed by the full path, e.g. dir "/tmp" and path
            // "/img/a.png" give "/tmp/img/a.png", while the key drops the leading character.
            ossClient.getObject(new GetObjectRequest(aliOSSConfig.getBucketName(),
                    path.substring(1)), file);
            return file;
        } catch (Exception e) {
            log.info("阿里云OSS下载文件失败", e);
            throw new IOException(e);
        } finally {
            // 关闭OSSClient。
            if (ossClient != null) {
                ossClient.shutdown();
            }
        }
    }

    @Override
    public boolean exist(UploadContext context) throws IOException {
        Config.AliOSSConfig aliOSSConfig = getAliOSSConfig(context);
        OSS ossClient = context.getAttach("alioss");
        // exist may run before openClient. In that case it opens a client itself, which then stays
        // attached to the context.
        if (ossClient == null) {
            openClient(context);
            ossClient = context.getAttach("alioss");
        }

        return ossClient.doesObjectExist(aliOSSConfig.getBucketName(),
                context.getDir().substring(1) + context.getFilename());
    }

    private Config.AliOSSConfig getAliOSSConfig() {
        return Config.getInstance().getAliOss();
    }

    private Config.AliOSSConfig getAliOSSConfig(UploadContext context) {
        return context.getConfig().getAliOss();
    }
}
