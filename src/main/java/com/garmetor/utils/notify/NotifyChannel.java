package com.garmetor.utils.notify;

import java.util.Collection;
import java.util.Map;

/**
 * @Description 通知渠道，the public way to send a notification: {@code NotifyChannel.EMAIL.send(symbol, vals, targets)}
 *
 */
public enum NotifyChannel {
    EMAIL(new EmailNotify()),
    SMS(new SmsNotify()),
    WEBSITE(new WebSiteNotify()),
    CORP_WECHAT(new CorpWechatNotify());

    private final Notify notify;

    NotifyChannel(Notify notify) {
        this.notify = notify;
    }

    /**
     * 通过该渠道发送
     *
     * @param templateSymbol 模板标识
     * @param vals           模板中的值
     * @param targets        接收者；为空时短信、站内信取模板中的接收者，企微总是发到配置的群聊
     */
    public void send(String templateSymbol, Map<String, String> vals, Collection<String> targets) {
        notify.send(templateSymbol, vals, targets);
    }
}
