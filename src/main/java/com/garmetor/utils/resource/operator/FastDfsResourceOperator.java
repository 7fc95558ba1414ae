/*
 * Uploads, deletes, copies, downloads and checks files over FTP using the global FTP settings,
 * with the same logic as FtpResourceOperator and its own private copies of the connection and path
 * helpers. doUpload and exist use the Ftp that the inherited openClient attaches under "ftp".
 * doDelete, doCopy and doDownload open a fresh connection and close it through try-with-resources.
 * Their remote paths are dirPrefix plus path, preceded by the login directory unless dirPrefix
 * already starts with it.
 */
package com.garmetor.utils.resource.operator;

import cn.hutool.extra.ftp.Ftp;

import com.garmetor.utils.FileUtil;
import com.garmetor.utils.resource.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * FastDfs操作实现。
 *
 */
public class FastDfsResourceOperator extends FtpResourceOperator {
    @Override
    protected UploadResult doUpload(UploadContext context) throws IOException {
        Ftp ftp = context.getAttach("ftp");
        // A null client means the attached connection is gone, so a new one is opened and read
        // back from the context.
        if (ftp.getClient() == null) {
            openClient(context);
            ftp = context.getAttach("ftp");
        }
        try (InputStream in = context.getResource().getInputStream()) {
            // The upload directory is dirPrefix plus dir, e.g. "/data" and "/img/" give
            // "/data/img/".
            ftp.upload(getFtpConfig().getDirPrefix() + context.getDir(), context.getFilename(), in);
        }
        return UploadResult.of(context);
    }

    @Override
    public boolean doDelete(String path) throws IOException {
        try (Ftp ftp = openFtp()) {
            String homePath = getHomePath(ftp);
            return ftp.delFile(homePath + getFtpConfig().getDirPrefix() + path);
        }
    }

    @Override
    public UploadResult doCopy(String path, String dir) throws IOException {
        try (Ftp ftp = openFtp()) {
            String homePath = getHomePath(ftp);
            String filename = FilenameUtils.getName(path);
            // The copy goes through a local temp file named after the source file, and the finally
            // block deletes it whether or not the transfer worked.
            File tempFile = FileUtil.touch(FileUtil.getTmpDir(), filename);
            try {
                ftp.download(homePath + getFtpConfig().getDirPrefix() + path, tempFile);
                ftp.upload(getFtpConfig().getDirPrefix() + dir, tempFile);
            } finally {
                FileUtil.del(tempFile);
            }
            // Path "/a/x.png" copied into dir "/b/" gives new path "/b/x.png".
            String newPath = dir + filename;
            return new UploadResult(newPath, filename);
        }
    }

    @Override
    public File doDownload(String path, String dir) throws IOException {
        try (Ftp ftp = openFtp()) {
            String homePath = getHomePath(ftp);
            String filename = FileUtil.getName(path);
            File dest = FileUtil.touch(dir, filename);
            ftp.download(homePath + getFtpConfig().getDirPrefix() + path, dest);
            return dest;
        }
    }

    private Ftp openFtp() {
        Ftp ftp = new Ftp(getFtpConfig().getHost(),
                getFtpConfig().getPort(), getFtpConfig().getUsername(),
                getFtpConfig().getPassword());
        // After each operation the connection returns to its previous working directory, so pwd()
        // in getHomePath keeps reporting the login directory.
        ftp.setBackToPwd(true);
        return ftp;
    }

    @Override
    public boolean exist(UploadContext context) {
        Ftp ftp = context.getAttach("ftp");
        // Unlike delete, copy and download, no home path is put in front of the checked path.
        return ftp.existFile(getFtpConfig().getDirPrefix() + context.getDir() + context.getFilename());
    }

    private Config.FtpConfig getFtpConfig() {
        return Config.getInstance().getFtp();
    }

    private String getHomePath(final Ftp ftp) {
        // Login dir "/home/u" gives "/home/u/". A prefix "/home/u/files" already starts with it,
        // so "" is returned, while a prefix "files" gets "/home/u/" put in front.
        String homePath = ftp.pwd() + "/";
        if (getFtpConfig().getDirPrefix().startsWith(homePath)) {
            homePath = "";
        }
        return homePath;
    }
}
