/* Stand-in for ShareSDK's ShareSDK entry point: one Platform per name, kept for the process. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static boolean sInited;
	private static Map<String, Platform> sPlatforms = new HashMap<>();

	public static void initSDK(Context context) {
		// The context is ignored here, unlike ShareSDK, which reads the app's settings through it.
		sInited = true;
	}

	public static void stopSDK(Context context) {
		sInited = false;
	}

	/** Whether initSDK was called and stopSDK not since (for tests). */
	public static boolean isInited() {
		return sInited;
	}

	/** The platform with the name (QQ, Wechat or SinaWeibo), or null for another name. */
	public static Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else {
				return null;
			}
			sPlatforms.put(name, platform);
		}
		return platform;
	}

	/**
	 * Test hook: gives the platform an account that its next showUser signs in with. A null
	 * userId takes the account away again.
	 */
	public static void setTestAccount(String platformName, String userId, String userName) {
		Platform platform = getPlatform(platformName);
		platform.mTestUserId = userId;
		platform.mTestUserName = userName;
	}
}
