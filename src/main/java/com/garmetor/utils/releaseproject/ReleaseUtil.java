/*
 * Prepares and starts a bundled front-end project for one site. The project archive is loaded from
 * the classpath, written into a per-site preview or release directory, and unpacked with the
 * system unzip command. A pm2.json file must exist afterwards, or the copy step throws.
 * modifyPm2FilePort edits that pm2.json, so it only works after a copy. startupProject installs
 * and launches the project, and pm2DataList turns pm2's box-drawn status table into Pm2Data rows.
 */
package com.garmetor.utils.releaseproject;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.net.NetUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.ResourceLoaderUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReleaseUtil {

	private static final  Logger log = LoggerFactory.getLogger(ReleaseUtil.class);

	/** 预览   */
	public static final String PREVIEW = "preview";

	/** 发布   */
	public static final String RELEASE = "release";

	public static final String PROJECT_ARCHIVE_NAME = "demo.zip";

	public static final String PROJECT_NAME = "demo";

	public static  final String BASE_PROJECT_PATH = "/home/saas";

	public static final String  PM2_JSON= "pm2.json";

	public static void main(String[] args) throws InterruptedException {
	}

	/**
	 * The port is checked before pm2.json is read, so a busy local port throws and leaves the file
	 * unchanged. Otherwise the top-level "name" and env.NODE_PORT are replaced, and the file needs
	 * an existing "env" object.
	 */
	public static void modifyPm2FilePort(String path,int port,String name)  {
		boolean usableLocalPort = NetUtil.isUsableLocalPort(port);
		if (!usableLocalPort){
			throw  new RuntimeException("端口被占用");
		}
		path += "/" + PM2_JSON;
		String oldJson = FileUtil.readUtf8String(path);
		JSONObject jsonObject = JSON.parseObject(oldJson,JSONObject.class);
		jsonObject.put("name",name);
		final JSONObject env = jsonObject.getJSONObject("env");
		env.put("NODE_PORT",port);
		String newJson = jsonObject.toJSONString();
		FileUtil.writeUtf8String(newJson,new File(path));
		System.out.println(oldJson);
	}


	/**
	 * Extracts the bundled archive into BASE_PROJECT_PATH/siteId/preview. For example, siteId 7
	 * gives "/home/saas/7/preview/". Files of an earlier extraction are overwritten. The unzip
	 * output is ignored, so a missing pm2.json is the only sign that extraction failed.
	 */
	public static String previewCopyBaseProject(Long siteId){
		final InputStream inputStream = ResourceLoaderUtil.loadClasspathResource(PROJECT_ARCHIVE_NAME);
		String path = BASE_PROJECT_PATH + "/" + siteId + "/" + PREVIEW;
		System.out.println("path :" + path);
		String zipPath = path + "/" + PROJECT_ARCHIVE_NAME;
		log.info("zipPath {}:",zipPath);
		FileUtil.writeFromStream(inputStream, new File(zipPath));
		RuntimeUtil.execForStr(new File(path), "unzip -o " + PROJECT_ARCHIVE_NAME);
		boolean exist = FileUtil.exist(path + "/" + PM2_JSON);
		if (!exist){
			throw new RuntimeException("前端项目文件解压失败");
		}
		return path + "/";

	}
	/**
	 *
	 * @param siteId 站点id
	 * @return 前端项目存放的路径
	 */
	public static String copyBaseProject(Long siteId) {
		// 复制完整项目
		final InputStream completeProjectStream = ResourceLoaderUtil.loadClasspathResource(PROJECT_ARCHIVE_NAME);
		// Same steps as the preview copy, in the release directory: siteId 7 gives
		// "/home/saas/7/release/". Unzip output is ignored, and a missing pm2.json is the failure
		// signal.
		String path = BASE_PROJECT_PATH + "/" + siteId + "/" + RELEASE;
		String zipPath = path + "/" + PROJECT_ARCHIVE_NAME;
		FileUtil.writeFromStream(completeProjectStream, new File(zipPath));
		System.out.println("压缩路径 path："+path);
		RuntimeUtil.execForStr(new File(path), "unzip -o " + PROJECT_ARCHIVE_NAME);
		boolean exist = FileUtil.exist(path + "/" + PM2_JSON);
		if (!exist){
			throw new RuntimeException("前端项目文件解压失败");
		}
		return path + "/";
	}

	/**
	 * execForStr reads each command's output to the end before it returns. As a result, npm
	 * install completes before npm run prod starts.
	 */
	public static void startupProject(String path) {
		RuntimeUtil.execForStr(new File(path), "npm install");
		RuntimeUtil.execForStr(new File(path), "npm run prod");
	}

	public static List<Pm2Data> pm2DataList(List<String> lines) {
		// Only rows beginning with the vertical box character are kept, which drops the border
		// lines. An empty result makes get(0) throw.
		final List<String> dataLines = lines.stream().filter(o -> o.startsWith("│")).collect(Collectors.toList());

		// 头部
		final String headerStr = dataLines.get(0);
		// The outer border characters are cut off and the row is split on the inner ones. For
		// example, "│ id │ name │" becomes the headers ["id", "name"].
		String title = headerStr.substring(1, headerStr.length() - 1);
		// A header that does not mention both "id" and "name" is treated as a failed pm2 status
		// call.
		if (title.contains("id") && title.contains("name")) {
			final String[] headers = Arrays.stream(title.split("│")).map(String::trim).map(s -> {
				// The "↺" column header is stored under the key "refresh".
				if ("↺".equals(s)) {
					return "refresh";
				}
				return s;
			}).toArray(String[]::new);

			List<Pm2Data> pm2DataList = CollectionUtil.newArrayList();
			for (int i = 1; i < dataLines.size(); i++) {
				// 值
				final String valueStr = dataLines.get(i);
				final String rowContent = valueStr.substring(1, valueStr.length() - 1);
				final String[] values = Arrays.stream(rowContent.split("│")).map(String::trim).toArray(String[]::new);
				// Every data row must have exactly as many cells as the header, or parsing stops
				// with an exception.
				if (headers.length != values.length){
					throw new RuntimeException("长度不匹配");
				}
				pm2DataList.add(Pm2Data.of(headers,values));
			}
			return pm2DataList;
		}else {
			throw new RuntimeException("查看pm2 status出现异常");
		}

	}
}
