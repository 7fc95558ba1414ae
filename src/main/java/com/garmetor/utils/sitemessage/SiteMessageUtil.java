/*
 * Gives static code access to the ISiteMessageSender bean: Spring calls init when it creates this
 * component and stores the bean in a static field, so send works only after that.
 */
package com.garmetor.utils.sitemessage;

import com.garmetor.utils.sitemessage.dto.SaveSiteMessageDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 站内消息工具类
 *
 *
 */
@Component
public class SiteMessageUtil {

    /**
     * Static so the static send can reach it; it is set only by init.
     */
    private static ISiteMessageSender siteMessageSender;

    /**
     * With required=false, startup succeeds without a sender bean; send then throws
     * IllegalStateException.
     */
    @Autowired(required = false)
    private void init(ISiteMessageSender siteMessageSender) {
        SiteMessageUtil.siteMessageSender = siteMessageSender;
    }

    /**
     * 发送站内信
     * @param saveSiteMessageDTO 站内信dto
     */
    public static void send(SaveSiteMessageDTO saveSiteMessageDTO) {
        if (siteMessageSender == null) {
            throw new IllegalStateException("No ISiteMessageSender bean is registered to send site messages");
        }
        // The DTO is passed on unchanged.
        siteMessageSender.send(saveSiteMessageDTO);
    }
}
