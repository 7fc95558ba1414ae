package com.garmetor.utils.resource;

/**
 * URL拼接策略
 *
 * <ul>
 *     <li>{@link #DYNAMIC}：动态拼接</li>
 *     <li>{@link #FOLLOW_UPLOAD_STRATEGY}：跟随上传结果</li>
 * </ul>
 **/
public enum UrlSpliceStrategy {
	/**
	 * 动态拼接
	 */
	DYNAMIC,
	/**
	 * 跟随上传结果
	 */
	FOLLOW_UPLOAD_STRATEGY,
}
