package com.garmetor.utils.sms;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 短信工具类：hands messages to the host's {@link ISmsSender} bean
 *
 */
@Component
public class SmsUtil {

    private static ISmsSender smsSender;

    /**
     * With required=false, startup succeeds without a sender bean; sendSys then throws
     * IllegalStateException.
     */
    @Autowired(required = false)
    private void init(ISmsSender smsSender) {
        SmsUtil.smsSender = smsSender;
    }

    /**
     * 发送系统短信
     *
     * @param phones   手机号
     * @param template 短信模板
     * @param vals     模板中的值
     */
    public static void sendSys(Collection<String> phones, String template, Map<String, String> vals) {
        if (smsSender == null) {
            throw new IllegalStateException("No ISmsSender bean is registered to send SMS");
        }
        smsSender.send(phones, template, vals);
    }
}
