package com.garmetor.utils.notify;

/**
 * @description 企微模板信息
 */
public interface ICorpWechatMessageTemplate extends IMessageTemplate {
    /**
     * 获取企微消息模板
     *
     * @return String
     */
    String getCorpWechatTemplate();

}
