package com.garmetor.utils.notify;

import com.garmetor.utils.TextTemplate;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Map;

/**
 * @Description 通知基类：looks up the template by its symbol, fills its title and body, then sends
 *
 */
abstract class AbstractNotify implements Notify {

    /**
     * Nothing is sent when no template has the symbol, when now is outside the template's send
     * window, or when the template is not enabled (isEnable() null or 0).
     */
    @Override
    public void send(String templateSymbol, Map<String, String> vals, Collection<String> targets) {
        IMessageTemplate messageTemplate = getBySymbol(templateSymbol);
        if (messageTemplate == null || !matchSendTime(messageTemplate)) {
            return;
        }
        Integer enable = messageTemplate.isEnable();
        if (enable == null || enable == 0) {
            return;
        }
        String title = TextTemplate.mold(fetchTitleFromMessageTemplate(messageTemplate), vals);
        String content = TextTemplate.mold(fetchTemplateFromMessageTemplate(messageTemplate), vals);
        send(title, content, targets);
    }

    /**
     * 发送已填充的消息
     *
     * @param title   标题
     * @param content 内容
     * @param targets 接收者
     */
    protected abstract void send(String title, String content, Collection<String> targets);

    /**
     * 通过标识获取模板
     *
     * @param templateSymbol 模板标识
     * @return 模板，没有时为 null
     */
    protected abstract IMessageTemplate getBySymbol(String templateSymbol);

    /**
     * 获取模板中的内容模板
     */
    protected abstract String fetchTemplateFromMessageTemplate(IMessageTemplate messageTemplate);

    /**
     * 获取模板中的标题模板
     */
    protected abstract String fetchTitleFromMessageTemplate(IMessageTemplate messageTemplate);

    /**
     * 是否在通知时间内：now is within notifyTimeStart()..notifyTimeEnd(), a null bound being open.
     * A null template never matches.
     */
    protected boolean matchSendTime(IMessageTemplate messageTemplate) {
        if (messageTemplate == null) {
            return false;
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = messageTemplate.notifyTimeStart();
        LocalDateTime end = messageTemplate.notifyTimeEnd();
        if (start != null && now.isBefore(start)) {
            return false;
        }
        return end == null || !now.isAfter(end);
    }
}
