package com.garmetor.utils.mediautil;

/**
 * Meta data of an audio file, read by {@link MediaUtil#getMusicMetaInfo(java.io.File)}.
 */
public class MusicMetaInfo {

    /**
     * 时长，毫秒
     */
    private Long duration;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "MusicMetaInfo{duration=" + duration + '}';
    }
}
