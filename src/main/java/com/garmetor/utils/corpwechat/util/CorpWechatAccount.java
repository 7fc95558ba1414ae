/*
 * Serializable holder for a corporate messaging account's settings: corp id, message agent id,
 * message secret, chat id and group chat name, with plain getters and setters.
 */
package com.garmetor.utils.corpwechat.util;

import java.io.Serializable;

public class CorpWechatAccount implements Serializable{
     
	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2295764009002726667L;

	private String corpId;

	/**
	 * Being an int, it is 0 when never set, while the string fields are null.
	 */
	private int messageAgentId;
	
	private String corpMessageSecret;

	private String chatId;
	
	private String groupChatName;

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public int getMessageAgentId() {
		return messageAgentId;
	}

	public void setMessageAgentId(int messageAgentId) {
		this.messageAgentId = messageAgentId;
	}

	public String getCorpMessageSecret() {
		return corpMessageSecret;
	}

	public void setCorpMessageSecret(String corpMessageSecret) {
		this.corpMessageSecret = corpMessageSecret;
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

	/**
	 * Unset string fields appear as 'null' inside quotes.
	 */
	@Override
	public String toString() {
		return "CorpWechatAccount{" +
				"corpId='" + corpId + '\'' +
				", messageAgentId=" + messageAgentId +
				", corpMessageSecret='" + corpMessageSecret + '\'' +
				", chatId='" + chatId + '\'' +
				", groupChatName='" + groupChatName + '\'' +
				'}';
	}
}
