/*
 * Holds one settings object per JVM that the rest of the resource code reads through getInstance,
 * and that a host fills through setters. The active strategy decides which operator
 * getResourceOperator() returns. getResourceOperator(char) instead finds the operator by the flag
 * stored with a resource, so reads can use a strategy other than the current one. Each strategy's
 * own settings sit in a nested class that starts as an empty object, so binding can set its fields
 * without creating it first.
 */
package com.garmetor.utils.resource;

import com.garmetor.utils.resource.interceptor.ResourceInterceptor;
import com.garmetor.utils.resource.operator.ResourceOperator;
import com.garmetor.utils.resource.store.IResourceStore;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源配置，每个 JVM 一份；各策略的配置使用普通的 setter，便于宿主从配置文件绑定
 **/
@Getter
@Setter
public class Config {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one mutable object.
	 */
	private static final Config INSTANCE = new Config();

	/**
	 * With no configuration, the LOCAL strategy and its operator are used.
	 */
	private UploadStrategy strategy = UploadStrategy.LOCAL;

	private UrlSpliceStrategy urlSpliceStrategy = UrlSpliceStrategy.FOLLOW_UPLOAD_STRATEGY;

	private IResourceStore resourceStore;

	private List<ResourceInterceptor> interceptors = new ArrayList<>();

	private LocalConfig local = new LocalConfig();

	private FtpConfig ftp = new FtpConfig();

	private AliOSSConfig aliOss = new AliOSSConfig();

	private TencentCOSConfig tencentCos = new TencentCOSConfig();

	private QiniuOssConfig qiniuOss = new QiniuOssConfig();

	private RemoteConfig remote = new RemoteConfig();

	private RPCConfig rpc = new RPCConfig();

	public static Config getInstance() {
		return INSTANCE;
	}

	public void setInterceptors(List<ResourceInterceptor> interceptors) {
		// A null argument is replaced by an empty list, so code that iterates the interceptors
		// never has to check for null.
		this.interceptors = interceptors == null ? new ArrayList<>() : interceptors;
	}

	/**
	 * 当前策略的资源操作类
	 */
	public ResourceOperator getResourceOperator() {
		return strategy.getUploader();
	}

	/**
	 * 标记对应策略的资源操作类
	 */
	public ResourceOperator getResourceOperator(char flag) {
		// This is a linear scan over the enum constants. For example, flag '3' matches ALI_OSS and
		// returns its operator. A flag that matches no constant falls through to the exception.
		for (UploadStrategy uploadStrategy : UploadStrategy.values()) {
			if (uploadStrategy.getFlag() == flag) {
				return uploadStrategy.getUploader();
			}
		}
		throw new IllegalArgumentException("未知的存储方式：" + flag);
	}

	@Getter
	@Setter
	public static class LocalConfig {
		private String urlPrefix;
		private String storeLocation;
	}

	@Getter
	@Setter
	public static class FtpConfig {
		private String urlPrefix;
		private String host;
		private int port = 21;
		private String username;
		private String password;
		private String dirPrefix = "";
	}

	@Getter
	@Setter
	public static class AliOSSConfig {
		private String urlPrefix;
		private String accessKeyId;
		private String accessKeySecret;
		private String endpoint;
		private String bucketName;
	}

	@Getter
	@Setter
	public static class TencentCOSConfig {
		private String urlPrefix;
		private String secretId;
		private String secretKey;
		private String region;
		private String bucketName;
	}

	@Getter
	@Setter
	public static class QiniuOssConfig {
		private String urlPrefix;
		private String accessKey;
		private String secretKey;
		private String bucketName;
	}

	@Getter
	@Setter
	public static class RemoteConfig {
		private String host;
		private int port;
	}

	@Getter
	@Setter
	public static class RPCConfig {
		private String serviceId;
	}
}
