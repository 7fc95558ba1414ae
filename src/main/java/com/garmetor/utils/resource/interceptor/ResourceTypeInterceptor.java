package com.garmetor.utils.resource.interceptor;

import com.garmetor.utils.FileNameUtil;
import com.garmetor.utils.FileTypeUtil;
import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.resource.resolve.ResType;
import com.garmetor.utils.syscontext.BaseSysConf;
import com.garmetor.utils.syscontext.BaseSysUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;

/**
 * 资源类型拦截器，判断并设置正确的资源类型
 *
 */
public class ResourceTypeInterceptor implements ResourceInterceptor {

    /**
     * Rebuilds the name from the original filename with a lowercased suffix, e.g. "Photo.JPG"
     * becomes "Photo.jpg", and records a resource type detected from the stream and suffix.
     */
    @Override
    public void preHandler(UploadContext context) throws IOException {
        Resource resource = context.getResource();
        try (InputStream in = resource.getInputStream()) {
            // The stream is closed once the type has been read. Hutool's fallback takes the
            // extension of a file name, so the lower-cased name is given, not the bare suffix.
            String realType = FileTypeUtil.getType(in, context.getFilename().toLowerCase());
            //小写文件类型
            String suffix=context.getSuffix();
            String reType=suffix;
            if(!suffix.equals(suffix.toLowerCase())) {
                reType=suffix.toLowerCase();
            }
            if (StringUtils.isNotBlank(reType)) {
                // oriFilename is already decoded, so it is kept as it is, not decoded again.
                String oriFilename = FileNameUtil.replaceSuffix(context.getOriFilename(), reType);
                context.setFilename(oriFilename);
                context.setOriFilename(oriFilename);
            }
            context.putAttach(UploadContext.RES_TYPE, classify(realType));
        }
    }

    /**
     * Lists are checked in this order, so a type in several lists takes the first match; anything
     * unlisted is ATTACH.
     */
    private static ResType classify(String realType) {
        BaseSysConf sysConf = BaseSysUtil.getSysConfig();
        ResType resType;
        if (sysConf.getAllowPicTypes().contains(realType)) {
            resType = ResType.IMG;
        } else if (sysConf.getAllowDocTypes().contains(realType)) {
            resType = ResType.DOC;
        } else if (sysConf.getAllowAudioTypes().contains(realType)) {
            resType = ResType.AUDIO;
        } else if (sysConf.getAllowVideoTypes().contains(realType)) {
            resType = ResType.VIDEO;
        } else {
            resType = ResType.ATTACH;
        }
        return resType;
    }
}
