/*
 * Keeps files on the local disk under the configured store location, mapping each logical path to
 * that location plus the path through storePath. Upload writes the resource stream to the mapped
 * file. Delete, copy, move and exists work directly on mapped files, and copy and move overwrite
 * any existing target. Download copies a stored file to dir plus path, unless that is the stored
 * file itself.
 */
package com.garmetor.utils.resource.operator;

import cn.hutool.core.io.FileUtil;

import com.garmetor.utils.resource.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * 本地文件实现。
 *
 */
public class LocalResourceOperator extends AbstractResourceOperator {
    @Override
    protected UploadResult doUpload(UploadContext context) throws IOException {
        String target = storePath(context.getPath());
        try (InputStream inputStream = context.getResource().getInputStream()) {
            FileUtil.writeFromStream(inputStream, target);
        }
        return UploadResult.of(context);
    }

    @Override
    public boolean doDelete(String path) {
        return FileUtil.del(storePath(path));
    }

    @Override
    public UploadResult doCopy(String path, String dir) {
        String filename = FilenameUtils.getName(path);
        // Copying "/a/x.png" into "/b/" writes storeLocation + "/b/x.png" and returns "/b/x.png".
        FileUtil.copy(storePath(path), storePath(dir + filename), true);
        String newPath = dir + filename;
        return new UploadResult(newPath, filename);
    }

    @Override
    public UploadResult doMove(String path, String dir) {
        String filename = FilenameUtils.getName(path);
        FileUtil.move(new File(storePath(path)), new File(storePath(dir + filename)), true);
        String newPath = dir + filename;
        return new UploadResult(newPath, filename);
    }

    @Override
    public File doDownload(String path, String dir) {
        String originPath = storePath(path);
        // The target is dir plus the logical path, not the store location. With store location
        // "/data", dir "/data" and path "/a.png", both are "/data/a.png", and no copy is made.
        String downloadPath = dir + path;
        if (originPath.equals(downloadPath)) {
            return new File(originPath);
        } else {
            return FileUtil.copy(originPath, downloadPath, true);
        }
    }

    @Override
    public boolean exist(UploadContext context) {
        return FileUtil.exist(storePath(context.getPath()));
    }

    private String storePath(String path) {
        // A path that normalize cannot resolve, such as "/../x", which climbs above its root, is
        // rejected before it reaches the disk. A null path skips the check.
        if (path != null && FilenameUtils.normalize(path) == null) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        return getLocalConfig().getStoreLocation() + path;
    }

    private Config.LocalConfig getLocalConfig() {
        return Config.getInstance().getLocal();
    }
}
