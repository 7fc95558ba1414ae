/*
 * SMS channel that looks up an ISmsMessageTemplate by symbol and checks that it exists, is within
 * its send time and is enabled. It then hands the template text, the recipient numbers and the
 * values to SmsUtil.sendSys. The template text is passed unfilled together with vals, instead of
 * being merged with TextTemplate here.
 */
package com.garmetor.utils.notify;

import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.sms.SmsUtil;

import java.util.Collection;
import java.util.Map;

/**
 * @Description 短信通知
 *
 */
class SmsNotify extends AbstractNotify {
    @Override
    public void send(String templateSymbol, Map<String, String> vals, Collection<String> targets) {

        ISmsMessageTemplate smsMessageTemplate = getBySymbol(templateSymbol);
        // A symbol with no SMS template is skipped silently rather than failing.
        if (smsMessageTemplate == null) {
            return;
        }
        if (!matchSendTime(smsMessageTemplate) || smsMessageTemplate.isEnable() == 0) {
            return;
        }
        String smsMessageTemplateContent = smsMessageTemplate.getSmsTemplate();
        // When the caller supplies no targets, the phone numbers configured on the template are
        // used instead.
        if (CollectionUtil.isEmpty(targets)) {
            targets = smsMessageTemplate.getPhone();
        }
        SmsUtil.sendSys(targets, smsMessageTemplateContent, vals);
    }

    @Override
    public void send(String title, String notifyContent, Collection<String> phones) {
    }

    @Override
    protected ISmsMessageTemplate getBySymbol(String templateSymbol) {

        return MessageTemplateHelper.getSmsTemplateBySymbol(templateSymbol);
    }

    @Override
    protected String fetchTemplateFromMessageTemplate(IMessageTemplate messageTemplate) {
        if (messageTemplate instanceof ISmsMessageTemplate) {
            // Any other template type raises IllegalArgumentException.
            return ((ISmsMessageTemplate) messageTemplate).getSmsTemplate();
        } else {
            throw new IllegalArgumentException("不支持的模板类型");
        }
    }

    @Override
    protected String fetchTitleFromMessageTemplate(IMessageTemplate messageTemplate) {
        // SMS has no title, so an empty string is returned.
        return "";
    }
}
