/*
 * A single shared UploadResult stands for "no upload". Its constructor is private and the one
 * instance is INSTANCE. Each overridden setter ignores its argument and stores a fixed value: ""
 * for url, path, filename, original filename and cover URL, null for id, duration, length and
 * resType, and Integer.MIN_VALUE for storeType. Attachments are discarded, so one caller's writes
 * through these methods cannot reach another caller holding the same instance.
 */
package com.garmetor.utils.resource;

import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.resolve.ResType;

/**
 * 空的 UPloadResult 多个地方共享一个 实例
 */
public class EmptyUploadResult extends UploadResult{
    public static final EmptyUploadResult INSTANCE = new EmptyUploadResult();

    /**
     * These setter calls dispatch to the overrides below. For example, setUrl(null) stores ""
     * rather than null.
     */
    private EmptyUploadResult(){
        super();
        setCoverUrl(null);
        setId(null);
        setUrl(null);
        setFilename(null);
        setStoreType(Integer.MIN_VALUE);
        setResType(null);
        setPath(null);
        setLength(null);
        setDuration(null);
    }
    @Override
    public void setId(Long id) {
        super.setId(null);
    }

    @Override
    public void setUrl(String url) {
        super.setUrl("");
    }

    @Override
    public void setPath(String path) {
        super.setPath("");
    }

    @Override
    public void setFilename(String filename) {
        // Setting the filename also resets the original filename, so the two cannot diverge.
        super.setFilename("");
        super.setOriFilename("");
    }

    @Override
    public void setStoreType(int storeType) {
        super.setStoreType(Integer.MIN_VALUE);
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        super.setCoverUrl("");
    }

    @Override
    public void setDuration(Long duration) {
        super.setDuration(null);
    }

    @Override
    public void setLength(Long length) {
        super.setLength(null);
    }

    @Override
    public void setResType(ResType resType) {
        super.setResType(null);
    }

    @Override
    public void putAttach(String key, Object obj) {
        // do nothing
    }

    /**
     * Returns null for every key, since putAttach never stores anything.
     */
    @Override
    public <T> T getAttach(String key) {
        return null;
    }
}
