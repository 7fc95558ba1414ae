package com.garmetor.utils.notify;

import java.util.Collection;
import java.util.Map;

/**
 * @Description 通知
 *
 */
interface Notify {

    /**
     * 发送
     *
     * @param templateSymbol 模板标识
     * @param vals           值
     * @param targets        targets
     */
    void send(String templateSymbol, Map<String, String> vals, Collection<String> targets);

}
