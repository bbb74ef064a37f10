/* Stand-in for the Easemob IM SDK's EMConversation: the messages exchanged with one user, kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private List<EMMessage> mMessages = new ArrayList<>();

	public void addMessage(EMMessage message) {
		mMessages.add(message);
	}

	public List<EMMessage> getAllMessages() {
		return mMessages;
	}

	/** The message with the id, or null. */
	public EMMessage getMessage(String msgId) {
		for (EMMessage message : mMessages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
