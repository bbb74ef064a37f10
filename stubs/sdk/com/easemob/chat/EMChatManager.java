/* Stand-in for the Easemob IM SDK's EMChatManager. There is no chat server here: conversations
 * are kept in memory per user name, login succeeds for any non-empty user name, sending always
 * succeeds, and an incoming message comes only from a test through deliverMessage. Callbacks run
 * on the caller's thread. */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** Error code given to onError for a login without a user name. */
	private static final int ERROR_INVALID_USER_NAME = 101;

	private static EMChatManager instance = new EMChatManager();

	private Map<String, EMConversation> mConversations = new HashMap<>();
	private List<EMConnectionListener> mConnectionListeners = new ArrayList<>();
	private String mCurrentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * pwd is never checked here, while the real SDK's server rejects a wrong password through
	 * onError.
	 */
	public void login(String user, String pwd, EMCallBack callback) {
		if (TextUtils.isEmpty(user)) {
			callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
			return;
		}
		mCurrentUser = user;
		callback.onSuccess();
		for (EMConnectionListener listener : new ArrayList<>(mConnectionListeners)) {
			listener.onConnected();
		}
	}

	public void logout(EMCallBack callback) {
		mCurrentUser = null;
		callback.onSuccess();
	}

	/** The logged-in user name, or null (for tests). */
	public String getCurrentUser() {
		return mCurrentUser;
	}

	/**
	 * Empty here because conversations live only in memory; the real SDK loads them from its local
	 * database.
	 */
	public void loadAllConversations() {
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	/** The conversation with the user, created empty the first time. */
	public EMConversation getConversation(String user) {
		EMConversation conversation = mConversations.get(user);
		if (conversation == null) {
			conversation = new EMConversation();
			mConversations.put(user, conversation);
		}
		return conversation;
	}

	/** Adds the message to the receiver's conversation unless a conversation has it already; reports success. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (getMessage(message.getMsgId()) == null) {
			getConversation(message.getTo()).addMessage(message);
		}
		callback.onSuccess();
	}

	/** The message with the id from any conversation, or null. */
	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : mConversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Action of the ordered broadcast sent for a new message; needs EMChat.init first. */
	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + EMChat.getInstance().mAppContext.getPackageName();
	}

	/**
	 * Test hook: a text message arrives from the user. It is stored in that user's conversation
	 * and announced by an ordered broadcast with extras "msgid", "from" and "type".
	 */
	public void deliverMessage(String from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.mFrom = from;
		message.addBody(new TextMessageBody(text));
		getConversation(from).addMessage(message);
		Context context = EMChat.getInstance().mAppContext;
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", from);
		intent.putExtra("type", message.getType().ordinal());
		context.sendOrderedBroadcast(intent, null);
	}
}
