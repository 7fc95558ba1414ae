package com.garmetor.utils.resource.resolve;

/**
 * Picks the shape of the response map. An unset type gets the ATTACH shape.
 */
public enum ResType {

    /** 图片资源 */
    IMG,

    /** 视频资源 */
    VIDEO,

    /** 音频资源 */
    AUDIO,

    /** 文档资源 */
    DOC,

    /** 其他附件 */
    ATTACH
}
