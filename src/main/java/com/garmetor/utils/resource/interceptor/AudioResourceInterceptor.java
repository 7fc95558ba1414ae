/*
 * Copies an uploaded audio file to a local temp file before the upload, reads its duration from
 * that copy, and hands the duration to the upload result afterwards. preHandler writes the copy
 * and checks that its path stays inside the temp directory. It then stores the duration and the
 * File as context attachments. postHandler reads the File back to delete it, and copies the
 * duration into the result only when the upload raised no exception. Files with a non-audio suffix
 * pass through both handlers untouched.
 */
package com.garmetor.utils.resource.interceptor;

import com.garmetor.utils.FileNameUtil;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.mediautil.MediaUtil;
import com.garmetor.utils.mediautil.MusicMetaInfo;
import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

public class AudioResourceInterceptor implements ResourceInterceptor {
    private static final Logger log = LoggerFactory.getLogger(AudioResourceInterceptor.class);


    @Override
    public void preHandler(UploadContext context) throws Exception {
        if (!FileNameUtil.isAudio(context.getSuffix())) {
            return ;
        }
        Resource audioResource = context.getResource();
        // 将音频文件写到本地
        File audioFile = new File(FileUtil.getTmpDir(), context.getFilename());
        // The filename comes from the context, so a name that climbs out of the temp directory is
        // rejected here before any byte is written.
        checkInside(audioFile, new File(FileUtil.getTmpDirPath()));
        try (InputStream in = audioResource.getInputStream()) {
            FileUtil.writeFromStream(in, audioFile);
        } catch (IOException e) {
            log.info("保存音频文件到本地错误", e);
            throw e;
        }
        // 获取音频元数据
        MusicMetaInfo musicMetaInfo;
        try {
            musicMetaInfo = MediaUtil.getMusicMetaInfo(audioFile);
        } catch (Exception e) {
            // postHandler does not run for a failed preHandler, so the temp copy goes here.
            FileUtil.del(audioFile);
            throw e;
        }

        context.putAttach(UploadContext.DURATION, musicMetaInfo.getDuration());
        context.putAttach("Audio_File", audioFile);

    }

    @Override
    public void postHandler(UploadContext context) throws Exception {
        if (!FileNameUtil.isAudio(context.getSuffix())) {
            return ;
        }

        // 删除本地临时文件
        try {
            // Deletion runs before the exception check, so the copy is removed whether or not the
            // upload failed; any error here, such as a missing attachment, is swallowed.
            File audioFile = context.getAttach("Audio_File");
            FileUtil.del(audioFile);
        } catch (Exception ignore) {
        }

        if (context.hasException()) {
            return ;
        }

        UploadResult uploadResult = context.getUploadResult();
        uploadResult.setDuration(context.getAttach(UploadContext.DURATION));
    }

    private static void checkInside(File file, File baseDir) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended so that a sibling such as /tmp2/x does not pass as inside
        // /tmp: for base /tmp the required prefix is /tmp/.
        if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }


}
