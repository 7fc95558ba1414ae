/*
 * Carries the outcome of one upload: access URL, stored path, generated filename, original name
 * and a numeric store type. It also holds an optional cover URL, duration, length, resource type
 * and id, and a free-form attach map. of(context) builds one from an UploadContext. The
 * constructors take their store type from global configuration, and the two-argument form also
 * takes its URL prefix from there.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.resolve.ResType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UploadResult implements Serializable {

    private Long id;

    private String url;

    private String path;

    private String filename;

    private String oriFilename;

    /**
     * The strategy's flag character read as a base-10 digit: a flag of '3' gives 3, and a
     * non-digit flag gives -1.
     */
    private int storeType;

    private String coverUrl;

    private Long duration;

    private Long length;

    private ResType resType;

    /**
     * Final and always present. Its values take part in Java serialization of this object, so a
     * value that is not serializable makes serialization fail. toString omits it, as it does
     * oriFilename.
     */
    private final Map<String, Object> attach = new HashMap<>();

    public UploadResult(){
    }

    /**
     * The URL is ResourceUtil's prefix followed directly by path, with no separator added.
     */
    public UploadResult(String path, String filename) {
        this(ResourceUtil.getUrlPrefix() + path, path, filename);
    }

    public UploadResult(String url, String path, String filename) {
        this.path = path;
        this.url = url;
        this.filename = filename;
        // Store type follows the global Config singleton's strategy at construction time.
        this.storeType = Character.digit(Config.getInstance().getStrategy().getFlag(), 10);
    }

    public UploadResult(String url, String path, String filename, String oriFilename) {
        this.path = path;
        this.url = url;
        this.filename = filename;
        this.oriFilename = oriFilename;
        this.storeType = Character.digit(Config.getInstance().getStrategy().getFlag(), 10);
    }

    public static UploadResult of(UploadContext context) {
        UploadResult uploadResult =
                new UploadResult(context.getAccessUrl(), context.getPath(), context.getFilename(), context.getOriFilename());
        // Overwrites the store type set by the constructor with the one from the context's config
        // copy. The two can differ when the global strategy changed after the context was wrapped.
        // The URL likewise comes from the copy through getAccessUrl.
        uploadResult.setStoreType(Character.digit(context.getConfig().getStrategy().getFlag(), 10));
        return uploadResult;
    }

    public String getOriFilename() {
        return oriFilename;
    }

    public void setOriFilename(String oriFilename) {
        this.oriFilename = oriFilename;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public ResType getResType() {
        return resType;
    }

    public void setResType(ResType resType) {
        this.resType = resType;
    }

    public void putAttach(String key, Object obj) {
        attach.put(key, obj);
    }

    public <T> T getAttach(String key) {
        return (T) attach.get(key);
    }

    @Override
    public String toString() {
        return "UploadResult{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", filename='" + filename + '\'' +
                ", storeType=" + storeType +
                ", coverUrl='" + coverUrl + '\'' +
                ", duration=" + duration +
                ", length=" + length +
                ", resType=" + resType +
                '}';
    }
}
