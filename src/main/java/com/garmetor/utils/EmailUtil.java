package com.garmetor.utils;

import cn.hutool.extra.mail.MailUtil;

import java.util.Collection;

/**
 * Sends mail through hutool's {@link MailUtil}; its settings come from "mail.setting" on the class
 * path.
 */
public class EmailUtil {

    public static void sendHtml(Collection<String> to, String subject, String html) {
        MailUtil.send(to, subject, html, true);
    }
}
