/*
 * Fills a corp WeChat template, looked up by symbol through MessageTemplateHelper, with the given
 * values and passes the text to CorpWechatUtils.sendTextMessageAll. The other overrides supply the
 * type-checked template extraction and an empty title.
 */
package com.garmetor.utils.notify;

import com.garmetor.utils.TextTemplate;
import com.garmetor.utils.corpwechat.util.CorpWechatUtils;

import java.util.Collection;
import java.util.Map;

/**
 * @description 企微通知
 */
class CorpWechatNotify extends AbstractNotify {

	@Override
	public void send(String templateSymbol, Map<String, String> vals, Collection<String> targets) {
		// The lookup consults only fetchers declared for ICorpWechatMessageTemplate or a subtype
		// of it.
		ICorpWechatMessageTemplate corpWechatMessageTemplate = getBySymbol(templateSymbol);
		// Sending stops silently when matchSendTime rejects the template or isEnable reports 0,
		// which is the interface default.
		if (!matchSendTime(corpWechatMessageTemplate) || corpWechatMessageTemplate.isEnable() == 0) {
			return;
		}
		String corpWechatMessageTemplateContent = corpWechatMessageTemplate.getCorpWechatTemplate();
		// Placeholders in the stored template are replaced with entries from vals before the text
		// is sent.
		String content = TextTemplate.mold(corpWechatMessageTemplateContent, vals);
		CorpWechatUtils.sendTextMessageAll(content, 0);

	}

	@Override
	public void send(String title, String content, Collection<String> targets) {

	}

	@Override
	protected ICorpWechatMessageTemplate getBySymbol(String templateSymbol) {

		return MessageTemplateHelper.getCorpWechatTemplateBySymbol(templateSymbol);
	}

	@Override
	protected String fetchTemplateFromMessageTemplate(IMessageTemplate messageTemplate) {
		// A template of any other channel type raises IllegalArgumentException.
		if (messageTemplate instanceof ICorpWechatMessageTemplate) {
			return ((ICorpWechatMessageTemplate) messageTemplate).getCorpWechatTemplate();
		} else {
			throw new IllegalArgumentException("不支持的模板类型");
		}
	}

	@Override
	protected String fetchTitleFromMessageTemplate(IMessageTemplate messageTemplate) {
		// This channel has no title, so an empty string is returned.
		return "";
	}
}
