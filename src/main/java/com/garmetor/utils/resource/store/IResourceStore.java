package com.garmetor.utils.resource.store;

import com.garmetor.utils.URLUtil;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 资源存储器
 *
 */
public interface IResourceStore {

    /**
     * @param uploadResult 文件上传结果对象
     */
    void save(UploadResult uploadResult);
    
    /**
     * 通过资源id查询上传结果
     *
     * @param id 资源id
     * @return 上传结果
     */
    UploadResult getUploadResultById(Long id);

    /**
     * 通过资源路径查询上传结果
     *
     * @param path 资源路径
     * @return 上传结果
     */
    default UploadResult getUploadResultByPath(String path) {
        // Stores that do not index resources by path keep this default, so path lookups, and url
        // and mark lookups built on them, throw for those stores.
        throw new IllegalArgumentException("暂时不支持通过Path查找资源");
    }

    /**
     * 通过资源网址查询上传结果
     *
     * @param url 资源网址
     * @return 上传结果
     */
    default UploadResult getUploadResultByUrl(String url) {
        // The url is reduced to its path and looked up by path, so this works only where
        // getUploadResultByPath is overridden.
        return getUploadResultByPath(URLUtil.getPath(url));
    }

    /**
     * 批量通过资源id查询上传结果
     *
     * @param ids 资源id集合
     * @return 上传结果
     */
    List<UploadResult> getUploadResultByIds(List<Long> ids);

    /**
     * 批量通过资源路径查询上传结果
     *
     * @param paths 资源路径集合
     * @return 上传结果
     */
    default List<UploadResult> getUploadResultByPaths(List<String> paths) {
        throw new IllegalArgumentException("暂时不支持通过Paths查找资源");
    }

    /**
     * 批量通过资源网址查询上传结果
     *
     * @param urls 资源网址集合
     * @return 上传结果
     */
    default List<UploadResult> getUploadResultByUrls(List<String> urls) {
        // Each url is reduced to its path, keeping list order and size.
        List<String> paths = urls.stream().map(URLUtil::getPath).collect(Collectors.toList());
        return getUploadResultByPaths(paths);
    }

    /**
     * 根据资源表示集合获取上传结果
     *
     * <br>会根据首个参数对象类型和参数值来推测表示的是id还是Path或者url
     *
     * @param marks 资源表示集合
     * @return 上传结果
     */
    default List<UploadResult> getUploadResults(List<? extends Serializable> marks) {

        // Only the first element decides the kind of lookup. An empty list throws
        // IndexOutOfBoundsException, and later elements are cast unchecked.
        if (marks.get(0) instanceof Long) {
            return getUploadResultByIds((List<Long>) marks);
        }

        if (marks.get(0) instanceof String) {
            String str = (String) marks.get(0);
            // Any string starting with "http", including "https", is treated as a url.
            if (str.startsWith("http")) {
                return getUploadResultByUrls((List<String>) marks);
            } else {
                return getUploadResultByPaths((List<String>) marks);
            }
        }

        // Ids must be Long; an Integer id falls through to here.
        throw new IllegalArgumentException("无法根据[" + marks + "]查找资源");
    }

    /**
     * 根据资源表示删除资源
     *
     * @param mark 资源表示 id/Path/url
     */
    void remove(Serializable mark);

    /**
     * 获取命名替换后的文件别名
     * @param alias 命名规则
     * @param siteId 站点id
     * @param groupId 组id
     * @param originType 源类型
     * @return 替换后的文件别名
     */
    String getAlias(String alias, Long siteId, Long groupId, Integer originType);
}
