package com.garmetor.utils.social;

/**
 * 社交平台
 */
public enum SocialPlatform {
    // 微信
    WeiXin,
    // 微博
    WeiBo,
    // QQ
    QQ
}
