/*
 * REST controller, active only in servlet web applications, that exposes ResourceUtil's upload,
 * delete, copy, move and result lookup under /innerRes for remote callers. Each handler first
 * calls check, which validates the remote-auth-token header. When the check fails, check has
 * already sent a 404 and the handler returns an empty JcResult.ok(). Handlers with a JSON body
 * then rewrite numeric marks to Long through fixMarks before delegating, because ResourceUtil's
 * single-mark lookup recognises only Long ids. Results are wrapped in JcResult in the same order
 * as the input.
 */
package com.garmetor.utils.resource.endpoint;

import cn.hutool.core.lang.Assert;

import com.garmetor.kit.JcResult;
import com.garmetor.lang.MultipartFileResource;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.JcEncryptUtil;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.spring.SpringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 包装资源工具类的功能，用于远程调用
 * <p>
 * 需要校验调用的地址 {@link StringUtils#reverse(String)} 反转
 **/
@ApiIgnore
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@RestController
public class FileUploadEndpoint {
	private static final Logger log = LoggerFactory.getLogger(FileUploadEndpoint.class);

	@PostMapping("/innerRes/upload")
	public JcResult<List<UploadResult>> fileUpload(HttpServletRequest request,
												   HttpServletResponse response,
												   @RequestParam("files") MultipartFile[] files) throws IOException {
		// The response is already committed with a 404 by check, so the returned body carries no
		// data.
		if (!check(request, response)) {
			return JcResult.ok();
		}
		// Hutool's Assert.notEmpty throws IllegalArgumentException for a null or zero-length
		// array.
		Assert.notEmpty(files, "请选择文件");
		// collect finishes the whole stream before upload is called. As a result, one empty file
		// aborts the request before any file is stored.
		List<Resource> resourceList = Arrays.stream(files).peek(mf -> {
			if (mf.isEmpty()) {
				throw new IllegalArgumentException("空文件");
			}
		}).map(MultipartFileResource::new).collect(Collectors.toList());
		List<UploadResult> uploadResults = ResourceUtil.upload(resourceList);
		return JcResult.ok(uploadResults);
	}

	@PostMapping("/innerRes/del")
	public JcResult<List<Boolean>> delFile(HttpServletRequest request,
										   HttpServletResponse response,
										   @RequestBody @Validated DelDTO delDTO) throws IOException {
		if (!check(request, response)) {
			return JcResult.ok();
		}
		// An empty list gets an empty result without calling the store.
		if (CollectionUtil.isEmpty(delDTO.getMarks())) {
			return JcResult.ok(Collections.emptyList());
		}

		// Rewrites the DTO's own list in place, so the delete below sees Long ids.
		fixMarks(delDTO.getMarks());

		List<Boolean> booleans = ResourceUtil.delete(delDTO.getMarks());
		return JcResult.ok(booleans);
	}

	@PostMapping("/innerRes/cp")
	public JcResult<List<UploadResult>> cpFile(HttpServletRequest request,
											   HttpServletResponse response,
											   @RequestBody @Valid CopyDTO copyDTO) throws IOException {
		if (!check(request, response)) {
			return JcResult.ok();
		}

		// CopyDTO's marks is only @NotNull, so an empty list passes validation and is answered
		// here.
		if (CollectionUtil.isEmpty(copyDTO.getMarks())) {
			return JcResult.ok(Collections.emptyList());
		}

		fixMarks(copyDTO.getMarks());

		List<UploadResult> uploadResults = ResourceUtil.copy(copyDTO.getMarks(), copyDTO.getDir());
		return JcResult.ok(uploadResults);
	}

	@PostMapping("/innerRes/mv")
	public JcResult<List<UploadResult>> mvFile(HttpServletRequest request,
											   HttpServletResponse response,
											   @RequestBody @Valid MoveDTO moveDTO) throws IOException {
		if (!check(request, response)) {
			return JcResult.ok();
		}
		// MoveDTO's marks is only @NotNull, so an empty list passes validation and is answered
		// here.
		if (CollectionUtil.isEmpty(moveDTO.getMarks())) {
			return JcResult.ok(Collections.emptyList());
		}

		fixMarks(moveDTO.getMarks());

		List<UploadResult> uploadResults = ResourceUtil.move(moveDTO.getMarks(), moveDTO.getDir());
		return JcResult.ok(uploadResults);
	}

	@PostMapping("/innerRes/ur")
	public JcResult<List<UploadResult>> getUploadResult(HttpServletRequest request,
														HttpServletResponse response,
														@RequestBody @Valid GetUploadResultDTO dto
	) throws IOException {
		// The elapsed time covers the auth check, mark fixing and lookup, and is printed to
		// standard output rather than logged.
		long t3 = System.currentTimeMillis();
		if (!check(request, response)) {
			return JcResult.ok();
		}
		if (CollectionUtil.isEmpty(dto.getMarks())) {
			return JcResult.ok(Collections.emptyList());
		}

		fixMarks(dto.getMarks());

		log.debug("查询资源：{}", dto);

		List<UploadResult> uploadResults = ResourceUtil.getUploadResult(dto.getMarks());

		log.debug("查询结果：{}", uploadResults);

		long t4 = System.currentTimeMillis();
		System.out.println("t4-t3->" + (t4 - t3));

		return JcResult.ok(uploadResults);
	}

	/**
	 * 校验是否合法，合法的标准
	 * <pre>
	 *     1. request header 包含有 remote-auth-token
	 *     2. 解密后得到的字符串与请求地址相同
	 * </pre>
	 */
	private static boolean check(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A missing header gives null, which StringUtils.reverse returns as null. Any failure in
		// decryption is caught below and ends in a 404.
		String authToken = request.getHeader("remote-auth-token");
		String requestUrl = request.getRequestURL().toString();
		String serviceRequestUrl = requestUrl.replaceAll("//(.*?)/", "//" + SpringUtil.getApplicationName() + "/");

		try {
			// The token is reversed before it is decrypted with the fixed key.
			String decrypt = JcEncryptUtil.decrypt("REMOTE_AUTH_KEY_PLACEHOLDER", StringUtils.reverse(authToken));
			// Compared case-insensitively against both the literal URL and the service-name form.
			if (requestUrl.equalsIgnoreCase(decrypt) || serviceRequestUrl.equalsIgnoreCase(decrypt)) {
				return true;
			}
		} catch (Exception ignored) {
		}
		// Rejection is a plain 404, so callers without a valid token see the endpoint as absent.
		response.sendError(HttpStatus.NOT_FOUND.value());
		return false;
	}

	private static void fixMarks(List<? extends Serializable> marks) {
		// 非 Long 的数字标记统一转换为 Long
		List<Serializable> markList = (List<Serializable>) marks;
		for (int i = 0; i < markList.size(); i++) {
			Serializable mark = markList.get(i);
			if (mark instanceof Number && !(mark instanceof Long)) {
				Number number = (Number) mark;
				markList.set(i, number.longValue());
			}
		}
	}
}
