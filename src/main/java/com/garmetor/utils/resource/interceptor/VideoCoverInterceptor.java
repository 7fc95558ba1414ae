/*
 * Prepares a video upload by copying it to a local temp file, reading its duration, and cutting a
 * JPEG cover from it. The cover is uploaded through the same resource operator before the video
 * itself goes up. preHandler leaves the cover URL, the duration and both temp files as context
 * attachments. postHandler deletes the two files and, only when the upload raised no exception,
 * copies the cover URL and duration into the upload result. Files with a non-video suffix pass
 * through both handlers untouched.
 */
package com.garmetor.utils.resource.interceptor;

import com.garmetor.utils.FileNameUtil;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.IdUtil;
import com.garmetor.utils.mediautil.MediaUtil;
import com.garmetor.utils.mediautil.VideoMetaInfo;
import com.garmetor.utils.resource.operator.AbstractResourceOperator;
import com.garmetor.utils.resource.operator.ResourceOperator;
import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 视频添加封面拦截器
 *
 */
public class VideoCoverInterceptor implements ResourceInterceptor {
    private static final Logger log = LoggerFactory.getLogger(VideoCoverInterceptor.class);


    @Override
    public void preHandler(UploadContext context) throws Exception {
        if (!FileNameUtil.isVideo(context.getSuffix())) {
            return ;
        }
        Resource videoResource = context.getResource();
        // 将视频文件写到本地，并剪切一张图片
        File videoFile = new File(FileUtil.getTmpDir(), context.getFilename());
        // The name comes from the context, so a path that leaves the temp directory is refused
        // before anything is written.
        checkInside(videoFile, new File(FileUtil.getTmpDirPath()));
        try (InputStream in = videoResource.getInputStream()) {
            FileUtil.writeFromStream(in, videoFile);
        } catch (IOException e) {
            log.info("保存视频文件到本地错误", e);
            throw e;
        }
        // 获取视频元数据
        VideoMetaInfo videoMetaInfo;
        File imgFile = null;
        UploadResult imgUploadResult;
        try {
            videoMetaInfo = MediaUtil.getVideoMetaInfo(videoFile);
            // The cover file is named from IdUtil.getId rather than from the video's name and sits
            // in the temp directory; 3000L is passed to cutVideoCover as given.
            imgFile = MediaUtil.cutVideoCover(videoFile,
                FileUtil.getTmpDirPath() + File.separator + IdUtil.getId() + ".jpg", 3000L);

            ResourceOperator resourceOperator = context.getResourceOperator();
            // The cover upload reuses this operator; for AbstractResourceOperator its context gets a
            // copy of this context's attachments, but keeps the client it opened itself: that one is
            // closed when the cover upload ends, while this upload still needs its own.
            if (resourceOperator instanceof AbstractResourceOperator) {
                AbstractResourceOperator abstractResourceOperator = (AbstractResourceOperator) resourceOperator;
                imgUploadResult = abstractResourceOperator.upload(new FileSystemResource(imgFile),
                    ctx -> context.getAttachMap().forEach(ctx.getAttachMap()::putIfAbsent));
            } else {
                imgUploadResult = resourceOperator.upload(new FileSystemResource(imgFile));
            }
        } catch (Exception e) {
            // postHandler does not run for a failed preHandler, so the temp files go here.
            FileUtil.del(videoFile);
            FileUtil.del(imgFile);
            throw e;
        }
        // The attachments are set only after every step has succeeded; the cover URL is read from
        // the cover's own upload result.
        context.putAttach(UploadContext.COVER_URL, imgUploadResult.getUrl());
        context.putAttach(UploadContext.DURATION, videoMetaInfo.getDuration());
        context.putAttach("Video_File", videoFile);
        context.putAttach("Video_Cover_File", imgFile);
    }

    @Override
    public void postHandler(UploadContext context) throws Exception {
        if (!FileNameUtil.isVideo(context.getSuffix())) {
            return ;
        }

        // 删除本地临时文件
        try {
            // Each delete has its own try block, so a failure while removing the video copy still
            // lets the cover copy be deleted.
            File videoFile = context.getAttach("Video_File");
            FileUtil.del(videoFile);
        } catch (Exception ignore) {
        }
        try {
            File videoCoverFile = context.getAttach("Video_Cover_File");
            FileUtil.del(videoCoverFile);
        } catch (Exception ignore) {
        }

        // Cleanup runs before this check, so the temp files are removed even when the video upload
        // failed; the result is filled only on success.
        if (context.hasException()) {
            return ;
        }

        UploadResult uploadResult = context.getUploadResult();
        uploadResult.setCoverUrl(context.getAttach(UploadContext.COVER_URL));
        uploadResult.setDuration(context.getAttach(UploadContext.DURATION));
    }

    private static void checkInside(File file, File baseDir) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator stops a sibling such as /tmp2 from passing as inside /tmp.
        if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }


}
