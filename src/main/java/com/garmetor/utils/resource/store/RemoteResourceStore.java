/*
 * Keeps nothing locally: every id lookup runs through getUploadResults, which hands the marks to
 * the configured resource operator, and that operator must be an AbstractRemoteResourceOperator.
 * Path and url marks reach the remote side only through getUploadResults, because the single and
 * batch path lookups are left to the interface defaults, which throw. save and remove do nothing.
 */
package com.garmetor.utils.resource.store;

import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.operator.AbstractRemoteResourceOperator;
import com.garmetor.utils.resource.operator.ResourceOperator;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 将资源标识存放在远程服务上
 *
 */
public class RemoteResourceStore implements IResourceStore {

    /**
     * 不在程序内保存对象标识
     *
     * @param uploadResult
     */
    @Override
    public void save(UploadResult uploadResult) {

    }

    /**
     * 根据表示获取标识集合
     *
     * <br>通过配置的远程资源操作器查找资源，未配置远程资源操作器时抛出异常
     *
     * @param marks
     * @return 上传结果
     */
    @Override
    public List<UploadResult> getUploadResults(List<? extends Serializable> marks) {

        // Read from the configuration on each call.
        ResourceOperator resourceOperator = Config.getInstance().getResourceOperator();

        // Also true when no operator is configured, since instanceof fails on null.
        if (!(resourceOperator instanceof AbstractRemoteResourceOperator)) {
            throw new IllegalStateException("只有上传策列配置了UploadStrategy.RPC或UploadStrategy.REMOTE才能配置RemoteResourceStore");
        }

        AbstractRemoteResourceOperator remoteResourceOperator = (AbstractRemoteResourceOperator) resourceOperator;
        // Marks are passed on unchanged, whether ids, paths or urls.
        return remoteResourceOperator.getRemoteUploadResults(marks);
    }

    @Override
    public UploadResult getUploadResultById(Long id) {
        // An unknown id gives an empty remote answer, so null.
        List<UploadResult> uploadResults = getUploadResultByIds(Collections.singletonList(id));
        return uploadResults.isEmpty() ? null : uploadResults.get(0);
    }

    @Override
    public List<UploadResult> getUploadResultByIds(List<Long> ids) {
        // Goes straight to the remote operator instead of the interface's guess from the first
        // element.
        return getUploadResults(ids);
    }

    /**
     * 不保存标识对象，自然不需执行删除逻辑
     *
     * @param mark 资源表示 id/Path/url
     */
    @Override
    public void remove(Serializable mark) {

    }

    @Override
    public String getAlias(String alias, Long siteId, Long groupId, Integer originType) {
        // The alias rule is returned unchanged.
        return alias;
    }
}
