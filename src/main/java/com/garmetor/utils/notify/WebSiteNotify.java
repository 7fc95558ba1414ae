/*
 * Builds an in-site message from a template looked up by symbol and sends it through
 * SiteMessageUtil. The template supplies the message type, the title, the default recipients and
 * the body template. The values map supplies placeholder values plus the reserved keys linkAddr,
 * siteId and subject. Nothing is sent when the time check fails or the template is disabled.
 */
package com.garmetor.utils.notify;

import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.TextTemplate;
import com.garmetor.utils.sitemessage.SiteMessageUtil;
import com.garmetor.utils.sitemessage.dto.SaveSiteMessageDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSiteNotify extends AbstractNotify {

    private static final Logger log = LoggerFactory.getLogger(WebSiteNotify.class);

    @Override
    public void send(String templateSymbol, Map<String, String> vals, Collection<String> targets) {
        IWebSiteMessageTemplate webSiteMessageTemplate = getBySymbol(templateSymbol);
        if (!matchSendTime(webSiteMessageTemplate) || webSiteMessageTemplate.isEnable() == 0) {
            return;
        }
        SaveSiteMessageDTO saveSiteMessageDTO = new SaveSiteMessageDTO();
        saveSiteMessageDTO.setTypeId(webSiteMessageTemplate.getMessageType());
        saveSiteMessageDTO.setTitle(webSiteMessageTemplate.getTitle());
        List<Long> recipientIds;
        // Explicit targets override the template's user ids. Each target must be a numeric string,
        // so "42" becomes 42L, and any other value throws NumberFormatException.
        if (CollectionUtil.isEmpty(targets)) {
            recipientIds = new ArrayList<>(webSiteMessageTemplate.getUserIds());
        } else {
            recipientIds = targets.stream().map(Long::parseLong).collect(Collectors.toList());
        }
        saveSiteMessageDTO.setRecipientIds(recipientIds);
        // The whole vals map, reserved keys included, goes to TextTemplate.mold.
        saveSiteMessageDTO.setContent(TextTemplate.mold(webSiteMessageTemplate.getWebSiteTemplate(), vals));
        saveSiteMessageDTO.setLinkAddr(vals.get("linkAddr"));
        String siteId = vals.get("siteId");


        // siteId is optional, but when present it must parse as a long.
        if(siteId != null){
            saveSiteMessageDTO.setSiteId(Long.parseLong(siteId));
        }

        String subject = vals.get("subject");

        // subject is required: a blank or missing value throws IllegalArgumentException before
        // anything is sent, and a non-numeric one throws NumberFormatException.
        if(StringUtils.isBlank(subject)) {
            throw new IllegalArgumentException("[收件人类型]不能为空！");
        }
        saveSiteMessageDTO.setSubject(Integer.parseInt(subject));

        if (log.isDebugEnabled()) {
            log.debug("站内信发送参数：[{}]", saveSiteMessageDTO);
        }
        SiteMessageUtil.send(saveSiteMessageDTO);
    }

    @Override
    protected IWebSiteMessageTemplate getBySymbol(String templateSymbol) {
        return MessageTemplateHelper.getWebSiteTemplateBySymbol(templateSymbol);
    }

    @Override
    protected void send(String title, String content, Collection<String> targets) {

    }

    @Override
    protected String fetchTemplateFromMessageTemplate(IMessageTemplate messageTemplate) {
        return null;
    }

    @Override
    protected String fetchTitleFromMessageTemplate(IMessageTemplate messageTemplate) {
        return null;
    }
}
