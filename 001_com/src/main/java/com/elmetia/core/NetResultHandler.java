package com.elmetia.core;

import com.kryptanium.util.PrefsUtil;
import com.elmetia.parser.response.MessageListResponse;

/**
 * Takes the result of the latest-messages pull and keeps the last message id, which the next
 * pull starts from ("kt_query_last_msgid").
 */
public class NetResultHandler {

	private static NetResultHandler instance;

	public static synchronized NetResultHandler getInstance() {
		if (instance == null) {
			instance = new NetResultHandler();
		}
		return instance;
	}

	public void handleResult(boolean success, Object result, Object error) {
		// Failures and other result types leave the stored id as it was.
		if (!success || !(result instanceof MessageListResponse)) {
			return;
		}
		String lastId = ((MessageListResponse) result).lastMessageId;
		// A reply without a last id keeps the previous one, so the next pull does not start over.
		if (lastId != null) {
			PrefsUtil.apply(PrefsUtil.getEditor(AppContext.getContext()).putString("kt_query_last_msgid", lastId));
		}
	}
}
