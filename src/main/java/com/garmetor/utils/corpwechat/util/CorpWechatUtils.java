package com.garmetor.utils.corpwechat.util;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garmetor.utils.syscontext.BaseSysConf;
import com.garmetor.utils.syscontext.BaseSysUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业微信工具类, over the WeChat Work server API
 */
public class CorpWechatUtils {

	/**
	 * The system property holding the API base URL; read on each call, like ChastityUtil's settings.
	 */
	public static final String API_BASE_PROPERTY = "corpwechat.api.base";

	private static final String DEFAULT_API_BASE = "https://qyapi.weixin.qq.com";

	private CorpWechatUtils() {
	}

	/**
	 * 发送文本消息到系统配置的群聊
	 *
	 * @param content 消息内容
	 * @param safe    是否保密消息，0 否，1 是
	 * @throws RuntimeException when the API answers with a non-zero errcode
	 */
	public static void sendTextMessageAll(String content, int safe) {
		CorpWechatAccount account = getAccount();
		String accessToken = getAccessToken(account);

		JSONObject text = new JSONObject();
		text.put("content", content);
		JSONObject message = new JSONObject();
		message.put("chatid", account.getChatId());
		message.put("msgtype", "text");
		message.put("text", text);
		message.put("safe", safe);

		String url = getApiBase() + "/cgi-bin/appchat/send?access_token=" + accessToken;
		check(HttpUtil.post(url, message.toJSONString()));
	}

	/**
	 * corpId, corpMessageSecret and chatId from the system config
	 */
	private static CorpWechatAccount getAccount() {
		BaseSysConf sysConfig = BaseSysUtil.getSysConfig();
		CorpWechatAccount account = new CorpWechatAccount();
		account.setCorpId(sysConfig.getCorpId());
		account.setCorpMessageSecret(sysConfig.getCorpMessageSecret());
		account.setChatId(sysConfig.getChatId());
		return account;
	}

	private static String getAccessToken(CorpWechatAccount account) {
		Map<String, Object> params = new HashMap<>(2);
		params.put("corpid", account.getCorpId());
		params.put("corpsecret", account.getCorpMessageSecret());
		JSONObject answer = check(HttpUtil.get(getApiBase() + "/cgi-bin/gettoken", params));
		return answer.getString("access_token");
	}

	/**
	 * @return the parsed answer when its errcode is 0
	 */
	private static JSONObject check(String body) {
		JSONObject answer = JSONObject.parseObject(body);
		if (answer == null) {
			throw new RuntimeException("企业微信接口无响应");
		}
		if (answer.getIntValue("errcode") != 0) {
			throw new RuntimeException(answer.getString("errmsg"));
		}
		return answer;
	}

	private static String getApiBase() {
		String base = System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE);
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}
}
