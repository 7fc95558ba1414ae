package com.garmetor.utils.sms;

import java.util.Collection;
import java.util.Map;

/**
 * 短信发送，provided by the host as a bean
 *
 */
public interface ISmsSender {
    /**
     * 发送短信
     *
     * @param phones   手机号
     * @param template 短信模板
     * @param vals     模板中的值
     */
    void send(Collection<String> phones, String template, Map<String, String> vals);
}
