/*
 * Ties each storage kind to a one-character flag and to a single operator instance, created once
 * with the enum constant. Config either takes the operator of the chosen constant or scans the
 * constants for a flag, so every flag must stay distinct for the lookup to be unambiguous.
 */
package com.garmetor.utils.resource;

import com.garmetor.utils.resource.operator.AliOSSResourceOperator;
import com.garmetor.utils.resource.operator.FtpResourceOperator;
import com.garmetor.utils.resource.operator.LocalResourceOperator;
import com.garmetor.utils.resource.operator.QiNiuOSSResourceOperator;
import com.garmetor.utils.resource.operator.RPCResourceOperator;
import com.garmetor.utils.resource.operator.RemoteIpResourceOperator;
import com.garmetor.utils.resource.operator.ResourceOperator;
import com.garmetor.utils.resource.operator.TencentCOSResourceOperator;

/**
 * 上传策略：每种策略有一个标记（即 storeType 与 rt= 参数）和它的资源操作类
 **/
public enum UploadStrategy {
	/**
	 * Config.getResourceOperator(char) matches these flags, '1' to '7'. Changing one would make
	 * flags already stored with resources resolve to another operator, or throw.
	 */
	LOCAL('1', new LocalResourceOperator()),
	FTP('2', new FtpResourceOperator()),
	ALI_OSS('3', new AliOSSResourceOperator()),
	TENCENT_COS('4', new TencentCOSResourceOperator()),
	QINIU_OSS('5', new QiNiuOSSResourceOperator()),
	REMOTE('6', new RemoteIpResourceOperator()),
	RPC('7', new RPCResourceOperator());

	private final char flag;

	/**
	 * One operator is shared by all callers for the life of the JVM.
	 */
	private final ResourceOperator uploader;

	UploadStrategy(char flag, ResourceOperator uploader) {
		this.flag = flag;
		this.uploader = uploader;
	}

	public char getFlag() {
		return flag;
	}

	public ResourceOperator getUploader() {
		return uploader;
	}
}
