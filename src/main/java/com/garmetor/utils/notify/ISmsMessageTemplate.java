package com.garmetor.utils.notify;

import java.util.Set;

/**
 * @Description 短信模板信息
 *
 */
public interface ISmsMessageTemplate extends IMessageTemplate {
    /**
     * 获取短信模板
     *
     * @return String
     */
    String getSmsTemplate();

    /**
     * 获取电话号码
     *
     * @return Set<String>
     */
    Set<String> getPhone();
}
