/*
 * Rejects uploads whose suffix or size breaks the system configuration before anything is stored.
 * The suffix is matched against the picture, document, video and audio lists in that order. The
 * first list that holds the suffix decides the size limit, and a suffix found in none of them
 * falls to the attachment rule. Every failure throws GlobalRuntimeException, which the outer catch
 * logs again and rethrows.
 */
package com.garmetor.utils.resource.interceptor;

import com.garmetor.exception.GlobalRuntimeException;
import com.garmetor.exception.error.CoreErrs;
import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.syscontext.BaseSysConf;
import com.garmetor.utils.syscontext.BaseSysUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源校验拦截器
 * <p>
 * 校验资源的格式和大小
 *
 */
public class ValidResourceInterceptor implements ResourceInterceptor {
    private static final Logger log = LoggerFactory.getLogger(ValidResourceInterceptor.class);

    @Override
    public void preHandler(UploadContext context) throws Exception {
        try {
            // 资源文件格式和大小校验
            BaseSysConf sysConf = BaseSysUtil.getSysConfig();

            String fileSuffix = context.getSuffix();
            // A blank suffix fails before any list lookup, so a file without an extension is
            // always refused.
            if (StringUtils.isBlank(fileSuffix)) {
                log.info("文件格式错误");
                throw new GlobalRuntimeException(CoreErrs.UPLOAD_VALID_ERR);
            }
            // A limit of zero or less means no limit, so a picture of any size passes when
            // getMaxPicSize returns 0.
            if (sysConf.getAllowPicTypes().contains(fileSuffix)) {
                // 图片
                long maxSize = sysConf.getMaxPicSize();
                long actualSize = context.getContentLength();
                if (maxSize > 0 && actualSize > maxSize) {
                    log.info("超出图片文件大小限制: 最大:[{}]  实际:[{}]", maxSize, actualSize);
                    throw new GlobalRuntimeException(CoreErrs.UPLOAD_TOO_LARGE);
                }
            } else if (sysConf.getAllowDocTypes().contains(fileSuffix)) {
                // 文档允许类型
                long maxSize = sysConf.getMaxDocSize();
                long actualSize = context.getContentLength();
                if (maxSize > 0 && actualSize > maxSize) {
                    log.info("超出文档文件大小限制: 最大:[{}]  实际:[{}]", maxSize, actualSize);
                    throw new GlobalRuntimeException(CoreErrs.UPLOAD_TOO_LARGE);
                }
            } else if (sysConf.getAllowVideoTypes().contains(fileSuffix)) {
                // 视频
                long maxSize = sysConf.getMaxVideoSize();
                long actualSize = context.getContentLength();
                if (maxSize > 0 && actualSize > maxSize) {
                    log.info("超出视频文件大小限制: 最大:[{}]  实际:[{}]", maxSize, actualSize);
                    throw new GlobalRuntimeException(CoreErrs.UPLOAD_TOO_LARGE);
                }
            } else if (sysConf.getAllowAudioTypes().contains(fileSuffix)){
                // 音频
                long maxSize = sysConf.getMaxAudioSize();
                long actualSize = context.getContentLength();
                if (maxSize > 0 && actualSize > maxSize) {
                    log.info("超出音频文件大小限制: 最大:[{}]  实际:[{}]", maxSize, actualSize);
                    throw new GlobalRuntimeException(CoreErrs.UPLOAD_TOO_LARGE);
                }
            } else if (sysConf.getAttachCtlType() == 1 || sysConf.getAttachCtlType() == 2) {
                // 其他附件, 1: 允许列表之外, 2: 允许列表之内
                boolean contains = sysConf.getAttachCtlTypes().contains(fileSuffix);
                if (sysConf.getAttachCtlType() == 1) {
                    // Type 1 treats the list as forbidden suffixes. With exe in the list, an exe
                    // upload gives contains true, which is flipped to false, and the upload is
                    // rejected. Type 2 keeps the list as the allowed set.
                    contains = !contains;
                }
                if (!contains) {
                    log.info("不被允许上传的文件类型: [{}]", fileSuffix);
                    throw new GlobalRuntimeException(CoreErrs.UPLOAD_VALID_ERR);
                }
                long maxSize = sysConf.getMaxAttachSize();
                long actualSize = context.getContentLength();

                if (maxSize > 0 && actualSize > maxSize) {
                    log.info("超出附件大小限制: 最大:[{}]  实际:[{}]", maxSize, actualSize);
                    throw new GlobalRuntimeException(CoreErrs.UPLOAD_TOO_LARGE);
                }
            }
        } catch (Exception e) {
            // The checks above already log at info level, so a rejected upload is logged twice,
            // the second time here at error level.
            log.error("文件上传格式和大小校验时发生异常", e);
            throw e;
        }
    }
}
