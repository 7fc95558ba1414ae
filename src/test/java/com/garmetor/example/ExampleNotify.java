/*
 * Supplies the notification hooks a host must provide, backed by static in-memory collections. One
 * Template class implements all four template interfaces, and the four fetcher beans all read the
 * shared TEMPLATES map by symbol, so a single entry serves email, SMS, site and corporate WeChat
 * lookups. The SMS sender renders each text with TextTemplate.mold and records it per phone in
 * SENT_SMS. The site sender records the DTO in SENT_SITE. Concurrent collections let request
 * threads and the code reading the results touch them at once.
 */
package com.garmetor.example;

import com.garmetor.utils.TextTemplate;
import com.garmetor.utils.notify.*;
import com.garmetor.utils.sitemessage.ISiteMessageSender;
import com.garmetor.utils.sitemessage.dto.SaveSiteMessageDTO;
import com.garmetor.utils.sms.ISmsSender;

import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * The host's notification side: message templates by symbol (a real host keeps them in its
 * database), one fetcher per template type, and SMS and site-message senders that keep what they
 * send (a real host hands it to its SMS provider and its message table).
 */
public class ExampleNotify {

    /**
     * A symbol missing from the map makes every fetcher return null. A null symbol throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static final Map<String, Template> TEMPLATES = new ConcurrentHashMap<>();
    /**
     * Each add copies the backing array, so a reader iterates a stable snapshot while sends keep
     * appending.
     */
    public static final List<String> SENT_SMS = new CopyOnWriteArrayList<>();
    public static final List<SaveSiteMessageDTO> SENT_SITE = new CopyOnWriteArrayList<>();

    public static class Template implements IEmailMessageTemplate, ISmsMessageTemplate,
            IWebSiteMessageTemplate, ICorpWechatMessageTemplate {
        /**
         * body is the template text for every channel, and title serves both the email and the
         * site message.
         */
        public String title, body, type;
        /**
         * The defaults keep the getters from returning null: enabled is 1 and the address sets are
         * empty, immutable sets until a field is reassigned.
         */
        public Integer enable = 1;
        public LocalDateTime start, end;
        public Set<String> emails = Set.of(), phones = Set.of();
        public Set<Long> userIds = Set.of();

        public String getEmailTemplate() { return body; }
        public String getEmailTitle() { return title; }
        public Set<String> getEmails() { return emails; }
        public String getSmsTemplate() { return body; }
        public Set<String> getPhone() { return phones; }
        public String getWebSiteTemplate() { return body; }
        public String getMessageType() { return type; }
        public Set<Long> getUserIds() { return userIds; }
        public String getTitle() { return title; }
        public String getCorpWechatTemplate() { return body; }
        public LocalDateTime notifyTimeStart() { return start; }
        public LocalDateTime notifyTimeEnd() { return end; }
        public Integer isEnable() { return enable; }
    }

    @Component
    static class EmailTemplates implements IMessageTemplateFetcher<IEmailMessageTemplate> {
        public IEmailMessageTemplate getBySymbol(String symbol) { return TEMPLATES.get(symbol); }
    }

    @Component
    static class SmsTemplates implements IMessageTemplateFetcher<ISmsMessageTemplate> {
        public ISmsMessageTemplate getBySymbol(String symbol) { return TEMPLATES.get(symbol); }
    }

    @Component
    static class SiteTemplates implements IMessageTemplateFetcher<IWebSiteMessageTemplate> {
        public IWebSiteMessageTemplate getBySymbol(String symbol) { return TEMPLATES.get(symbol); }
    }

    @Component
    static class CorpWechatTemplates implements IMessageTemplateFetcher<ICorpWechatMessageTemplate> {
        public ICorpWechatMessageTemplate getBySymbol(String symbol) { return TEMPLATES.get(symbol); }
    }

    @Component
    static class SmsSender implements ISmsSender {
        public void send(Collection<String> phones, String template, Map<String, String> vals) {
            // This adds one entry per phone and renders the template again for each one. For
            // example, phones [a, b] give "a <text>" and "b <text>".
            phones.forEach(phone -> SENT_SMS.add(phone + " " + TextTemplate.mold(template, vals)));
        }
    }

    @Component
    static class SiteSender implements ISiteMessageSender {
        /**
         * The DTO is stored by reference, so later changes by the caller show in SENT_SITE.
         */
        public void send(SaveSiteMessageDTO dto) { SENT_SITE.add(dto); }
    }
}
