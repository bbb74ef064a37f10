/* Stand-in for the Baidu Cloud Push SDK's CustomPushNotificationBuilder: a notification with the
 * app's own layout; keeps the ids it is given. */
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder extends PushNotificationBuilder {

	private int mLayoutId;
	private int mLayoutIconId;
	private int mLayoutTitleId;
	private int mLayoutTextId;
	private int mLayoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
		mLayoutId = layoutId;
		mLayoutIconId = layoutIconId;
		mLayoutTitleId = layoutTitleId;
		mLayoutTextId = layoutTextId;
	}

	public void setLayoutDrawable(int drawableId) {
		mLayoutDrawable = drawableId;
	}

	public int getLayoutId() {
		return mLayoutId;
	}

	public int getLayoutIconId() {
		return mLayoutIconId;
	}

	public int getLayoutTitleId() {
		return mLayoutTitleId;
	}

	public int getLayoutTextId() {
		return mLayoutTextId;
	}

	public int getLayoutDrawable() {
		return mLayoutDrawable;
	}
}
