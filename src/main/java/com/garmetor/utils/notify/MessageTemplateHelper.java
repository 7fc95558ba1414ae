/*
 * Finds message templates by symbol across every IMessageTemplateFetcher bean in the Spring
 * context. The bean collection is loaded lazily once and cached in a volatile static field. Typed
 * lookups keep only fetchers whose declared type argument fits the expected interface, then return
 * the first non-null template. The channel notifiers call the four typed getters, while
 * getBySymbol searches all fetchers without that filter.
 */
package com.garmetor.utils.notify;

import com.garmetor.utils.spring.SpringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * @Description 按标识从已注册的Fetcher中查找消息模板
 *
 */
class MessageTemplateHelper {
    /**
     * Assigned only once, on first use, and never refreshed. It is volatile so the double-checked
     * locking in getFetchers publishes the collection fully.
     */
    private static volatile Collection<IMessageTemplateFetcher> fetchers;

    private static Collection<IMessageTemplateFetcher> getFetchers() {
        // The second null check inside the lock keeps two threads from both querying Spring.
        // Fetcher beans registered after the first call are not seen.
        if (fetchers == null) {
            synchronized (MessageTemplateHelper.class) {
                if (fetchers == null) {
                    Map<String, IMessageTemplateFetcher> beansOfType = SpringUtil.getBeansOfType(IMessageTemplateFetcher.class);
                    fetchers = beansOfType.values();
                }
            }
        }
        return fetchers;
    }

    private static <T extends IMessageTemplate> boolean isExpectMessageTemplateFetcher(
            IMessageTemplateFetcher<?> fetcher,
            Class<T> expectMessageTemplateClass) {

        // 获取 泛型信息
        Type[] genericInterfaces = fetcher.getClass().getGenericInterfaces();
        // Only the first interface that the fetcher's class directly implements is read, and it
        // must be parameterized. For example, a class implementing
        // IMessageTemplateFetcher<IEmailMessageTemplate> yields IEmailMessageTemplate.
        ParameterizedType parameterizedType = (ParameterizedType) genericInterfaces[0];

        // The type argument must be a concrete class, not a type variable or wildcard, or this
        // cast throws ClassCastException.
        Class<?> actualTypeArgument = (Class<?>) parameterizedType.getActualTypeArguments()[0];
        // The check passes for the expected interface or any subtype of it. For example, expecting
        // ISmsMessageTemplate accepts a fetcher declared for ISmsMessageTemplate but rejects one
        // declared for IEmailMessageTemplate.
        return expectMessageTemplateClass.isAssignableFrom(actualTypeArgument);
    }

    private static <T extends IMessageTemplate> T getExpectMessageTemplateBySymbol(String symbol,
                                                                                   Class<T> expectMessageTemplateClass) {
        // Fetchers are tried in collection order, and the first matching fetcher that returns a
        // non-null template wins. A result of null means no fetcher knew the symbol.
        for (IMessageTemplateFetcher<?> fetcher : getFetchers()) {
            if (!isExpectMessageTemplateFetcher(fetcher, expectMessageTemplateClass)) {
                continue;
            }
            IMessageTemplate template = fetcher.getBySymbol(symbol);
            if (template == null) {
                continue;
            }
            // The cast is unchecked and relies on the fetcher returning the type it declares.
            return (T) template;
        }
        return null;
    }

    /**
     * Any fetcher may answer, so the first template found for the symbol is returned whatever its
     * channel, with T inferred from the caller.
     */
    static <T extends IMessageTemplate> T getBySymbol(String symbol) {
        for (IMessageTemplateFetcher fetcher : getFetchers()) {
            IMessageTemplate template = fetcher.getBySymbol(symbol);
            if (template != null) {
                return (T) template;
            }
        }
        return null;
    }

    static IEmailMessageTemplate getEmailTemplateBySymbol(String symbol) {
        return getExpectMessageTemplateBySymbol(symbol, IEmailMessageTemplate.class);
    }

    static ISmsMessageTemplate getSmsTemplateBySymbol(String symbol) {
        return getExpectMessageTemplateBySymbol(symbol, ISmsMessageTemplate.class);
    }

    static IWebSiteMessageTemplate getWebSiteTemplateBySymbol(String symbol) {
        return getExpectMessageTemplateBySymbol(symbol, IWebSiteMessageTemplate.class);
    }

    static ICorpWechatMessageTemplate getCorpWechatTemplateBySymbol(String symbol) {

        return getExpectMessageTemplateBySymbol(symbol, ICorpWechatMessageTemplate.class);
    }
}
