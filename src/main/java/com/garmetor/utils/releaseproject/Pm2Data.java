package com.garmetor.utils.releaseproject;

import com.garmetor.utils.BeanUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the table printed by {@code pm2 status}; every cell is kept as pm2 prints it.
 */
public class Pm2Data {

	/**
	 * pm2 id
	 */
	private String id;

	/**
	 * 应用名称
	 */
	private String name;

	/**
	 * 命名空间
	 */
	private String namespace;

	/**
	 * 版本
	 */
	private String version;

	/**
	 * 运行模式，fork 或 cluster
	 */
	private String mode;

	/**
	 * 进程id
	 */
	private String pid;

	/**
	 * 运行时长
	 */
	private String uptime;

	/**
	 * 重启次数，pm2 的 ↺ 列
	 */
	private String refresh;

	/**
	 * 状态，如 online、stopped
	 */
	private String status;

	/**
	 * cpu 占用
	 */
	private String cpu;

	/**
	 * 内存占用
	 */
	private String mem;

	/**
	 * 运行用户
	 */
	private String user;

	/**
	 * 是否监听文件变化
	 */
	private String watching;

	/**
	 * Builds a row from the header cells and the value cells at the same positions. Unknown
	 * headers are ignored; the restart column must already be renamed from "↺" to "refresh".
	 *
	 * @param headers the header cells, trimmed
	 * @param values  the row's cells, trimmed
	 * @return the row
	 */
	public static Pm2Data of(String[] headers, String[] values) {
		Map<String, String> row = new HashMap<>(headers.length);
		for (int i = 0; i < Math.min(headers.length, values.length); i++) {
			row.put(headers[i], values[i]);
		}
		return BeanUtil.toBean(row, Pm2Data.class);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMem() {
		return mem;
	}

	public void setMem(String mem) {
		this.mem = mem;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getWatching() {
		return watching;
	}

	public void setWatching(String watching) {
		this.watching = watching;
	}
}
