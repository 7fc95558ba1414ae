/*
 * Renames an upload until the operator reports that no file of that name exists, then leaves the
 * final name in the context for the upload. Only AbstractResourceOperator instances are checked;
 * other operators keep the name unchanged.
 */
package com.garmetor.utils.resource.interceptor;

import com.garmetor.utils.DateUtil;
import com.garmetor.utils.resource.operator.AbstractResourceOperator;
import com.garmetor.utils.resource.operator.ResourceOperator;
import com.garmetor.utils.resource.operator.UploadContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 当文件名已经存在时运行重命名功能
 *
 */
public class RenameOnExistInterceptor implements ResourceInterceptor {

    @Override
    public void preHandler(UploadContext context) throws Exception {
        ResourceOperator resourceOperator = context.getResourceOperator();
        if (resourceOperator instanceof AbstractResourceOperator) {
            AbstractResourceOperator abstractResourceOperator = (AbstractResourceOperator) resourceOperator;
            // 文件存在时会改名，注意文件名生成策略需考虑到来试存在问题
            while (abstractResourceOperator.exist(context)) {
                context.setFilename(nextFilename(context));
            }
        }
    }

    /**
     * 原则返回下一个文件名称
     *
     * @param context 上下文
     */
    protected String nextFilename(UploadContext context) {
        // With no original filename, the fallback name is the current second count minus a fixed
        // offset, written in hex, plus .data.
        if (StringUtils.isBlank(context.getOriFilename())) {
            return Long.toHexString(DateUtil.currentSeconds() - 1592668800L) + ".data";
        }
        int nameNo = context.getAttach(UploadContext.NAME_NO);
        nameNo++;
        context.putAttach(UploadContext.NAME_NO, nameNo);
        // The base name comes from the resource's own filename, not the context's, so numbers do
        // not stack. For example, photo.jpg with NAME_NO 0 becomes photo_1.jpg, then photo_2.jpg,
        // and README becomes README_1.
        String originFilename = context.getResource().getFilename();
        String baseName = FilenameUtils.getBaseName(originFilename);
        String extension = FilenameUtils.getExtension(originFilename);
        String dot = StringUtils.isBlank(extension) ? "" : ".";
        return String.format("%s_%s%s%s", baseName, nameNo, dot, extension);
    }
}
