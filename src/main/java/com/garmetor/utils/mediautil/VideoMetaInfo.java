package com.garmetor.utils.mediautil;

/**
 * Meta data of a video file, read by {@link MediaUtil#getVideoMetaInfo(java.io.File)}.
 */
public class VideoMetaInfo {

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
        return "VideoMetaInfo{duration=" + duration + '}';
    }
}
