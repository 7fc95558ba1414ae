package com.garmetor.utils;

import cn.hutool.http.HttpException;
import cn.hutool.http.HttpUtil;

import com.garmetor.utils.lambda.LambdaUtil;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a url into a local folder.
 */
public class DownloadUtil {

    /**
     * @return the file, named as the server or the url names it, under dir
     * @throws IOException (undeclared, as the operators that call this declare it) when the
     *                     server refuses the download
     */
    public static File download(String url, String dir) {
        File dest = FileUtil.mkdir(dir);
        try {
            return HttpUtil.downloadFileFromUrl(url, dest);
        } catch (HttpException e) {
            LambdaUtil.doThrow(new IOException(e.getMessage(), e));
            return null;
        }
    }
}
