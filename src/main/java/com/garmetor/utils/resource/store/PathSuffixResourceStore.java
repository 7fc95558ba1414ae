/*
 * Keeps no records of its own: under the DYNAMIC url splice strategy, save appends "?rt=" plus the
 * upload's store type to the result's path, and getUploadResultByPath reads that suffix back to
 * choose the url prefix of the matching upload strategy, else the default prefix. Lookups by id
 * give null or an empty list and remove does nothing, so a path (or a url reduced to one) is the
 * only key that resolves. A path only gets a strategy-specific url if it was dressed by save under
 * DYNAMIC.
 */
package com.garmetor.utils.resource.store;

import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.UploadStrategy;
import com.garmetor.utils.resource.UrlSpliceStrategy;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 使用Path后拼接parameter作为key存储至第三方资源管理器
 *
 */
public class PathSuffixResourceStore implements IResourceStore {

    /**
     * 根据资源存储器配置的存储方式在path末尾追加参数，用来在访问路径时如何取获得文件信息
     *
     * @param uploadResult
     */
    @Override
    public void save(UploadResult uploadResult) {
        // Changes the caller's object in place; the dressed path is what the caller must keep to
        // look the resource up later.
        dressPath(uploadResult);
    }

    @Override
    public UploadResult getUploadResultById(Long id) {
        return null;
    }

    /**
     * 从path末尾获取存储方式参数，并据此拼接资源url
     * <p>
     * 无法从参数确定存储方式时，使用默认url前缀拼接
     *
     * @param path 资源路径
     * @return 上传结果
     */
    @Override
    public UploadResult getUploadResultByPath(String path) {

        // Stays null unless a strategy suffix matches, which is what sends the lookup to the
        // default prefix below.
        String url = null;

        if (Config.getInstance().getUrlSpliceStrategy() == UrlSpliceStrategy.DYNAMIC) {
            // 1.从参数值分别尝试拼接url
            for (UploadStrategy uploadStrategy : UploadStrategy.values()) {
                String rt = getUrlParameter(uploadStrategy);
                // The loop does not stop at a match, so if several strategies' parameters end the
                // path, the last one in enum order sets the url.
                if (path.endsWith(rt)) {
                    // A strategy with no url prefix asks for the REMOTE prefix, which throws.
                    url = Optional.ofNullable(ResourceUtil.getUrlPrefix(uploadStrategy))
                            .orElseGet(() -> ResourceUtil.getUrlPrefix(UploadStrategy.REMOTE))
                            + path.substring(0, path.length() - rt.length() - 1);
                }
            }
        }

        // Static strategy or no suffix match, e.g. "img/a.png" becomes the default prefix followed
        // by "img/a.png"; an unmatched "?..." part stays in the url.
        if (url == null) {
            url = ResourceUtil.getUrlPrefix() + path;
        }

        // The result carries only path and url, and the path is the one given, suffix included.
        UploadResult uploadResult = new UploadResult();
        uploadResult.setPath(path);
        uploadResult.setUrl(url);
        return uploadResult;
    }

    @Override
    public List<UploadResult> getUploadResultByIds(List<Long> ids) {
        return Collections.emptyList();
    }

    @Override
    public void remove(Serializable mark) {

    }

    @Override
    public String getAlias(String alias, Long siteId, Long groupId, Integer originType) {
        return alias;
    }

    /**
     * 在文件路径末尾追加rt参数作为文件存储方式
     *
     * @param uploadResult 上传结果
     */
    private void dressPath(UploadResult uploadResult) {
        if (Config.getInstance().getUrlSpliceStrategy() == UrlSpliceStrategy.DYNAMIC) {
            String path = uploadResult.getPath();
            String dressedPath;
            // A path that already holds "?" (already dressed, or carrying its own query) is kept,
            // so saving twice does not stack suffixes.
            if (path.contains("?")) {
                dressedPath = path;
            } else {
                // For example "img/a.png" becomes "img/a.png?rt=" followed by the store type.
                dressedPath = path + "?rt=" + uploadResult.getStoreType();
            }
            uploadResult.setPath(dressedPath);
        }
    }

    /**
     * Must build the same text dressPath writes; a lookup matches only when a strategy's flag
     * equals the stored store type.
     */
    private String getUrlParameter(UploadStrategy uploadStrategy) {
        return "rt=" + uploadStrategy.getFlag();
    }
}
