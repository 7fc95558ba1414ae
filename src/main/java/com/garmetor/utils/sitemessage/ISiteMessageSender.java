package com.garmetor.utils.sitemessage;

import com.garmetor.utils.sitemessage.dto.SaveSiteMessageDTO;

import org.springframework.validation.annotation.Validated;

/**
 * 站内信发送
 *
 *
 */
public interface ISiteMessageSender {
    /**
     * 发送站内信
     * @param saveSiteMessageDTO 站内信dto
     */
    void send(@Validated SaveSiteMessageDTO saveSiteMessageDTO);
}
