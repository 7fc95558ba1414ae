package com.garmetor.utils.notify;

/**
 * @Description 消息模板Fetcher
 *
 */
public interface IMessageTemplateFetcher<T extends IMessageTemplate> {
    /**
     * 通过标识获取模版
     *
     * @param symbol symbol
     * @return T
     */
    T getBySymbol(String symbol);
}
