/*
 * Email channel that resolves templates declared for IEmailMessageTemplate through
 * MessageTemplateHelper and sends mail with EmailUtil.sendHtml. The symbol-based send is inherited
 * from AbstractNotify. This class supplies that send with the lookup, the type-checked extraction
 * of title and body, and the HTML send to the given addresses.
 */
package com.garmetor.utils.notify;

import com.garmetor.utils.EmailUtil;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 邮箱通知
 *
 */
class EmailNotify extends AbstractNotify {

	private static final Logger log = LoggerFactory.getLogger(EmailNotify.class);

	@Override
	protected void send(String title, String content, Collection<String> emails) {
		// The content goes out as HTML, so template output is read as markup rather than plain
		// text.
		EmailUtil.sendHtml(emails, title, content);
	}

	@Override
	protected IMessageTemplate getBySymbol(String templateSymbol) {
		return MessageTemplateHelper.getEmailTemplateBySymbol(templateSymbol);
	}

	@Override
	protected String fetchTemplateFromMessageTemplate(IMessageTemplate messageTemplate) {
		// Both body and title require an IEmailMessageTemplate, and any other template type raises
		// IllegalArgumentException.
		if (messageTemplate instanceof IEmailMessageTemplate) {
			return ((IEmailMessageTemplate) messageTemplate).getEmailTemplate();
		} else {
			throw new IllegalArgumentException("不支持的模板类型");
		}
	}

	@Override
	protected String fetchTitleFromMessageTemplate(IMessageTemplate messageTemplate) {
		if (messageTemplate instanceof IEmailMessageTemplate) {
			return ((IEmailMessageTemplate) messageTemplate).getEmailTitle();
		} else {
			throw new IllegalArgumentException("不支持的模板类型");
		}
	}
}
