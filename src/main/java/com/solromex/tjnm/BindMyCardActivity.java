/*
 * Binds a 12-character user card and its password to the current user's uuId. The role comes back
 * from BindMyCardRoleActivity as 0 to 2 and starts at 2. It is shown through the string resource
 * named "role" plus its number, and it is sent as a type one higher. The bind button's enabled
 * state follows the agreement checkbox, and the info icons show one dropdown tip at a time. Both a
 * successful bind and a skip finish with RESULT_OK, so the caller cannot tell them apart by result
 * code.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

//绑定用户卡activity
public class BindMyCardActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUESTCODE_ROLE = 0;
	private CheckBox mCheck;

	private PopupWindow mTipWin;

	/**
	 * The default role 2 shows the string role2 and is sent as type 3.
	 */
	private int mRole = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmycard);
		initActionBar();
		initView();
		addNetworkFonction();
	}

	private void initActionBar() {
		setTitleByStr("绑定用户卡");
		hideView(R.id.actionbar_right);
	}

	private void initView() {
		// 设置监听
		addOnClickListener(this, R.id.bindmycard_chooserole, R.id.img0, R.id.img1, R.id.clause, R.id.agreement);

		Button bindmycard_bind = (Button) findViewById(R.id.bindmycard_bind);
		bindmycard_bind.setOnClickListener(this);
		Button bindmycard_skip = (Button) findViewById(R.id.bindmycard_skip);
		bindmycard_skip.setOnClickListener(this);

		mCheck = (CheckBox) findViewById(R.id.bindmycard_radio);
		mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Tapping the clause text also toggles the box, so this listener runs then as
				// well.
				bindmycard_bind.setEnabled(isChecked);
			};
		});

		// 用户角色
		TextView tvRole = (TextView) findViewById(R.id.role);
		// getIdentifier returns 0 when no string of that name exists, and getString then throws
		// Resources.NotFoundException.
		tvRole.setText(getString(getResources().getIdentifier("role" + mRole, "string", getPackageName())));
	}

	private void showPopWindow(String tip, int anchorId) {
		TextView view = new TextView(this);
		view.setBackgroundResource(R.drawable.tip_bg);
		view.setText(tip);

		// Dismissing the previous popup first keeps at most one tip on screen.
		if (mTipWin != null) {
			mTipWin.dismiss();
			mTipWin = null;
		}
		mTipWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTipWin.setFocusable(true);
		// A focusable popup with a background drawable is dismissed by a touch outside it or by
		// back.
		mTipWin.setBackgroundDrawable(new BitmapDrawable());
		mTipWin.showAsDropDown(findViewById(anchorId));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img0:
			showPopWindow("用户卡是一张蓝白相间的磁条卡，注意不是机顶盒内的智能卡！", R.id.img0);
			break;
		case R.id.img1:
			showPopWindow("初始密码为身份证后六位，如忘记请到营业厅重置！", R.id.img1);
			break;
		case R.id.bindmycard_chooserole:
			Intent intent = new Intent(this, BindMyCardRoleActivity.class);
			startActivityForResult(intent, REQUESTCODE_ROLE);
			break;
		case R.id.clause:
			mCheck.toggle();
			break;
		case R.id.agreement:
			UIUtil.toAgreementActivity(this);
			break;
		case R.id.bindmycard_bind:	// 绑定卡
			String cardno = ((AutoClearEditText) findViewById(R.id.bindmycard_cardno_edt)).getText().toString();
			String pwd = ((AutoClearEditText) findViewById(R.id.bindmycard_pwd_edt)).getText().toString();
			// The length is counted after trimming, so the card number must be exactly 12
			// characters apart from outer spaces.
			if (cardno.equals("") || cardno.trim().length() != 12) {
				Toast.makeText(this, "请输入您的卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (pwd.equals("")) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			doBind(NMApplication.getInstance().getUuId(), pwd, cardno, mRole);
			break;
		case R.id.bindmycard_skip:	// 跳过绑定卡, 确定登录
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled role choice keeps the previous role.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_ROLE:	// 选择角色
				// Falls back to role 0 if the extra is missing.
				int role = data.getIntExtra("role", 0);
				mRole = role;
				TextView tvRole = (TextView) findViewById(R.id.role);
				tvRole.setText(getString(getResources().getIdentifier("role" + role, "string", getPackageName())));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doBind(String uuId, String userPassword, String cardId, int type) {
		try {
			JSONObject params = new JSONObject();
			params.put("uuId", uuId);
			params.put("userPassword", userPassword);
			params.put("cardId", cardId);
			// Roles 0, 1 and 2 are sent as types 1, 2 and 3.
			params.put("type", type + 1);
			requestData(params, Constant.ServerURL + Constant.BINDMYCARD, this.getClass().getSimpleName(), new RequestCallBack() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.LogD(response.toString());
					try {
						// A response without result, or a failure without msg, throws
						// JSONException here, which is only logged, so no toast appears.
						if (response.getString("result").equals("0")) {
							Toast.makeText(BindMyCardActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							String msg = response.getString("msg");
							Toast.makeText(BindMyCardActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(String errorInfo) {
					Toast.makeText(BindMyCardActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Same tag as the one doBind passes to requestData.
		cancelRequest(this.getClass().getSimpleName());
		super.onDestroy();
	}
}
