package com.garmetor.utils.notify;

import java.util.Set;

/**
 * @Description 站内信消息模板信息
 *
 */
public interface IWebSiteMessageTemplate extends IMessageTemplate {
    /**
     * 获取站内信模板
     *
     * @return String
     */
    String getWebSiteTemplate();

    /**
     * 获取消息类型
     * @return String
     */
    String getMessageType();

    /**
     * 获取接收者用户id
     * @return Set<Long>
     */
    Set<Long> getUserIds();

    /**
     * 获取消息标题
     *
     * @return String
     */
    String getTitle();

}
