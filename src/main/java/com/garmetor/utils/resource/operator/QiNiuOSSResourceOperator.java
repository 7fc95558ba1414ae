/*
 * Uploads, deletes, downloads, copies and checks objects in a Qiniu bucket. openClient builds an
 * upload manager, a bucket manager and an upload token from the context's config and attaches all
 * three, and doUpload and exist read them back. doDelete, doDownload and doCopy use the global
 * config. Download and copy build a signed private URL from urlPrefix and the encoded key.
 * Download fetches that URL into a local dir, and copy streams it back through upload into the
 * target dir. Object keys are paths without their first character.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.DownloadUtil;
import com.garmetor.utils.URLUtil;
import com.garmetor.utils.resource.Config;
import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.FileInfo;
import com.qiniu.util.Auth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.UrlResource;

/**
 * 七牛OSS资源操作
 *
 */
public class QiNiuOSSResourceOperator extends AbstractResourceOperator {
    private final static Logger log = LoggerFactory.getLogger(QiNiuOSSResourceOperator.class);

    @Override
    protected void openClient(UploadContext context) throws IOException {
        Config.QiniuOssConfig qiniuOssConfig = getQiniuOssConfig(context);
        //构造配置类
        Configuration cfg = new Configuration();
        UploadManager uploadManager = new UploadManager(cfg);
        //...生成上传凭证，然后准备上传
        Auth auth = Auth.create(qiniuOssConfig.getAccessKey(), qiniuOssConfig.getSecretKey());
        BucketManager bucketManager = new BucketManager(auth, cfg);
        // The token is made once per context, so every upload on that context uses the same token.
        String upToken = auth.uploadToken(qiniuOssConfig.getBucketName());

        context.putAttach("uploadManager", uploadManager);
        context.putAttach("bucketManager", bucketManager);
        context.putAttach("upToken", upToken);
    }


    @Override
    protected UploadResult doUpload(UploadContext context) throws IOException {
        try (InputStream in = context.getResource().getInputStream()) {
            UploadManager uploadManager = context.getAttach("uploadManager");
            String upToken = context.getAttach("upToken");
            // The key is dir minus its leading character plus filename, e.g. "/img/" and "a.png"
            // give "img/a.png".
            uploadManager.put(in, context.getDir().substring(1) + context.getFilename(), upToken, null, null);
        } catch (Exception e) {
            // For a QiniuException with a response the body replaces the message in the log; if
            // there is none or the body cannot be read, the exception message stays. Every
            // failure is rethrown as IOException.
            String msg = e.getMessage();
            if (e instanceof QiniuException && ((QiniuException) e).response != null) {
                QiniuException qe = (QiniuException) e;
                try {
                    msg = qe.response.bodyString();
                } catch (QiniuException qEX) {
                }
            }
            log.info("七牛云上传文件失败：{}", msg);
            throw new IOException(e);
        }
        return UploadResult.of(context);
    }


    @Override
    public boolean doDelete(String path) throws IOException {
        Config.QiniuOssConfig qiniuOssConfig = getQiniuOssConfig();
        //构造配置类
        Configuration cfg = new Configuration();
        // With no context, credentials and bucket come from the global config, and a new bucket
        // manager is built for each delete.
        Auth auth = Auth.create(qiniuOssConfig.getAccessKey(), qiniuOssConfig.getSecretKey());
        BucketManager bucketManager = new BucketManager(auth, cfg);
        try {
            bucketManager.delete(qiniuOssConfig.getBucketName(), path.substring(1));
            return true;
        } catch (QiniuException ex) {
            // The Qiniu response is logged when present, otherwise the message. The failure is
            // reported as false, not thrown.
            log.info("七牛云删除文件失败：" + (ex.response == null ? ex.getMessage() : ex.response.toString()));
            return false;
        }
    }

    @Override
    public File doDownload(String path, String dir) throws IOException {
        Config.QiniuOssConfig qiniuOssConfig = getQiniuOssConfig();
        Auth auth = Auth.create(qiniuOssConfig.getAccessKey(), qiniuOssConfig.getSecretKey());
        // As in doCopy, the key goes into the URL encoded. The signed link stays valid for 3600
        // seconds.
        String encodedFileName = URLUtil.encode(path.substring(1));
        // With prefix P and path "/img/a b.png", the URL is P, a slash, then the encoded form of
        // "img/a b.png".
        String publicUrl = String.format("%s/%s", qiniuOssConfig.getUrlPrefix(), encodedFileName);
        //1小时，可以自定义链接过期时间
        long expireInSeconds = 3600;
        String finalUrl = auth.privateDownloadUrl(publicUrl, expireInSeconds);
        return DownloadUtil.download(finalUrl, dir);
    }

    @Override
    public UploadResult doCopy(String path, String dir) throws IOException {
        Config.QiniuOssConfig qiniuOssConfig = getQiniuOssConfig();
        Auth auth = Auth.create(qiniuOssConfig.getAccessKey(), qiniuOssConfig.getSecretKey());
        String encodedFileName = URLUtil.encode(path.substring(1));
        String publicUrl = String.format("%s/%s", qiniuOssConfig.getUrlPrefix(), encodedFileName);
        // 2小时，可以自定义链接过期时间
        long expireInSeconds = 60 * 2 * 60;
        String finalUrl = auth.privateDownloadUrl(publicUrl, expireInSeconds);

        UrlResource urlResource = new UrlResource(finalUrl);
        // The signed URL becomes the resource for this operator's upload, and the callback sets
        // the target dir on the new context.
        return upload(urlResource, context -> context.setDir(dir));
    }

    @Override
    public boolean exist(UploadContext context) {
        // The bucket name comes from the global config, while the bucket manager comes from the
        // context.
        Config.QiniuOssConfig qiniuOssConfig = getQiniuOssConfig();
        BucketManager bucketManager = context.getAttach("bucketManager");
        try {
            FileInfo fileInfo = bucketManager.stat(qiniuOssConfig.getBucketName(),
                    context.getDir().substring(1) + context.getFilename());
            return fileInfo != null;
        } catch (QiniuException e) {
            return false;
        }
    }


    private Config.QiniuOssConfig getQiniuOssConfig() {
        return Config.getInstance().getQiniuOss();
    }

    private Config.QiniuOssConfig getQiniuOssConfig(UploadContext context) {
        return context.getConfig().getQiniuOss();
    }
}
