package com.garmetor.utils.releaseproject;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.CharsetUtil;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Adds working-directory variants of the command helpers.
 */
public class RuntimeUtil extends cn.hutool.core.util.RuntimeUtil {

	/**
	 * 执行系统命令，使用系统默认编码，获得结果并转换为字符串
	 *
	 * @param dir  工作目录
	 * @param cmds 命令
	 * @return 执行结果
	 * @throws IORuntimeException IO异常
	 */
	public static String execForStr(File dir, String... cmds) throws IORuntimeException {
		// Output is decoded with the system default charset.
		return execForStr(CharsetUtil.systemCharset(),dir, cmds);
	}

	/**
	 * 执行系统命令，获得结果并转换为字符串
	 *
	 * @param charset 编码
	 * @param dir     工作目录
	 * @param cmds    命令
	 * @return 执行结果
	 * @throws IORuntimeException IO异常
	 */
	public static String execForStr(Charset charset, File dir, String... cmds) throws IORuntimeException {
		return getResult(exec(dir,cmds), charset);
	}

	/**
	 * 执行命令
	 *
	 * @param dir  工作目录
	 * @param cmds 命令列表
	 * @return {@link Process}
	 */
	public static Process exec(File dir, String... cmds) throws IORuntimeException {
		// A null environment means the child process inherits this process's environment.
		return exec(null, dir, cmds);
	}

}
