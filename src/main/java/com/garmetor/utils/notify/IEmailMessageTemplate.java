package com.garmetor.utils.notify;

import java.util.Set;

/**
 * @Description 邮件模板信息
 *
 */
public interface IEmailMessageTemplate extends IMessageTemplate {
    /**
     * 获取邮箱内容模板
     *
     * @return String
     */
    String getEmailTemplate();

    /**
     * 获取邮箱标题模板
     *
     * @return String
     */
    String getEmailTitle();

    /**
     * 获取邮箱配置
     *
     * @return Set<String>
     */
    Set<String> getEmails();
}
