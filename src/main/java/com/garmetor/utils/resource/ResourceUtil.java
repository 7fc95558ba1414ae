/*
 * Static facade over the resource layer: most calls fetch an operator from the Config singleton
 * and delegate one mark or resource to it. Batch overloads either loop over the single-item
 * overload in input order or hand the whole list to CollectionUtil.convert. In the looping
 * overloads, an IOException on one item stops the batch, and the items already processed are not
 * undone here. Upload-result lookups go to the operator when it is an
 * AbstractRemoteResourceOperator, and otherwise to the configured IResourceStore. URL prefixes
 * come from the Config section that matches an UploadStrategy.
 */
package com.garmetor.utils.resource;

import cn.hutool.core.util.ArrayUtil;

import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.resource.dto.ResourceDto;
import com.garmetor.utils.resource.operator.AbstractRemoteResourceOperator;
import com.garmetor.utils.resource.operator.ResourceOperator;
import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.store.IResourceStore;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.core.io.Resource;

/**
 * 给业务用的工具类，使用简单的方法屏蔽用户参数
 **/
public class ResourceUtil {

	/* --------------------------------- 上传 ------------------------------ */

	public static List<UploadResult> upload(Collection<Resource> resources) throws IOException {
		// Presized to the input. Each result sits at the same index as its resource in iteration
		// order.
		List<UploadResult> results = new ArrayList<>(resources.size());
		for (Resource resource : resources) {
			results.add(upload(resource));
		}
		return results;
	}

	public static List<UploadResult> upload(Resource[] resources) throws IOException {
		// Arrays.asList wraps the array as a fixed-size view without copying, and a null array
		// throws NullPointerException.
		return upload(Arrays.asList(resources));
	}

	public static UploadResult upload(Resource resource) throws IOException {
		// Uses the operator Config returns without a type key, unlike deleteByResStoreType, which
		// picks one by flag.
		return Config.getInstance().getResourceOperator().upload(resource);
	}

	public static UploadResult upload(Resource resource, Consumer<UploadContext> consumer) throws IOException {
		// The consumer goes to the operator unchanged, so any edits it makes to the UploadContext
		// are applied there.
		return Config.getInstance().getResourceOperator().upload(resource, consumer);
	}

	/* --------------------------------- 删除 ------------------------------ */
	public static boolean delete(Serializable mark) {
		return Config.getInstance().getResourceOperator().delete(mark);
	}

	public static List<Boolean> delete(Serializable[] marks) {
		return delete(Arrays.asList(marks));
	}

	/**
	 * 通过标记在执行删除
	 *
	 * @param marks 标记
	 * @return 是否删除成功
	 */
	public static List<Boolean> delete(Collection<? extends Serializable> marks) {
		// Each mark is passed to the single-mark delete, so every mark uses the same default
		// operator.
		return CollectionUtil.convert(marks, ResourceUtil::delete);
	}

	public static boolean deleteByResStoreType(ResourceDto mark) {
		// The integer store type becomes its decimal string, and only the first character is the
		// operator key. For example, 3 gives '3', 12 gives only '1', and -1 gives '-'. A null
		// store type throws NullPointerException. getStoreType runs the reverse conversion from
		// flag to int.
		return Config.getInstance().getResourceOperator(mark.getStoreType().toString().charAt(0)).delete(mark.getMask());
	}

	public static List<Boolean> deleteByResStoreType(Collection<? extends ResourceDto> marks) {
		return CollectionUtil.convert(marks, ResourceUtil::deleteByResStoreType);
	}

	/* --------------------------------- 复制 ------------------------------ */

	public static UploadResult copy(Serializable mark, String dir) throws IOException {
		return Config.getInstance().getResourceOperator().copy(mark, dir);
	}

	public static List<UploadResult> copy(Serializable[] marks, String dir) throws IOException {
		return copy(Arrays.asList(marks), dir);
	}

	public static List<UploadResult> copy(List<? extends Serializable> marks, String dir) throws IOException {
		// Sequential copy into the same dir. A failure partway leaves the earlier copies in place
		// and discards their results.
		List<UploadResult> uploadResults = new ArrayList<>(marks.size());
		for (Serializable mark : marks) {
			UploadResult uploadResult = copy(mark, dir);
			uploadResults.add(uploadResult);
		}
		return uploadResults;
	}

	/* --------------------------------- 移动 ------------------------------ */

	public static UploadResult move(Serializable mark, String dir) throws IOException {
		return Config.getInstance().getResourceOperator().move(mark, dir);
	}

	public static List<UploadResult> move(Serializable[] marks, String dir) throws IOException {
		return move(Arrays.asList(marks), dir);
	}

	public static List<UploadResult> move(List<? extends Serializable> marks, String dir) throws IOException {
		// Same pattern as batch copy. Moves done before a failing mark stay moved.
		List<UploadResult> uploadResults = new ArrayList<>(marks.size());
		for (Serializable mark : marks) {
			UploadResult uploadResult = move(mark, dir);
			uploadResults.add(uploadResult);
		}
		return uploadResults;
	}

	/* ---------------------------- 下载到本地 ----------------------------- */

	public static File download(Serializable mark) throws IOException {
		// Routed through the list overload so a single mark also defaults to the temp directory.
		// get(0) is the only element.
		return download(Collections.singletonList(mark)).get(0);
	}

	public static List<File> download(Serializable[] marks) throws IOException {
		return download(Arrays.asList(marks));
	}

	/**
	 * 使用临时文件夹将资源下载到本地
	 *
	 * @param marks 标记
	 * @return 文件
	 * @throws IOException IO异常
	 */
	public static List<File> download(List<? extends Serializable> marks) throws IOException {
		// FileUtil.getTmpDirPath supplies the destination when the caller gives none.
		return download(marks, FileUtil.getTmpDirPath());
	}

	/**
	 * 将资源下载到本地
	 *
	 * @param mark 标记
	 * @param dir  文件夹
	 * @return 文件
	 * @throws IOException IO异常
	 */
	public static File download(Serializable mark, String dir) throws IOException {
		return Config.getInstance().getResourceOperator().download(mark, dir);
	}

	/**
	 * @see #download(List, String)
	 */
	public static List<File> download(Serializable[] marks, String dir) throws IOException {
		return download(Arrays.asList(marks), dir);
	}

	/**
	 * 将资源下载到本地
	 *
	 * @param marks 标记
	 * @param dir   文件夹
	 * @return 文件
	 * @throws IOException IO异常
	 */
	public static List<File> download(List<? extends Serializable> marks, String dir) throws IOException {
		// Files are collected in mark order. An IOException stops the loop, and files already
		// downloaded stay on disk.
		List<File> files = new ArrayList<>(marks.size());
		for (Serializable mark : marks) {
			File file = download(mark, dir);
			files.add(file);
		}
		return files;
	}

	/* ---------------------------- 获取上传结果 ----------------------------- */

	/**
	 * 获取上传结果
	 *
	 * @param mark 标记
	 * @return 上传结果
	 */
	public static UploadResult getUploadResult(Serializable mark) {
		// A null mark yields null rather than the empty result, and accessUrl maps that null to
		// "".
		if (mark == null) {
			return null;
		}
		Config config = Config.getInstance();
		//是否是远程资源
		ResourceOperator resourceOperator = config.getResourceOperator();
		// A remote operator resolves any mark type itself, so the local store and the type checks
		// below are skipped.
		if (resourceOperator instanceof AbstractRemoteResourceOperator) {
			return ((AbstractRemoteResourceOperator) resourceOperator).getUploadResult(mark);
		}
		IResourceStore resourceStore = config.getResourceStore();
		// Only Long is treated as an id, so an Integer mark falls through to EmptyUploadResult;
		// the endpoint's fixMarks converts numbers to Long for this reason. Strings starting with
		// "http" (including "https") are looked up as URLs, and any other string is looked up as a
		// path.
		if (mark instanceof Long) {
			Long id = (Long) mark;
			return resourceStore.getUploadResultById(id);
		} else if (mark instanceof String) {
			String markStr = (String) mark;
			if (markStr.startsWith("http")) {
				return resourceStore.getUploadResultByUrl(markStr);
			} else {
				return resourceStore.getUploadResultByPath(markStr);
			}
		}
		//返回空实现
		return EmptyUploadResult.INSTANCE;
	}

	/**
	 * @see #getUploadResult(Serializable)
	 */
	public static List<UploadResult> getUploadResult(Serializable... marks) {
		// A null or zero-length varargs array returns an immutable empty list without touching
		// Config.
		if (ArrayUtil.isEmpty(marks)) {
			return Collections.emptyList();
		}
		return getUploadResult(Arrays.asList(marks));
	}

	/**
	 * 获取上传结果
	 *
	 * @param marks 标记
	 * @return 上传结果
	 */
	public static List<UploadResult> getUploadResult(List<? extends Serializable> marks) {
		// Null or empty returns an immutable empty list. The batch path does no per-type dispatch:
		// the whole list goes to the operator or the store in one call.
		if (CollectionUtil.isEmpty(marks)) {
			return Collections.emptyList();
		}
		Config config = Config.getInstance();
		//是否是远程资源
		ResourceOperator resourceOperator = config.getResourceOperator();
		if (resourceOperator instanceof AbstractRemoteResourceOperator) {
			return ((AbstractRemoteResourceOperator) resourceOperator).getUploadResults(marks);
		}
		IResourceStore resourceStore = config.getResourceStore();
		return resourceStore.getUploadResults(marks);
	}

	/**
	 * 根据资源标记，获取原始URL
	 *
	 * @param mark 资源标记
	 * @return url
	 */
	public static String accessUrl(Serializable mark) {
		UploadResult uploadResult = getUploadResult(mark);
		// Guards only the null case from a null mark. Otherwise the URL is whatever the
		// UploadResult reports.
		return uploadResult != null ? uploadResult.getUrl() : "";
	}

	/**
	 * @see #accessUrl(List)
	 */
	public static List<String> accessUrl(Serializable... marks) {
		return accessUrl(Arrays.asList(marks));
	}

	/**
	 * 根据资源标记，获取原始URL
	 *
	 * @param marks 资源标记
	 * @return url
	 */
	public static List<String> accessUrl(List<? extends Serializable> marks) {
		// Each mark is resolved one at a time, unlike the batched getUploadResult(List).
		return CollectionUtil.convert(marks, ResourceUtil::accessUrl);
	}

	/**
	 * 获取当前设置的策略的URL前缀
	 */
	public static String getUrlPrefix() {
		return getUrlPrefix(Config.getInstance().getStrategy());
	}

	/**
	 * 根据策略获取URL前缀
	 */
	public static String getUrlPrefix(UploadStrategy uploadStrategy) {
		// Switching on a null strategy throws NullPointerException.
		switch (uploadStrategy) {
			case LOCAL:
				return Config.getInstance().getLocal().getUrlPrefix();
			case FTP:
				return Config.getInstance().getFtp().getUrlPrefix();
			case ALI_OSS:
				return Config.getInstance().getAliOss().getUrlPrefix();
			case TENCENT_COS:
				return Config.getInstance().getTencentCos().getUrlPrefix();
			case QINIU_OSS:
				return Config.getInstance().getQiniuOss().getUrlPrefix();
			// REMOTE and RPC share one branch, and both throw. Any constant not listed throws with
			// its name in the message.
			case REMOTE:
			case RPC:
				throw new RuntimeException("远端资源无法获取URL前缀");
			default:
				throw new RuntimeException("无法获取URL前缀：" + uploadStrategy);
		}
	}

	public static int getStoreType() {
		// Turns the strategy's flag character into its digit value, for example '3' gives 3. A
		// non-digit flag gives -1 from Character.digit.
		return Character.digit(Config.getInstance().getStrategy().getFlag(), 10);
	}
}
