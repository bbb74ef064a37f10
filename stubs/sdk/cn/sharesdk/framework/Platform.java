/* Stand-in for ShareSDK's Platform. There is no sign-in service here: showUser answers as a user
 * who cancelled unless a test's own call to ShareSDK.setTestAccount gave the platform an account;
 * share records what it was given and reports it done. Callbacks run on the caller's thread. */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_FOLLOWING_USER = 3;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 4;
	public static final int ACTION_SHARE = 5;
	public static final int ACTION_TIMELINE = 6;
	public static final int ACTION_USER_INFOR = 7;

	private PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private boolean mSsoDisabled;
	private boolean mAuthValid;
	private ShareParams mLastShare;
	String mTestUserId;
	String mTestUserName;

	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public boolean isAuthValid() {
		return mAuthValid;
	}

	public void SSOSetting(boolean disable) {
		mSsoDisabled = disable;
	}

	/** Forgets the signed-in account. */
	public void removeAccount() {
		mAuthValid = false;
		mDb.mUserId = null;
		mDb.mUserName = null;
	}

	/**
	 * Signs in with the test account and reports its user info ("id", "nickname"), or reports a
	 * cancel when there is none.
	 */
	public void showUser(String account) {
		if (mListener == null) {
			return;
		}
		if (mTestUserId == null) {
			mListener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		mAuthValid = true;
		mDb.mUserId = mTestUserId;
		mDb.mUserName = mTestUserName;
		HashMap<String, Object> res = new HashMap<>();
		res.put("id", mTestUserId);
		res.put("nickname", mTestUserName);
		mListener.onComplete(this, ACTION_USER_INFOR, res);
	}

	/** Records what is shared and reports it done. */
	public void share(ShareParams params) {
		mLastShare = params;
		if (mListener != null) {
			// Nothing reaches any platform, and the result map is always empty; ShareSDK sends the
			// content first and reports afterwards.
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** What share was last given, or null (for tests). */
	public ShareParams getLastShare() {
		return mLastShare;
	}

	/** Content to share. */
	public static class ShareParams {
		private String mTitle;
		private String mText;
		private String mImageUrl;
		private String mUrl;

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setText(String text) {
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
