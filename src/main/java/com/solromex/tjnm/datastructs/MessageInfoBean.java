/*
 * Wraps one server JSON response so it can be carried as a message object. jsonObject stays null
 * until setJsonObject is called.
 */
package com.solromex.tjnm.datastructs;

import org.json.JSONObject;

/**
 * 全局Handler消息中携带的服务器返回结果
 */
public class MessageInfoBean {
	private JSONObject jsonObject;

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
