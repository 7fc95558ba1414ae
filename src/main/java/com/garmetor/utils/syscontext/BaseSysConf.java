/*
 * Mutable holder of system settings with plain getters and setters; nothing is checked or
 * defaulted, so every field is null until set. toString prints every field, secrets included.
 */
package com.garmetor.utils.syscontext;

import java.util.List;

/**
 * 基础系统配置
 *
 *
 */
public class BaseSysConf {
    /**
     * Each field may be null; no setter rejects null or checks a range.
     */
    private String defaultStyle;
    /**
     * The four image settings are held as Long values, not as paths or urls.
     */
    private Long sysFavicon;
    private Long sysHeaderLogo;
    private Long loginLogo;
    private Long loginPoster;
    /**
     * The list setters keep the caller's list and the getters return that same list, so changes
     * through either reference show here.
     */
    private List<String> allowPicTypes;
    /**
     * Size limits are Long values with no unit or lower bound set in this class.
     */
    private Long maxPicSize;
    private List<String> allowVideoTypes;
    private Long maxVideoSize;
    private List<String> allowAudioTypes;
    private Long maxAudioSize;
    private List<String> allowDocTypes;
    private Long maxDocSize;
    /**
     * The single Integer and the list below are kept apart; neither is checked against the other.
     */
    private Integer attachCtlType;
    private List<String> attachCtlTypes;
    private Long maxAttachSize;
    /**
     * Held as a Long and an Integer with no range check.
     */
    private Long staticOss;
    private Integer storageMedium;
    /**
     * The corp, message and chat fields are stored as given.
     */
    private String corpId;
    private String corpMessageSecret;
    private Integer messageAgentId;
    private String chatId;
    private String groupChatName;

    public Long getStaticOss() {
        return staticOss;
    }

    public void setStaticOss(Long staticOss) {
        this.staticOss = staticOss;
    }

    public Integer getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(Integer storageMedium) {
        this.storageMedium = storageMedium;
    }

    public String getDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(String defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public Long getSysFavicon() {
        return sysFavicon;
    }

    public void setSysFavicon(Long sysFavicon) {
        this.sysFavicon = sysFavicon;
    }

    public Long getSysHeaderLogo() {
        return sysHeaderLogo;
    }

    public void setSysHeaderLogo(Long sysHeaderLogo) {
        this.sysHeaderLogo = sysHeaderLogo;
    }

    public Long getLoginLogo() {
        return loginLogo;
    }

    public void setLoginLogo(Long loginLogo) {
        this.loginLogo = loginLogo;
    }

    public Long getLoginPoster() {
        return loginPoster;
    }

    public void setLoginPoster(Long loginPoster) {
        this.loginPoster = loginPoster;
    }

    public List<String> getAllowPicTypes() {
        return allowPicTypes;
    }

    public void setAllowPicTypes(List<String> allowPicTypes) {
        this.allowPicTypes = allowPicTypes;
    }

    public Long getMaxPicSize() {
        return maxPicSize;
    }

    public void setMaxPicSize(Long maxPicSize) {
        this.maxPicSize = maxPicSize;
    }

    public List<String> getAllowVideoTypes() {
        return allowVideoTypes;
    }

    public void setAllowVideoTypes(List<String> allowVideoTypes) {
        this.allowVideoTypes = allowVideoTypes;
    }

    public Long getMaxVideoSize() {
        return maxVideoSize;
    }

    public void setMaxVideoSize(Long maxVideoSize) {
        this.maxVideoSize = maxVideoSize;
    }

    public List<String> getAllowAudioTypes() {
        return allowAudioTypes;
    }

    public void setAllowAudioTypes(List<String> allowAudioTypes) {
        this.allowAudioTypes = allowAudioTypes;
    }

    public Long getMaxAudioSize() {
        return maxAudioSize;
    }

    public void setMaxAudioSize(Long maxAudioSize) {
        this.maxAudioSize = maxAudioSize;
    }

    public List<String> getAllowDocTypes() {
        return allowDocTypes;
    }

    public void setAllowDocTypes(List<String> allowDocTypes) {
        this.allowDocTypes = allowDocTypes;
    }

    public Long getMaxDocSize() {
        return maxDocSize;
    }

    public void setMaxDocSize(Long maxDocSize) {
        this.maxDocSize = maxDocSize;
    }

    public Integer getAttachCtlType() {
        return attachCtlType;
    }

    public void setAttachCtlType(Integer attachCtlType) {
        this.attachCtlType = attachCtlType;
    }

    public List<String> getAttachCtlTypes() {
        return attachCtlTypes;
    }

    public void setAttachCtlTypes(List<String> attachCtlTypes) {
        this.attachCtlTypes = attachCtlTypes;
    }

    public Long getMaxAttachSize() {
        return maxAttachSize;
    }

    public void setMaxAttachSize(Long maxAttachSize) {
        this.maxAttachSize = maxAttachSize;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCorpMessageSecret() {
        return corpMessageSecret;
    }

    public void setCorpMessageSecret(String corpMessageSecret) {
        this.corpMessageSecret = corpMessageSecret;
    }

    public Integer getMessageAgentId() {
        return messageAgentId;
    }

    public void setMessageAgentId(Integer messageAgentId) {
        this.messageAgentId = messageAgentId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    @Override
    public String toString() {
        // String fields are quoted and the rest are not, so a null defaultStyle prints as
        // "defaultStyle='null'" and a null maxPicSize as "maxPicSize=null"; lists print through
        // their own toString.
        return "BaseSysConf{" +
                "defaultStyle='" + defaultStyle + '\'' +
                ", sysFavicon=" + sysFavicon +
                ", sysHeaderLogo=" + sysHeaderLogo +
                ", loginLogo=" + loginLogo +
                ", loginPoster=" + loginPoster +
                ", allowPicTypes=" + allowPicTypes +
                ", maxPicSize=" + maxPicSize +
                ", allowVideoTypes=" + allowVideoTypes +
                ", maxVideoSize=" + maxVideoSize +
                ", allowAudioTypes=" + allowAudioTypes +
                ", maxAudioSize=" + maxAudioSize +
                ", allowDocTypes=" + allowDocTypes +
                ", maxDocSize=" + maxDocSize +
                ", attachCtlType=" + attachCtlType +
                ", attachCtlTypes=" + attachCtlTypes +
                ", maxAttachSize=" + maxAttachSize +
                ", staticOss=" + staticOss +
                ", storageMedium=" + storageMedium +
                ", corpId='" + corpId + '\'' +
                ", corpMessageSecret='" + corpMessageSecret + '\'' +
                ", messageAgentId=" + messageAgentId +
                ", chatId='" + chatId + '\'' +
                ", groupChatName='" + groupChatName + '\'' +
                '}';
    }
}
