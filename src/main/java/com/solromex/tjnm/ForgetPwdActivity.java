/*
 * Resets a forgotten password through an SMS code. The user enters a phone number and asks for a
 * code: the number is checked, a 60-second countdown starts on the request button, and the number
 * is posted to the server. The confirm button then checks the code, phone, password rule and
 * matching confirmation in that order, and posts all four values. A success reply closes the
 * screen, and any failure shows the server's msg or the error text. Requests carry the class name
 * as a tag so onDestroy can cancel them.
 */
package com.solromex.tjnm;

import android.os.Bundle;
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

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEdttxtErificationcode;
	private AutoClearEditText mEdttxtPhonenum;
	private EditText mEdttxtPwd;
	private EditText mEdttxtPwdConfirm;
	private Button mBtnConfirm;
	private MyCountDownTimer myCountDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initActionBar();
		init();
		findView();
	}
	
	private void initActionBar() {
		((TextView) findViewById(R.id.actionbar_title)).setText("忘记密码");
		findViewById(R.id.actionbar_right).setVisibility(View.GONE);
	}
	
	private void init() {
		addNetworkFonction();
		TextView tv = (TextView) ForgetPwdActivity.this.findViewById(R.id.register_erificationcode_get);
		// Runs for 60000 ms in 1000 ms steps, so it ticks 60 times on the request-code text view.
		myCountDownTimer = new MyCountDownTimer(60000, 1000, tv);
	}
	
	private void findView() {
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.register_erificationcode_get).setOnClickListener(this);
		mBtnConfirm = (Button) findViewById(R.id.register_confirm);
		mBtnConfirm.setOnClickListener(this);
		mEdttxtErificationcode = (EditText) findViewById(R.id.register_edttxt_erificationcode);
		mEdttxtPhonenum = (AutoClearEditText) findViewById(R.id.register_edttxt_phonenum);
		mEdttxtPwd = (EditText) findViewById(R.id.register_pwd);
		mEdttxtPwdConfirm = (EditText) findViewById(R.id.register_pwd_confirm);
		
		mEdttxtPhonenum.setCustomFocusChangeListener(new AutoClearEditText.CustomFocusChangeListener() {
			public void onCustomFocusChangeListener(View v, boolean hasFocus) {
				// Checks the field's own focus rather than the passed flag, and validates only
				// when focus has left. An empty number shows the missing-number message, a
				// malformed one shows the illegal message, and a valid one hides the message.
				if(!mEdttxtPhonenum.hasFocus()) {
					String phonenum = mEdttxtPhonenum.getText().toString();
					TextView register_phonenum_checkresult = (TextView) findViewById(R.id.register_phonenum_checkresult);
					if(phonenum.equals("")) {
						register_phonenum_checkresult.setText(R.string.register_checkresult_null);
						register_phonenum_checkresult.setVisibility(View.VISIBLE);
					} else if(!StringUtil.isMobileNO(phonenum)) {
						register_phonenum_checkresult.setText(R.string.register_checkresult_illegal);
						register_phonenum_checkresult.setVisibility(View.VISIBLE);
					} else {
						register_phonenum_checkresult.setVisibility(View.GONE);
					}

				}
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_erificationcode_get://获取验证码
			doGetAuthCode();
			break;
		case R.id.register_confirm://确定
			String phoneStr = mEdttxtPhonenum.getText().toString();
			String codeStr = mEdttxtErificationcode.getText().toString();
			String pwd = mEdttxtPwd.getText().toString();
			String pwdConfirm = mEdttxtPwdConfirm.getText().toString();
			// The checks run in a fixed order and stop at the first failure. With a blank code and
			// a bad phone number, for example, only the code toast appears.
			if(StringUtil.isBlank(codeStr)) {
				Toast.makeText(ForgetPwdActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!StringUtil.isMobileNO(phoneStr)) {
				Toast.makeText(ForgetPwdActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!StringUtil.checkPwd(pwd)) {
				Toast.makeText(ForgetPwdActivity.this,R.string.pwd_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!pwd.equals(pwdConfirm)) {
				Toast.makeText(ForgetPwdActivity.this,"密码和确认密码不一样", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The confirmation is sent as well as the password, although it was already matched
			// locally.
			doResetPwd(phoneStr, codeStr, pwd, pwdConfirm);
			break;
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
	/**
	 * 获取验证码
	 */
	private void doGetAuthCode() {
		String phoneNum = mEdttxtPhonenum.getText().toString();
		if(!StringUtil.isMobileNO(phoneNum)) {
			Toast.makeText(ForgetPwdActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts only once a valid number is sent.
		myCountDownTimer.startCount();
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phoneNum);
			requestData(params, Constant.ServerURL+Constant.GET_AUTH_CODE,
					getClass().getSimpleName(), new RequestCallBack() {
				
				@Override
				public void onResponse(JSONObject response) {
					// Starts as "1" so a reply without a result field counts as a failure and
					// shows the server's msg.
					String result = "1";
					try {
						result = response.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only "0" counts as success; any other result value, or a missing one, falls
					// to the msg toast.
					if(result.equals("0")) {
						// The user types the code that the SMS brings; the one in the reply is not used.
						Toast.makeText(ForgetPwdActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					}
						
					else {
						// The countdown already started before the request and keeps running when
						// the server rejects the number.
						Toast.makeText(ForgetPwdActivity.this, JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onErrorResponse(String errorInfo) {
					Toast.makeText(ForgetPwdActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}	
	
	/**
	 * 重置密码
	 */
	private void doResetPwd(String phone, String code, String password, String passwordAgain) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("code", code);
			params.put("password", password);
			params.put("passwordAgain", passwordAgain);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestData(params, Constant.ServerURL+Constant.RESETPWD,
				getClass().getSimpleName(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("response:"+response);
				// Same default as in doGetAuthCode: a missing result is treated as failure.
				String result = "1";
				try {
					result = response.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(result.equals("0")) {
					Toast.makeText(ForgetPwdActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
					// Closing the screen on success returns the user to whatever opened it.
					finish();
				}else
					Toast.makeText(ForgetPwdActivity.this, JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(ForgetPwdActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		// Cancels by the same class-name tag that both requests used, so no callback runs after
		// the screen is gone.
		cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}
	
}
