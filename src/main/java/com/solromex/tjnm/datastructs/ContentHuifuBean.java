/*
 * Holds one reply as three strings: user name, reply text and time text. They are set by the
 * constructor or setters and read back unchanged, with no check, parsing or formatting, so null or
 * empty values pass through as given.
 */
package com.solromex.tjnm.datastructs;

public class ContentHuifuBean {
	private String userName;
	private String huifuStr;
	private String timeStr;


	public ContentHuifuBean(String userName, String huifuStr, String timeStr) {
		super();
		this.userName = userName;
		this.huifuStr = huifuStr;
		this.timeStr = timeStr;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getHuifuStr() {
		return huifuStr;
	}


	public void setHuifuStr(String huifuStr) {
		this.huifuStr = huifuStr;
	}


	public String getTimeStr() {
		return timeStr;
	}


	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	
}
