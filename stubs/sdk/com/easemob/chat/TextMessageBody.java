/* Stand-in for the Easemob IM SDK's TextMessageBody: a text message's content. */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private String mMessage;

	public TextMessageBody(String msg) {
		mMessage = msg;
	}

	public String getMessage() {
		return mMessage;
	}
}
