/*
 * Stores, checks, deletes and downloads objects in a Tencent COS bucket, taking secret id, key,
 * region and bucket from the global Config on every call. An object key is the stored path without
 * its leading slash. A context dir of "/a/b/" and filename "x.png" give the key "a/b/x.png", and
 * doDelete or doDownload given "/a/b/x.png" address the same object.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.FileUtil;
import com.garmetor.utils.resource.Config;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.region.Region;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * openClient stores the COS client under the "tencentcos" attach key. doUpload and exist read it
 * from there, so they need openClient to have run first; closeClient shuts it down. Delete and
 * download build their own client on each call and shut it down when done.
 */
public class TencentCOSResourceOperator extends AbstractResourceOperator {

    private static final Logger log = LoggerFactory.getLogger(TencentCOSResourceOperator.class);

    @Override
    protected void openClient(UploadContext context) throws IOException {
        Config.TencentCOSConfig tencentCOSConfig = getTencentCOSConfig();
        COSCredentials cred = new BasicCOSCredentials(tencentCOSConfig.getSecretId(), tencentCOSConfig.getSecretKey());
        Region region = new Region(tencentCOSConfig.getRegion());
        ClientConfig clientConfig = new ClientConfig(region);
        COSClient cosClient = new COSClient(cred, clientConfig);
        context.putAttach("tencentcos", cosClient);
    }

    @Override
    protected void closeClient(UploadContext context) {
        // The null check lets this run even when openClient failed before storing the client.
        COSClient cosClient = context.getAttach("tencentcos");
        if (cosClient != null) {
            cosClient.shutdown();
        }
    }

    @Override
    protected UploadResult doUpload(UploadContext context) throws IOException {
        //获取COS客户端
        COSClient cosClient = context.getAttach("tencentcos");
        Config.TencentCOSConfig tencentCOSConfig = getTencentCOSConfig();
        // The key is built exactly as in exist, so an existence check and an upload name the same
        // object. The metadata argument is passed as null.
        PutObjectRequest putObjectRequest = new PutObjectRequest(
                tencentCOSConfig.getBucketName(),context.getDir().substring(1) + context.getFilename()
                ,context.getResource().getInputStream(),null);
        cosClient.putObject(putObjectRequest);
        // The result is built from the context alone; nothing returned by putObject is used.
        return UploadResult.of(context);
    }

    @Override
    public boolean doDelete(String path) throws IOException {
        Config.TencentCOSConfig tencentCOSConfig = getTencentCOSConfig();
        try {
            COSCredentials cred = new BasicCOSCredentials(tencentCOSConfig.getSecretId(), tencentCOSConfig.getSecretKey());
            Region region = new Region(tencentCOSConfig.getRegion());
            ClientConfig clientConfig = new ClientConfig(region);
            COSClient cosClient = new COSClient(cred, clientConfig);
            // Failures of the delete call itself are logged and reported as false. The outer catch
            // only sees failures while building the client and turns them into IOException. The
            // client is shut down in both cases.
            try {
                cosClient.deleteObject(tencentCOSConfig.getBucketName(),path.substring(1));
                return true;
            } catch (Exception e) {
                log.info("腾讯云COS删除文件失败: [{}]", path, e);
                return false;
            } finally {
                cosClient.shutdown();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public File doDownload(String path, String dir) throws IOException {
        Config.TencentCOSConfig tencentCOSConfig = getTencentCOSConfig();
        try {
            COSCredentials cred = new BasicCOSCredentials(tencentCOSConfig.getSecretId(), tencentCOSConfig.getSecretKey());
            Region region = new Region(tencentCOSConfig.getRegion());
            ClientConfig clientConfig = new ClientConfig(region);
            COSClient cosClient = new COSClient(cred, clientConfig);
            try {
                // dir is joined to path with no separator, so path's leading slash supplies it:
                // dir "/tmp/dl" and path "/a/b/x.png" give "/tmp/dl/a/b/x.png".
                File targetFile = FileUtil.touch(dir+path);
                cosClient.getObject(new GetObjectRequest(tencentCOSConfig.getBucketName(),path.substring(1)),targetFile);
                return targetFile;
            } finally {
                cosClient.shutdown();
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown wrapped in IOException, whether it comes from
            // building the client, creating the file or the download.
            log.info("腾讯云COS下载文件失败", e);
            throw new IOException(e);
        }
    }

    @Override
    public boolean exist(UploadContext context){
        Config.TencentCOSConfig tencentCOSConfig = getTencentCOSConfig();
        COSClient cosClient = context.getAttach("tencentcos");
        return cosClient.doesObjectExist(tencentCOSConfig.getBucketName(), context.getDir().substring(1) + context.getFilename());
    }

    /**
     * Reads the singleton's COS section, not a context's cloned config.
     */
    private Config.TencentCOSConfig getTencentCOSConfig(){
        return Config.getInstance().getTencentCos();
    }
}
