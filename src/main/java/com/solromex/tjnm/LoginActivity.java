/*
 * Signs the user in, either by phone number and password or through QQ, Wechat or SinaWeibo via
 * ShareSDK. Both paths store the user name, uuid and isAutoLogin=true in the "login" preferences
 * and in NMApplication, then call toMainActivity. On a later start, findView reads those
 * preferences and goes straight to the main screen when a uuid is stored. In the third-party path,
 * authorize's listener posts results to handler, which calls uploadUserId. The server then either
 * returns a bound account or leads to BindActivity. toMainActivity forwards the FLAG extra from
 * the current intent, which onNewIntent keeps up to date.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	final private String TAG = "LoginActivity";
	private Context mContext;

	private boolean isRememberPwd;
	/**
	 * Request code for RegisterActivity, matched in onActivityResult.
	 */
	private static final int REQUESTCODE_REGISTER = 0;

	private EditText password;
	private AutoClearEditText phoneNum;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_login);
		init();
		findView();
		setupThirdLoginView();

		ShareSDK.initSDK(this);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		// getClass().getSimpleName(), used as the tag for every request here, is also
		// "LoginActivity", so this cancels pending requests when the screen stops.
		cancelRequest(TAG);
		super.onStop();
	}

	/**
	 * 初始化
	 */
	private void init() {
		addNetworkFonction();

		addOnClickListener(this, R.id.login_login, R.id.login_register, R.id.login_forgetpwd);
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		phoneNum = (AutoClearEditText) findViewById(R.id.login_phonenum);
		password = (EditText) findViewById(R.id.login_pwd);

		// Mode 0 is Context.MODE_PRIVATE; the same "login" file is written after each successful
		// login.
		SharedPreferences sp = getSharedPreferences("login", 0);
		boolean isAutoLogin = sp.getBoolean("isAutoLogin", false);
		LogUtil.LogE("[auto login]" + isAutoLogin);

		if (isAutoLogin) {
			String uname = sp.getString("uname", "");
			phoneNum.setText(uname);
			NMApplication.getInstance().setCurrentUserName(uname);

			// "none" is the marker for no stored session. With a stored uuid, the user goes to the
			// main screen with no server check.
			String uuid = sp.getString("uuid", "none");
			LogUtil.LogE("[uuid]" + !uuid.equals("none"));
			if (!uuid.equals("none")) {
				NMApplication.getInstance().setUuId(uuid);
				toMainActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login:
			doLogin();
			break;
		case R.id.login_forgetpwd:
			openActivity(ForgetPwdActivity.class);
			break;
		case R.id.login_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REQUESTCODE_REGISTER);
			break;
		}
	}

	/**
	 * 手机号登录
	 */
	private void doLogin() {
		final String phoneNumStr = phoneNum.getText().toString();
		final String passwordStr = password.getText().toString();
		// Only the phone format is checked; an empty password is still sent as typed.
		if (!StringUtil.isMobileNO(phoneNumStr)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress();
		JSONObject loginJson = new JSONObject();
		try {
			loginJson.put("phone", phoneNumStr);
			loginJson.put("password", passwordStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestData(loginJson, Constant.ServerURL + Constant.LOGIN, getClass().getSimpleName(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "result:" + response.optString("result"));

						try {
							stopProgress();
							// A result of "0" means success; any other result shows the server's
							// "msg" text.
							if (response.getString("result").equals("0")) {
								NMApplication.getInstance().setCurrentUserName(phoneNumStr);

								SharedPreferences sp = getSharedPreferences("login", 0);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uname", phoneNumStr);
								editor.commit();

								// If "uuId" is missing, the user name has already been saved and
								// set, but no uuid is stored and the screen stays open.
								String uuId = response.getString("uuId");
								NMApplication.getInstance().setUuId(uuId);

								sp.edit().putString("uuid", uuId).commit();
								sp.edit().putBoolean("isAutoLogin", true).commit();
								toMainActivity();
							} else {
								String msg = response.getString("msg");
								Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Progress is stopped on a parse failure too, since the success
							// branch's stopProgress may not have run.
							stopProgress();
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						stopProgress();
						Toast.makeText(LoginActivity.this, errorInfo, Toast.LENGTH_SHORT).show();

					}
				});

	}

	@Override
	public void onDestroy() {
		cancelRequest(getClass().getSimpleName());
		stopProgress();
		super.onDestroy();

		// The SDK started in onCreate is stopped only when the activity is destroyed.
		ShareSDK.stopSDK(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The register screen returns the phone number and password, which are
		// filled in here for login.
		if (RESULT_OK == resultCode && requestCode == REQUESTCODE_REGISTER) {
			// 获取到的结果
			phoneNum.setText(data.getStringExtra("phone"));
			password.setText(data.getStringExtra("pwd"));
		}

	}

	/**
	 * 设置第三方登陆界面，并加入事件响应
	 */
	public void setupThirdLoginView() {
		final TextView third_login_title = (TextView) findViewById(R.id.third_login_title);
		final LinearLayout third_login = (LinearLayout) findViewById(R.id.third_login);

		third_login_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only GONE and VISIBLE are toggled; an INVISIBLE panel is left as it is.
				if (third_login.getVisibility() == View.GONE) {
					third_login.setVisibility(View.VISIBLE);
					third_login_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.third_login_up, 0);
				} else if (third_login.getVisibility() == View.VISIBLE) {
					third_login.setVisibility(View.GONE);
					third_login_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.third_login_down, 0);
				}
			}
		});

		final int count = third_login.getChildCount();

		// Each child's id is reassigned to its index. The click loop then maps id j to doThirdPartyLogin(j):
		// 0 is QQ, 1 is Wechat, 2 is SinaWeibo.
		for (int i = 0; i < count; i++) {
			third_login.getChildAt(i).setId(i);
			third_login.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Because ids were set to indexes, the matching j is the view's id; an id
					// outside 0 to count-1 triggers nothing.
					for (int j = 0; j < count; j++) {
						if (v.getId() == j) {
							doThirdPartyLogin(j);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 第三方登录
	 */
	private void doThirdPartyLogin(int id) {

		// Progress started here is stopped by the handler on cancel or error, or by uploadUserId's
		// callbacks.
		showProgress();

		// QQ is the default, so an index other than 0, 1 or 2 still authorizes with QQ.
		Platform platform = ShareSDK.getPlatform(QQ.NAME);

		switch (id) {
		case 0:
			platform = ShareSDK.getPlatform(QQ.NAME);
			break;
		case 1:

			platform = ShareSDK.getPlatform(Wechat.NAME);
			break;
		case 2:
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			break;
		}
		authorize(platform);

	}

	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(new PlatformActionListener() {

				public void onError(Platform platform, int action, Throwable t) {
					// Only failures of the user-info action reach the handler. The account is
					// removed on every error or cancel, so the next try asks for authorization
					// again.
					if (action == Platform.ACTION_USER_INFOR) {
						handler.sendEmptyMessage(MSG_AUTH_ERROR);
					}
					t.printStackTrace();
					platform.removeAccount();
				}

				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					if (action == Platform.ACTION_USER_INFOR) {
						Message msg = new Message();
						msg.what = MSG_AUTH_COMPLETE;
						// Platform and result map are packed as an Object[]; the handler reads
						// them back by index 0 and 1.
						msg.obj = new Object[] { platform, res };
						handler.sendMessage(msg);
					}
				}

				public void onCancel(Platform platform, int action) {
					if (action == Platform.ACTION_USER_INFOR) {
						handler.sendEmptyMessage(MSG_AUTH_CANCEL);
					}
					platform.removeAccount();
				}

			});

			// 判断指定平台是否已经完成授权
			if (plat.isAuthValid()) {
				String userId = plat.getDb().getUserId();
				if (userId != null) {
					LogUtil.LogD(userId);
					uploadUserId(userId, plat.getName(), plat.getDb().getUserName());
					return;
				}
			}
			plat.SSOSetting(false);
			// showUser(null) asks for the signed-in user's info. Its outcome reaches the listener
			// above under ACTION_USER_INFOR.
			plat.showUser(null);
		}
	}

	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * This Handler is created with the no-argument constructor during activity construction, so it
	 * handles messages on that thread's looper, where the Toasts and progress calls run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				// 取消授权
				Toast.makeText(mContext, "授权操作已取消", Toast.LENGTH_SHORT).show();
				stopProgress();
			}
				break;
			case MSG_AUTH_ERROR: {
				// 授权失败
				Toast.makeText(mContext, "授权操作遇到错误", Toast.LENGTH_SHORT).show();
				stopProgress();
			}
				break;
			case MSG_AUTH_COMPLETE: {
				// 授权成功
				Object[] objs = (Object[]) msg.obj;
				@SuppressWarnings({ "unchecked" })
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				LogUtil.LogD(res.toString());

				Platform platform = (Platform) objs[0];
				String platName = platform.getName();

				getMarkSource(platName);

				String userId = platform.getDb().getUserId();
				String userName = platform.getDb().getUserName();

				uploadUserId(userId, platName, userName);
			}
				break;
			}
		}
	};

	/**
	 * Maps a Platform action constant to its name, and any other value to "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * QQ gives 1, Wechat 2 and SinaWeibo 3; any other platform name falls back to 1, the same as
	 * QQ.
	 */
	private int getMarkSource(String platName) {
		// 标识来源
		int markSource = 1;

		if (platName.equals(QQ.NAME)) {
			markSource = 1;
		} else if (platName.equals(Wechat.NAME)) {
			markSource = 2;
		} else if (platName.equals(SinaWeibo.NAME)) {
			markSource = 3;
		}
		return markSource;
	}

	/**
	 * 上传第三方平台的id
	 * 
	 * @param userId
	 */
	private void uploadUserId(final String userId, String platName, final String userName) {
		LogUtil.LogD(userId);

		// 标识来源
		final int markSource = getMarkSource(platName);

		JSONObject params = new JSONObject();
		try {
			// identityMark is the platform's user id; markSource tells the server which platform
			// it belongs to.
			params.put("identityMark", userId);
			params.put("markSource", markSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.LogD("params:" + params.toString());
		LogUtil.LogD("url:" + Constant.ServerURL + Constant.THIRD_PARTY_LOGIN_IS_BIND);
		requestData(params, Constant.ServerURL + Constant.THIRD_PARTY_LOGIN_IS_BIND, getClass().getSimpleName(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();

						LogUtil.LogD("response:" + JsonUtil.getString(response, "result"));
						// 判断是否绑定
						if (JsonUtil.getString(response, "result").equals("0")) {
							// 已经被绑定，跳转到主页
							String uuId = JsonUtil.getString(response, "uuId");
							String phone = JsonUtil.getString(response, "phone");

							NMApplication.getInstance().setUuId(uuId);
							NMApplication.getInstance().setCurrentUserName(phone);

							SharedPreferences sp = getSharedPreferences("login", 0);
							sp.edit().putString("uuid", uuId).commit();
							sp.edit().putString("uname", phone).commit();
							sp.edit().putBoolean("isAutoLogin", true).commit();

							toMainActivity();
						} else {
							// 未被绑定，跳转到绑定界面
							Intent intent = new Intent(LoginActivity.this, BindActivity.class);
							intent.putExtra("identityMark", userId);
							intent.putExtra("markSource", markSource);
							intent.putExtra("userName", userName);
							startActivity(intent);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						stopProgress();
						Toast.makeText(LoginActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets toMainActivity read the FLAG from the newest launch instead of
		// the first.
		setIntent(intent);
	}

	/**
	 * 跳转到主页
	 */
	private void toMainActivity() {
		String flag = "";

		Intent it = this.getIntent();
		// 获取flag，判断当前登录后的操作
		if (it != null) {
			String tempFlag = it.getStringExtra("FLAG");
			// 防止空指针
			flag = tempFlag == null ? "" : tempFlag;
		}

		Intent intent = new Intent(this, MainContainerActivity.class);
		intent.putExtra("FLAG", flag);
		// The main screen starts in a new task and this activity finishes, so the back button does
		// not return to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
