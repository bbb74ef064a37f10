/* Stand-in for the Easemob IM SDK's EMMessage: one chat message with a unique id. */
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	private Type mType;
	private Direct mDirect;
	private String mMsgId = UUID.randomUUID().toString();
	private MessageBody mBody;
	private String mTo;
	String mFrom;

	/** Kind of content. */
	public enum Type {
		TXT
	}

	/** Sent by this user, or received. */
	public enum Direct {
		SEND, RECEIVE
	}

	private EMMessage(Type type, Direct direct) {
		mType = type;
		mDirect = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setReceipt(String to) {
		mTo = to;
	}

	/** The user this message was sent to. */
	public String getTo() {
		return mTo;
	}

	/** The user this message came from. */
	public String getFrom() {
		return mFrom;
	}

	public Type getType() {
		return mType;
	}

	public Direct getDirect() {
		return mDirect;
	}

	public String getMsgId() {
		return mMsgId;
	}
}
