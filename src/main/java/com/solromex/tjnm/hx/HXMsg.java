/*
 * Immutable chat message made of a direction code and its text, both set once in the constructor.
 * The constructor accepts any int as the code.
 */
package com.solromex.tjnm.hx;

/**
 * 一条聊天消息，msgType 0 为发送，1 为接收
 */
public class HXMsg {
    private int msgType;
    private String msgText;

    public HXMsg(int msgType, String msgText) {
        this.msgType = msgType;
        this.msgText = msgText;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsgText() {
        return msgText;
    }
}
