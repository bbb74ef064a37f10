/* Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform. */
package cn.sharesdk.framework;

public class PlatformDb {

	String mUserId;
	String mUserName;

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}
}
