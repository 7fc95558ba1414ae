package com.garmetor.utils;

import cn.hutool.http.HttpUtil;

import java.io.File;

/**
 * Downloads a url into a local folder.
 */
public class DownloadUtil {

    /**
     * @return the file, named as the server or the url names it, under dir
     */
    public static File download(String url, String dir) {
        File dest = FileUtil.mkdir(dir);
        return HttpUtil.downloadFileFromUrl(url, dest);
    }
}
