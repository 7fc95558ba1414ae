package com.garmetor.utils.notify;

import java.time.LocalDateTime;

/**
 * @Description 消息模板
 *
 */
public interface IMessageTemplate {

    /**
     * 通知开始时间
     * @return LocalDateTime
     */
    default LocalDateTime notifyTimeStart() {
        return null;
    }

    /**
     * 通知结束时间
     * @return LocalDateTime
     */
    default LocalDateTime notifyTimeEnd() {
        return null;
    }

    /**
     * 是否启用，0 表示未启用
     * @return Integer
     */
    default Integer isEnable() {
        // A template that does not override this counts as disabled, and the senders then skip it.
        return 0;
    }
}
