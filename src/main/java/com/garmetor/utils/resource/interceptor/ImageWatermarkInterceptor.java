/*
 * Stamps a fixed red text watermark on uploaded images and swaps the context resource for the
 * stamped copy, so the upload sends the watermarked bytes. preHandler writes the copy under the
 * watermark subfolder of the temp directory and records it as an attachment. postHandler deletes
 * that copy after the upload and ignores any error. Files with a non-image suffix pass through
 * both handlers.
 */
package com.garmetor.utils.resource.interceptor;

import cn.hutool.core.img.ImgUtil;

import com.garmetor.utils.FileNameUtil;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.resource.operator.UploadContext;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 图片添加水印
 *
 */
@Deprecated
public class ImageWatermarkInterceptor implements ResourceInterceptor {
    private static final Logger log = LoggerFactory.getLogger(ImageWatermarkInterceptor.class);

    @Override
    public void preHandler(UploadContext context) throws Exception {
        if (!FileNameUtil.isImg(context.getSuffix())) {
            return ;
        }
        Resource imageResource = context.getResource();
        // 图片添加水印
        try (InputStream in = imageResource.getInputStream()) {
            File candidate = new File(FileUtil.getTmpDirPath(),
                "/atermark/" + context.getFilename());
            // The candidate is checked against the watermark subfolder, not the whole temp
            // directory, so a filename that climbs out of that folder is refused before touch
            // creates the file.
            checkInside(candidate, new File(FileUtil.getTmpDirPath(), "atermark"));
            File destFile = FileUtil.touch(candidate);
            try (FileOutputStream out = new FileOutputStream(destFile)) {
                // The text is pressed at x and y 0 with alpha 1 and streamed straight into the
                // destination file; on failure the half-written copy is deleted before the error
                // rises.
                ImgUtil.pressText(in, out, "JEEMCS水印", Color.RED,
                    new Font("微软雅黑", Font.PLAIN, 26), 0, 0, 1);
            } catch (Exception e) {
                // postHandler does not run for a failed preHandler, so the copy goes here.
                FileUtil.del(destFile);
                throw e;
            }
            // Replacing the resource here means later interceptors and the upload itself read the
            // stamped file, not the original stream.
            context.setResource(new FileSystemResource(destFile));
            context.putAttach("WatermarkImageFile", destFile);
        } catch (IOException e) {
            log.info("图片文件添加水印错误", e);
            throw e;
        }

    }

    @Override
    public void postHandler(UploadContext context) {
        if (!FileNameUtil.isImg(context.getSuffix())) {
            return ;
        }
        try {
            File watermarkImageFile = context.getAttach("WatermarkImageFile");
            FileUtil.del(watermarkImageFile);
        } catch (Exception e) {
            // 忽略错误
        }
    }

    private static void checkInside(File file, File baseDir) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }
}
