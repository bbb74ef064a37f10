/*
 * Binds an account from a third-party login to a phone number. The user requests an SMS code,
 * which starts a 60-second countdown on the request label, and then confirms with the phone number
 * and the code. doBind posts these together with a device channel id and the identity extras from
 * the intent that launched this screen. A result of "0" stores the returned uuId on the
 * application object and replaces this screen with MainContainerActivity. Requests are tagged with
 * the class's simple name so onDestroy can cancel them, and back returns to LoginActivity.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;
import com.solromex.tjnm.widgets.MyCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

//第三方登录绑定用户
public class BindActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BindActivity.class.getSimpleName();
	private MyCountDownTimer myCountDownTimer;
	private Button mBtnConfirm;
	private AutoClearEditText mEdttxtPhonenum;
	private EditText mEdttxtErificationcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		initActionBar();
		// init runs before findView; it builds the countdown on the same label that findView then
		// makes clickable.
		init();
		findView();
	}

	private void initActionBar() {
		((TextView) findViewById(R.id.actionbar_title)).setText("绑定第三方账号");
		findViewById(R.id.actionbar_right).setVisibility(View.GONE);
	}

	private void init() {
		// Prepares the inherited request support that doGetAuthCode and doBind rely on.
		addNetworkFonction();
		TextView tv = (TextView) findViewById(R.id.register_erificationcode_get);
		// 设置TextView显示最大时间为60秒，每隔1000毫秒刷新显示剩余时间
		myCountDownTimer = new MyCountDownTimer(60 * 1000, 1 * 1000, tv);
	}

	private void findView() {
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.register_erificationcode_get).setOnClickListener(this);
		mBtnConfirm = (Button) findViewById(R.id.register_confirm);
		mBtnConfirm.setOnClickListener(this);
		mEdttxtPhonenum = (AutoClearEditText) findViewById(R.id.register_edttxt_phonenum);
		mEdttxtErificationcode = (EditText) findViewById(R.id.register_edttxt_erificationcode);

		mEdttxtPhonenum.setCustomFocusChangeListener(new AutoClearEditText.CustomFocusChangeListener() {
			@Override
			public void onCustomFocusChangeListener(View view, boolean hasFocus) {
				// Checks the number only when the field loses focus: empty text shows the empty
				// warning, a number that fails isMobileNO shows the invalid warning, and a valid
				// number hides the warning.
				if (!mEdttxtPhonenum.hasFocus()) {
					String phonenum = mEdttxtPhonenum.getText().toString();
					TextView register_phonenum_checkresult = (TextView) findViewById(R.id.register_phonenum_checkresult);
					if (phonenum.equals("")) {
						register_phonenum_checkresult.setText(R.string.register_checkresult_null);
						register_phonenum_checkresult.setVisibility(View.VISIBLE);
					} else if (!StringUtil.isMobileNO(phonenum)) {
						register_phonenum_checkresult.setText(R.string.register_checkresult_illegal);
						register_phonenum_checkresult.setVisibility(View.VISIBLE);
					} else {
						register_phonenum_checkresult.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_erificationcode_get: // 获取验证码
			doGetAuthCode();

			break;

		case R.id.register_confirm: // 下一步
			String phoneStr = mEdttxtPhonenum.getText().toString();
			String codeStr = mEdttxtErificationcode.getText().toString();

			// 0.手机号 验证码不能为空
			if (!StringUtil.isMobileNO(phoneStr)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isBlank(codeStr)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			doBind(phoneStr, codeStr);

			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void doGetAuthCode() {
		String phoneNum = mEdttxtPhonenum.getText().toString();
		if (!StringUtil.isMobileNO(phoneNum)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// "获取验证码"变灰并显示计时
		myCountDownTimer.startCount();
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phoneNum);
			requestData(params, Constant.ServerURL + Constant.GET_AUTH_CODE, this.getClass().getSimpleName(), new RequestCallBack() {

				@Override
				public void onResponse(JSONObject response) {
					// Defaults to "1", so a response without a result field counts as a failure
					// and shows the server's msg text.
					String result = "1";
					try {
						result = response.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (result.equals("0")) {
						// 验证码由短信送达，用户自行输入
						Toast.makeText(BindActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BindActivity.this, JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onErrorResponse(String errorInfo) {
					Toast.makeText(BindActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doBind(String phone, String code) {

		// The channel id is "tjnm" followed by the device's ANDROID_ID; for example, an id of abc
		// gives tjnmabc.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String channelId = "tjnm" + android_id;

		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("code", code);
			params.put("channelId", channelId);
			// identityMark, markSource (1 when absent) and userName come from the intent that
			// started this screen; a missing string extra leaves its key out of the body, because
			// JSONObject.put with a null value removes the key.
			String identityMark = getIntent().getStringExtra("identityMark");
			params.put("identityMark", identityMark);
			params.put("markSource", getIntent().getIntExtra("markSource", 1));
			params.put("userName", getIntent().getStringExtra("userName"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.LogD("params:" + params.toString());

		LogUtil.LogD("url:" + Constant.ServerURL + Constant.THIRD_PARTY_LOGIN);
		requestData(params, Constant.ServerURL + Constant.THIRD_PARTY_LOGIN, this.getClass().getSimpleName(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("response:" + response.toString());
				// As in doGetAuthCode, a missing result field is treated as failure.
				String result = "1";
				try {
					result = response.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result.equals("0")) {
					String uuId = JsonUtil.getString(response, "uuId");
					// The uuId is kept on the application object, where BindMyCardActivity later
					// reads it.
					NMApplication.getInstance().setUuId(uuId);
					// Opens the main container and finishes this screen, so back does not return
					// to binding.
					openActivityFinish(MainContainerActivity.class);
				} else {
					Toast.makeText(BindActivity.this, JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(BindActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes the activities above an existing LoginActivity instance; super then
		// finishes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Uses the same tag that was passed to requestData, so the cancel targets this screen's
		// requests.
		cancelRequest(this.getClass().getSimpleName());
		super.onDestroy();
	}
}
