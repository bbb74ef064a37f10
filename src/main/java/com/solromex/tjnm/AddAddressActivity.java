/*
 * Shows a consignee form with name, phone and address fields, filled from intent extras. If the
 * address extra is non-blank, the form is read-only and has no save label. Otherwise the action
 * bar's right button validates the input, asks for confirmation and POSTs the fields with winId to
 * the address endpoint. A "0" result ends the activity with RESULT_OK. Requests are tagged with
 * the class's simple name so onDestroy can cancel any still pending.
 */
package com.solromex.tjnm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

	private EditText mEdttxtConsignee;
	private EditText mEdttxtPhone;
	private EditText mEdttxtAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addaddress);

		// init() must run before any save, because requestData silently does nothing until
		// addNetworkFonction has fetched the queue. findView relies on setContentView having run
		// first.
		initActionBar();
		init();
		findView();
	}

	private void initActionBar() {
		TextView textView = (TextView) findViewById(R.id.actionbar_title);
		textView.setText("收货信息");
	}

	/**
	 * Save handler for the action bar's right button. In read-only mode that button is disabled,
	 * so this does not fire.
	 */
	public void clickActionBarRight(View v) {
		doAddAddress();
	}

	private void init() {
		addNetworkFonction();
	}

	private void findView() {
		mEdttxtConsignee = (EditText) findViewById(R.id.content_consignee);
		mEdttxtPhone = (EditText) findViewById(R.id.content_phone);
		mEdttxtAddress = (EditText) findViewById(R.id.content_adress);
		mEdttxtConsignee.setText(getIntent().getStringExtra("name"));
		mEdttxtPhone.setText(getIntent().getStringExtra("phone"));

		// The caller must pass an address extra. A value that is empty after trimming means
		// nothing is on file yet, and the form is made editable.
		String address = getIntent().getStringExtra("address");
		mEdttxtAddress.setText(address);

		if (!address.trim().equals("")) {
			mEdttxtConsignee.setEnabled(false);
			mEdttxtPhone.setEnabled(false);
			mEdttxtAddress.setEnabled(false);

			TextView btnright = (TextView) findViewById(R.id.actionbar_right);
			btnright.setEnabled(false);
			// Clearing the text hides the save label as well as disabling the button.
			setRightTextStr("");
		} else {
			mEdttxtConsignee.setEnabled(true);
			mEdttxtPhone.setEnabled(true);
			mEdttxtAddress.setEnabled(true);
			TextView btnright = (TextView) findViewById(R.id.actionbar_right);
			btnright.setEnabled(true);
			setRightTextStr("保存");
		}

	}

	private void doAddAddress() {
		final String consigneeStr = mEdttxtConsignee.getText().toString();
		final String phoneStr = mEdttxtPhone.getText().toString();
		final String addressStr = mEdttxtAddress.getText().toString();

		// Checks run in order phone, consignee, address, and only the first failure is shown. For
		// example, a blank phone and a blank name show just the phone message. The emptiness
		// checks compare to "" without trimming, so a name of spaces passes.
		if (!StringUtil.isMobileNO(phoneStr)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (consigneeStr.equals("")) {
			Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (addressStr.equals("")) {
			Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Nothing is sent unless the user taps the positive button. The negative button only
		// closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.app_tip)
				.setMessage("确认后将不能修改，如需修改请联系客服")
				.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								JSONObject params = new JSONObject();
								try {
									params.put("name", consigneeStr);
									params.put("phone", phoneStr);
									params.put("address", addressStr);
									// winId falls back to -1 when the starting intent did not
									// carry it.
									params.put("winId", getIntent().getIntExtra("winId", -1));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// The tag must match the one cancelled in onDestroy.
								requestData(params, Constant.ServerURL + Constant.LOTTERY_ADDRESS,
										AddAddressActivity.this.getClass().getSimpleName(),
										new RequestCallBack() {
											@Override
											public void onResponse(JSONObject response) {
												Log.d("Register", response.toString());
												// Defaulting to "1" sends a response with no result
												// field down the failure branch.
												String result = "1";
												try {
													result = response.getString("result");
												} catch (JSONException e) {
													e.printStackTrace();
												}

												// Only the exact string "0" counts as success. The
												// server's msg is shown in both branches.
												if (result.equals("0")) {
													Toast.makeText(AddAddressActivity.this,
																	JsonUtil.getString(response, "msg"),
																	Toast.LENGTH_SHORT).show();

													Intent data = new Intent();
													// The empty Intent just signals RESULT_OK to the
													// starting activity; no data is returned.
													setResult(RESULT_OK, data);
													finish();
												} else {
													Toast.makeText(AddAddressActivity.this,
																	JsonUtil.getString(response, "msg"),
																	Toast.LENGTH_SHORT).show();
												}
											}
	
											@Override
											public void onErrorResponse(String errorInfo) {
												// errorInfo is the text BaseActivity.getErrorInfo
												// derived from the Volley error.
												Toast.makeText(AddAddressActivity.this, errorInfo,
														Toast.LENGTH_SHORT).show();
											}
										});
							}
						}).setNegativeButton(R.string.app_cancel, null).show();
	}

	@Override
	public void onDestroy() {

		// Cancelling before super.onDestroy stops Volley from delivering responses for this
		// screen's pending saves after it is gone.
		cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}
}
