/*
 * Carries the data for one site message: its type, title, recipient ids, body, link, site and
 * recipient kind. It has plain getters and setters and a toString that lists every field. Nothing
 * is checked here, so any field may be null, and an ISiteMessageSender receives the object exactly
 * as the caller filled it.
 */
package com.garmetor.utils.sitemessage.dto;

import java.util.List;

/**
 * 保存站内信dto
 *
 */
public class SaveSiteMessageDTO {

    /**
     * 消息类型
     */
    private String typeId;

    /**
     * 标题
     */
    private String title;

    /**
     * 接收者用户id
     */
    private List<Long> recipientIds;

    /**
     * 内容
     */
    private String content;

    /**
     * 链接地址
     */
    private String linkAddr;

    /**
     * 站点id
     */
    private Long siteId;

    /**
     * 收件人类型
     */
    private Integer subject;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Long> getRecipientIds() {
        return recipientIds;
    }

    /**
     * The list reference itself is stored, so later changes to the caller's list also show in this
     * object.
     */
    public void setRecipientIds(List<Long> recipientIds) {
        this.recipientIds = recipientIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkAddr() {
        return linkAddr;
    }

    public void setLinkAddr(String linkAddr) {
        this.linkAddr = linkAddr;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public Integer getSubject() {
        return subject;
    }

    public void setSubject(Integer subject) {
        this.subject = subject;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the word null. A null title therefore
        // appears as title='null', and a null siteId as siteId=null. The content and recipient
        // list are printed in full.
        return "SaveSiteMessageDTO{" +
                "typeId='" + typeId + '\'' +
                ", title='" + title + '\'' +
                ", recipientIds=" + recipientIds +
                ", content='" + content + '\'' +
                ", linkAddr='" + linkAddr + '\'' +
                ", siteId=" + siteId +
                ", subject=" + subject +
                '}';
    }
}
