/* Stand-in for the Baidu Cloud Push SDK's PushNotificationBuilder: keeps the notification settings. */
package com.baidu.android.pushservice;

/**
 * Only stores settings, unlike the SDK class, which also builds a Notification from them.
 */
public abstract class PushNotificationBuilder {

	private int mNotificationFlags;
	private int mNotificationDefaults;
	private int mStatusbarIcon;
	private String mNotificationSound;

	public void setNotificationFlags(int flags) {
		mNotificationFlags = flags;
	}

	public int getNotificationFlags() {
		return mNotificationFlags;
	}

	public void setNotificationDefaults(int defaults) {
		mNotificationDefaults = defaults;
	}

	public int getNotificationDefaults() {
		return mNotificationDefaults;
	}

	public void setStatusbarIcon(int icon) {
		mStatusbarIcon = icon;
	}

	public int getStatusbarIcon() {
		return mStatusbarIcon;
	}

	public void setNotificationSound(String sound) {
		mNotificationSound = sound;
	}

	public String getNotificationSound() {
		return mNotificationSound;
	}
}
