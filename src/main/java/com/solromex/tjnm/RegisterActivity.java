/*
 * Collects a phone number, an SMS verification code and a password typed twice, checks them
 * locally, then posts them to the register endpoint. onCreate lays out the screen, builds the
 * resend countdown and wires the listeners. Every click goes through onClick, which dispatches by
 * view id to doGetAuthCode or doRegister. Both requests are tagged with the class's simple name so
 * onDestroy can cancel them by that tag. On a result of "0" the screen hands phone and password
 * back to its caller, closes, and opens RegisterPersonalInfoActivity with the phone number.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;
import com.solromex.tjnm.widgets.MyCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "RegisterActivity";
	private Button mBtnConfirm;
	private AutoClearEditText mEdttxtPhonenum;
	private EditText mEdttxtErificationcode;
	private EditText mEdttxtPwd;
	private EditText mEdttxtPwdConfirm;
	private CheckBox mRadio;
	/**
	 * Drives the countdown shown on the get-code text view; it is started in onClick just before a
	 * code request is sent.
	 */
	private MyCountDownTimer myCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActionBar();
		init();
		findView();
	}
	
	private void initActionBar(){
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.register_actionbar_title);
		findViewById(R.id.actionbar_right).setVisibility(View.GONE);
	}
	
	private void init(){
		this.addNetworkFonction();
		TextView txtSend = (TextView)findViewById(R.id.register_erificationcode_get);
		// Built with 60000 and 1000 and the text view it updates; startCount is called on each
		// get-code click whose number passes isMobileNO.
		myCountDownTimer = new MyCountDownTimer(60000, 1000, txtSend);
	}
	
	private void findView(){
		this.findViewById(R.id.actionbar_back).setOnClickListener(this);
		this.findViewById(R.id.register_erificationcode_get).setOnClickListener(this);
		this.findViewById(R.id.register_agreement).setOnClickListener(this);
		this.findViewById(R.id.register_terms).setOnClickListener(this);
		mBtnConfirm = (Button) this.findViewById(R.id.register_confirm);
		mBtnConfirm.setOnClickListener(this);
		mEdttxtPhonenum = (AutoClearEditText) this.findViewById(R.id.register_edttxt_phonenum);
		mEdttxtErificationcode = (EditText) this.findViewById(R.id.register_edttxt_erificationcode);
		mEdttxtPwd = (EditText)this.findViewById(R.id.register_pwd);
		mEdttxtPwdConfirm = (EditText)this.findViewById(R.id.register_pwd_confirm);
		mEdttxtPhonenum.setCustomFocusChangeListener(new AutoClearEditText.CustomFocusChangeListener() {
			@Override
			public void onCustomFocusChangeListener(View v, boolean hasFocus) {
				// Reads focus from the field itself rather than the hasFocus argument, and
				// validates only once focus has left. An empty field shows the null message, a
				// number failing isMobileNO shows the illegal message, and a valid one hides the
				// hint.
				if(!mEdttxtPhonenum.hasFocus()){
					String phonenum = mEdttxtPhonenum.getText().toString();
					TextView register_phonenum_checkresult = (TextView) RegisterActivity.this.findViewById(R.id.register_phonenum_checkresult);
					if(phonenum.equals("")){
						register_phonenum_checkresult.setText(R.string.register_checkresult_null);
						register_phonenum_checkresult.setVisibility(View.VISIBLE);
					}else if(!StringUtil.isMobileNO(phonenum)){
						register_phonenum_checkresult.setText(R.string.register_checkresult_illegal);
						register_phonenum_checkresult.setVisibility(View.VISIBLE);
					}else{
						register_phonenum_checkresult.setVisibility(View.GONE);
					}
				}
			}
		});
		mRadio = (CheckBox) this.findViewById(R.id.register_radio);
		mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The confirm button follows the agreement checkbox, so registration can only be
				// submitted while it is checked.
				mBtnConfirm.setEnabled(isChecked);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.register_confirm:
			String phoneStr = mEdttxtPhonenum.getText().toString();
			String codeStr = mEdttxtErificationcode.getText().toString();
			String pwd = mEdttxtPwd.getText().toString();
			String pwdConfirm = mEdttxtPwdConfirm.getText().toString();
			// Checks run in a fixed order and stop at the first failure with a toast: blank code,
			// then phone format, then the password rule, then whether the two passwords match.
			if(StringUtil.isBlank(codeStr)){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!StringUtil.isMobileNO(phoneStr)){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!StringUtil.checkPwd(pwd)) {
				Toast.makeText(this, R.string.pwd_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!pwd.equals(pwdConfirm)){
				Toast.makeText(this, "密码和确认密码不一样", Toast.LENGTH_SHORT).show();
				break;
			}
			
			doRegister(phoneStr,codeStr,pwd,pwdConfirm);
			break;
		case R.id.register_agreement:
			// The agreement label toggles the checkbox, which through its listener also flips the
			// confirm button.
			mRadio.toggle();
			break;
		case R.id.register_terms:
			UIUtil.toAgreementActivity(this);
			break;
		case R.id.register_erificationcode_get:
			String phone = mEdttxtPhonenum.getText().toString();
			// A code is requested only for a number passing isMobileNO. The countdown starts
			// before the request, so the response arrives while it runs.
			if(!StringUtil.isMobileNO(phone)){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			myCountDownTimer.startCount();
			doGetAuthCode(phone);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the confirmation password along with the password, even though onClick has already
	 * checked that they match.
	 */
	private void doRegister(final String phone , String code , final String password , String passwordAgain){
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("code", code);
			params.put("password", password);
			params.put("passwordAgain", passwordAgain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL+Constant.REGISTER,getClass().getSimpleName(),new RequestCallBack(){

			@Override
			public void onResponse(JSONObject response) {
				Log.d("Register", response.toString());
				// Defaults to "1" so a response without a "result" key falls into the failure
				// branch and shows its "msg".
				String result = "1";
				try {
					result = response.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(result.equals("0")){
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("phone",phone);
					data.putExtra("pwd",password);
					// Returns phone and password to the caller with RESULT_OK before finishing.
					// finish does not stop this method, so the follow-up activity below is still
					// started.
					RegisterActivity.this.setResult(RESULT_OK,data);
					RegisterActivity.this.finish();
					
					Intent intent = new Intent(RegisterActivity.this, RegisterPersonalInfoActivity.class);
					intent.putExtra("phone",phone);
					// Stores the server's uuId on the application object;
					// RegisterPersonalInfoActivity reads it back as the uuId parameter it sends.
					NMApplication.getInstance().setUuId(JsonUtil.getString(response, "uuId"));
					startActivity(intent);
				}else{
					Toast.makeText(RegisterActivity.this,JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(RegisterActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void doGetAuthCode(String phone){
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL+Constant.GET_AUTH_CODE,getClass().getSimpleName(),new RequestCallBack(){

			@Override
			public void onResponse(JSONObject response) {
				Log.d("Register", response.toString());
				// Same default as in doRegister: a missing "result" key is treated as failure and
				// the "msg" text is shown.
				String result = "1";
				try {
					result = response.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(result.equals("0")){
					// The user types the code that the SMS brings.
					Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RegisterActivity.this,JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(RegisterActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onDestroy(){
		// Cancels requests carrying this class's tag, the same tag doRegister and doGetAuthCode
		// pass to requestData.
		cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}
}
