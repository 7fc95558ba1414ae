/*
 * Holds the state of one upload from wrap(resource) onwards. That state is the resource and its
 * length, a generated stored filename with the original name and suffix, a target directory, and a
 * private copy of the global Config. It also holds the operator and store picked from that copy,
 * the result, any exception, and a string-keyed attach map. wrap sets the resource first, then the
 * config copy, then a directory from today's date in the form "/yyyy/MM/dd/". Operators keep
 * per-upload objects such as a storage client in the attach map between their steps. getPath and
 * getAccessUrl join dir, filename and the strategy's URL prefix.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.DateUtil;
import com.garmetor.utils.FileNameUtil;
import com.garmetor.utils.IdUtil;
import com.garmetor.utils.URLUtil;
import com.garmetor.utils.lambda.LambdaUtil;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.store.IResourceStore;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.core.io.Resource;

public class UploadContext {

    /**
     * Keys into the attach map. EXCEPTION is written by setException and NAME_NO by setResource.
     * The others are for callers to set with putAttach or putAttachFlag and to test with
     * containsAttach or getAttach.
     */
    public static final String EXCEPTION = "EXCEPTION";

    public static final String NAME_NO = "NAME_NO";

    public static final String RESOURCE_STORE_IGNORE = "RESOURCE_STORE_IGNORE";

    public static final String DURATION = "DURATION";

    public static final String COVER_URL = "COVER_URL";

    public static final String RES_TYPE = "RES_TYPE";

    public static final String NO_WATERMARK = "NO_WATERMARK";

    public static final String NO_RESOURCE_LIMIT = "NO_RESOURCE_LIMIT";

    public static final String GROUP_ID = "GROUP_ID";

    public static final String ORIGIN_TYPE = "ORIGIN_TYPE";

    public static final String SITE_ID = "SITE_ID";

    public static final String VISIBLE = "VISIBLE";

    public static final String RES_SUFFIX = "RES_SUFFIX";

    /**
     * A copy of the global Config made in setConfig, so replacing values on either side does not
     * reach the other. The resourceStore and the interceptor objects are still shared.
     */
    private Config config;

    private ResourceOperator resourceOperator;

    private Resource resource;

    private Long contentLength;

    /**
     * The generated stored name, an id plus the suffix. oriFilename keeps the decoded name as
     * supplied.
     */
    private String filename;

    private String oriFilename;

    private String suffix;

    private String dir;

    private UploadResult uploadResult;

    private IResourceStore resourceStore;

    /**
     * Created with the context and never replaced. getAttachMap hands out this same map, so
     * changes made through it are visible here.
     */
    private Map<String, Object> attachMap = new HashMap<>();

    private UploadContext(Resource resource) {
        this.setResource(resource);
        this.setConfig(Config.getInstance());
        this.setDir(DateUtil.format(LocalDate.now(), "/yyyy/MM/dd/"));
    }

    public void putAttach(String key, Object value) {
        attachMap.put(key, value);
    }

    /**
     * Stores an empty string as the value, so containsAttach reports the flag while getAttach
     * returns "" rather than null.
     */
    public void putAttachFlag(String flag) {
        attachMap.put(flag, "");
    }

    /**
     * Unchecked cast: a value of another type fails with ClassCastException where the caller
     * assigns it, not inside this method. A missing key gives null.
     */
    public <V> V getAttach(String key) {
        return (V) attachMap.get(key);
    }

    public boolean containsAttach(String key) {
        return attachMap.containsKey(key);
    }

    public Map<String, Object> getAttachMap() {
        return attachMap;
    }

    public static UploadContext wrap(Resource resource) {
        return new UploadContext(resource);
    }

    /**
     * setDir makes dir start and end with "/", so dir "/a/b/" and filename "<id>.png" give
     * "/a/b/<id>.png".
     */
    public String getPath() {
        return getDir() + getFilename();
    }

    /**
     * Uses the prefix of the context's own config strategy. It throws for REMOTE and RPC, which
     * have no prefix.
     */
    public String getAccessUrl() {
        return getUrlPrefix(config) + getPath();
    }

    public String getOriFilename() {
        return oriFilename;
    }

    public void setOriFilename(String oriFilename) {
        this.oriFilename = oriFilename;
    }

    /**
     * oriFilename becomes the name after URLUtil.decode, and suffix is what FileNameUtil.getSuffix
     * returns for the raw name. filename becomes a fresh IdUtil id, a dot and that suffix. Each
     * call draws a new id, so calling it twice changes the stored name and the path.
     */
    public void setFilename(String filename) {
        this.oriFilename = URLUtil.decode(filename);
        this.suffix = FileNameUtil.getSuffix(filename);
        this.filename =  IdUtil.getId() + "." + suffix;
    }

    /**
     * Adds a missing leading and trailing slash: "a/b" becomes "/a/b/", and an empty string
     * becomes "/". A null dir throws NullPointerException.
     */
    public void setDir(String dir) {
        if (!dir.startsWith("/")) {
            dir = "/" + dir;
        }
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        this.dir = dir;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
        // A previously set oriFilename wins over the resource's own name and is kept as it is,
        // not decoded again. On construction it is still null, so the resource's name is used.
        String oriFilename = this.getOriFilename();
        this.setFilename(Optional.ofNullable(oriFilename).orElse(resource.getFilename()));
        if (oriFilename != null) {
            this.oriFilename = oriFilename;
        }
        // Every new resource resets NAME_NO to 0.
        attachMap.put(NAME_NO, 0);
        // The length is read eagerly here. An IOException is passed to LambdaUtil.doThrow because
        // this setter declares no checked exception.
        try {
            this.contentLength = resource.contentLength();
        } catch (IOException e) {
            LambdaUtil.doThrow(e);
        }

    }

    public Resource getResource() {
        return resource;
    }

    public String getFilename() {
        return filename;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDir() {
        return dir;
    }

    public ResourceOperator getResourceOperator() {
        return resourceOperator;
    }

    public void setResourceOperator(ResourceOperator resourceOperator) {
        this.resourceOperator = resourceOperator;
    }

    public void setException(Exception e) {
        putAttach(EXCEPTION, e);
    }

    public Exception getException() {
        return getAttach(EXCEPTION);
    }

    public boolean hasException() {
        return getException() != null;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The operator and store come from the copy, so they follow the strategy that was current when
     * the context was configured.
     */
    public void setConfig(Config config) {
        this.config = cloneConfig(config);
        setResourceOperator(this.config.getStrategy().getUploader());
        setResourceStore(this.config.getResourceStore());
    }

    public UploadResult getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(UploadResult uploadResult) {
        this.uploadResult = uploadResult;
    }

    public IResourceStore getResourceStore() {
        return resourceStore;
    }

    public void setResourceStore(IResourceStore resourceStore) {
        this.resourceStore = resourceStore;
    }

    public Long getContentLength() {
        return contentLength;
    }

    private static String getUrlPrefix(Config config) {
        // Each case reads only the section of the active strategy, and that is the one section
        // cloneConfig copies.
        switch (config.getStrategy()) {
            case LOCAL:
                return config.getLocal().getUrlPrefix();
            case FTP:
                return config.getFtp().getUrlPrefix();
            case ALI_OSS:
                return config.getAliOss().getUrlPrefix();
            case TENCENT_COS:
                return config.getTencentCos().getUrlPrefix();
            case QINIU_OSS:
                return config.getQiniuOss().getUrlPrefix();
            case REMOTE:
            case RPC:
                throw new RuntimeException("远端资源无法获取URL前缀");
            default:
                throw new RuntimeException("无法获取URL前缀："+config.getStrategy());
        }
    }

    private static Config cloneConfig(Config config){
        // Copies the strategy, the URL splice strategy and the store reference. The interceptor
        // list goes into a new list, so adding or removing interceptors on the copy leaves the
        // global list untouched. Only the section for the active strategy is cloned; all others
        // stay unset, and the default case copies none.
        Config newConfig = new Config();
        newConfig.setStrategy(config.getStrategy());
        newConfig.setUrlSpliceStrategy(config.getUrlSpliceStrategy());
        newConfig.setResourceStore(config.getResourceStore());
        newConfig.setInterceptors(new ArrayList<>(config.getInterceptors()));
        switch (newConfig.getStrategy()) {
            case LOCAL:
                newConfig.setLocal(cloneLocalConfig(config.getLocal()));
                break;
            case FTP:
                newConfig.setFtp(cloneFtpConfig(config.getFtp()));
                break;
            case ALI_OSS:
                newConfig.setAliOss(cloneAliOSSConfig(config.getAliOss()));
                break;
            case TENCENT_COS:
                newConfig.setTencentCos(cloneTencentCOSConfig(config.getTencentCos()));
                break;
            case QINIU_OSS:
                newConfig.setQiniuOss(cloneQiniuOssConfig(config.getQiniuOss()));
                break;
            case REMOTE:
                newConfig.setRemote(cloneRemoteConfig(config.getRemote()));
                break;
            case RPC:
                newConfig.setRpc(cloneRPCConfig(config.getRpc()));
                break;
            default:
                break;
        }
        return newConfig;
    }

    /**
     * Like the other clone helpers, copies each field one by one into a new object and reads the
     * source without a null check. The active strategy's section must therefore be present in the
     * source Config.
     */
    private static Config.AliOSSConfig cloneAliOSSConfig(Config.AliOSSConfig aliOSSConfig){
        Config.AliOSSConfig newAliOSSConfig = new Config.AliOSSConfig();
        newAliOSSConfig.setUrlPrefix(aliOSSConfig.getUrlPrefix());
        newAliOSSConfig.setAccessKeyId(aliOSSConfig.getAccessKeyId());
        newAliOSSConfig.setAccessKeySecret(aliOSSConfig.getAccessKeySecret());
        newAliOSSConfig.setEndpoint(aliOSSConfig.getEndpoint());
        newAliOSSConfig.setBucketName(aliOSSConfig.getBucketName());
        return newAliOSSConfig;
    }

    private static Config.TencentCOSConfig cloneTencentCOSConfig(Config.TencentCOSConfig tencentCOSConfig){
        Config.TencentCOSConfig newTencentCOSConfig = new Config.TencentCOSConfig();
        newTencentCOSConfig.setUrlPrefix(tencentCOSConfig.getUrlPrefix());
        newTencentCOSConfig.setSecretId(tencentCOSConfig.getSecretId());
        newTencentCOSConfig.setSecretKey(tencentCOSConfig.getSecretKey());
        newTencentCOSConfig.setRegion(tencentCOSConfig.getRegion());
        newTencentCOSConfig.setBucketName(tencentCOSConfig.getBucketName());
        return newTencentCOSConfig;
    }

    private static Config.QiniuOssConfig cloneQiniuOssConfig(Config.QiniuOssConfig qiniuOssConfig) {
        Config.QiniuOssConfig newQiniuOssConfig = new Config.QiniuOssConfig();
        newQiniuOssConfig.setAccessKey(qiniuOssConfig.getAccessKey());
        newQiniuOssConfig.setSecretKey(qiniuOssConfig.getSecretKey());
        newQiniuOssConfig.setBucketName(qiniuOssConfig.getBucketName());
        newQiniuOssConfig.setUrlPrefix(qiniuOssConfig.getUrlPrefix());
        return newQiniuOssConfig;
    }

    private static Config.FtpConfig cloneFtpConfig(Config.FtpConfig ftpConfig) {
        Config.FtpConfig newFtpConfig = new Config.FtpConfig();
        newFtpConfig.setUrlPrefix(ftpConfig.getUrlPrefix());
        newFtpConfig.setHost(ftpConfig.getHost());
        newFtpConfig.setPort(ftpConfig.getPort());
        newFtpConfig.setUsername(ftpConfig.getUsername());
        newFtpConfig.setPassword(ftpConfig.getPassword());
        newFtpConfig.setDirPrefix(ftpConfig.getDirPrefix());
        return newFtpConfig;
    }

    private static Config.RemoteConfig cloneRemoteConfig(Config.RemoteConfig remoteConfig){
        Config.RemoteConfig newRemoteConfig = new Config.RemoteConfig();
        newRemoteConfig.setHost(remoteConfig.getHost());
        newRemoteConfig.setPort(remoteConfig.getPort());
        return newRemoteConfig;
    }

    private static Config.RPCConfig cloneRPCConfig(Config.RPCConfig rpcConfig) {
        Config.RPCConfig newRpcConfig = new Config.RPCConfig();
        newRpcConfig.setServiceId(rpcConfig.getServiceId());
        return newRpcConfig;
    }

    private static Config.LocalConfig cloneLocalConfig(Config.LocalConfig localConfig) {
        Config.LocalConfig newLocalConfig = new Config.LocalConfig();
        newLocalConfig.setUrlPrefix(localConfig.getUrlPrefix());
        newLocalConfig.setStoreLocation(localConfig.getStoreLocation());
        return newLocalConfig;
    }

}
