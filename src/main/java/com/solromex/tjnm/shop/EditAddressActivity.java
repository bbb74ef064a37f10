/*
 * Edits or deletes one saved delivery address passed as JSON in the "jsonStr" extra. initState
 * fills the three fields from that JSON; the save button copies the field text back, validates it
 * and sends an update, while delete asks for confirmation before sending the address id. Both
 * replies go to handleResponse, which shows the server message and, on result "0", sets
 * REQUEST_CODE_EDIT as the result and finishes. Requests use TAG so onDestroy can cancel them.
 */
package com.solromex.tjnm.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends TopBaseActivity implements View.OnClickListener{
	private static final String TAG = EditAddressActivity.class.getSimpleName();
	// data 
	
	private String jsonStr;
	/**
	 * The parsed address, kept once initState succeeds.
	 */
	private JSONObject jObject;
	/**
	 * The "addressId" from the intent; the update and delete requests both send it, and delete is
	 * only sent when it is non-blank.
	 */
	private String idStr;
	private String nameStr;
	private String phoneStr;
	private String addressStr;
	// view 
	private EditText nameET;
	private EditText phoneET;
	private EditText addressET;
	
	private TextView delTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		addNetworkFonction();
		getIntentData();
		initTop();
		initView();
		initState();
		initListener();
	}
	
	private void getIntentData(){
		jsonStr = getIntent().getStringExtra("jsonStr");
	}
	
	private void initTop(){
		initTopBar();

		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.edit_address);
		setTVText(rightTV, R.string.save);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
	}
	
	private void initView(){
		nameET = (EditText)findViewById(R.id.et_name);
		phoneET = (EditText)findViewById(R.id.et_phone);
		addressET = (EditText)findViewById(R.id.et_address);
		delTV = (TextView)findViewById(R.id.tv_del);
	}
	
	/**
	 * Reads the current field text into the strings. This must run before check() and
	 * getUpdateParams(), or they use the values that were loaded from the intent.
	 */
	private void initStr(){
		nameStr = CommonTools.getETTextStr(nameET);
		phoneStr = CommonTools.getETTextStr(phoneET);
		addressStr = CommonTools.getETTextStr(addressET);
	}
	
	private void initState(){
		// A blank jsonStr leaves the fields empty and idStr null.
		if(!StringUtil.isBlank(jsonStr)){
			try {
				jObject = new JSONObject(jsonStr);
				// getString throws on a missing key, so one absent key leaves the later keys
				// unread and no field filled.
				nameStr = jObject.getString("name");
				phoneStr = jObject.getString("phone");
				addressStr = jObject.getString("address");
				idStr = jObject.getString("addressId");
				
				CommonTools.setETSelection(nameET, nameStr);
				CommonTools.setETSelection(phoneET, phoneStr);
				CommonTools.setETSelection(addressET, addressStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initListener(){
		delTV.setOnClickListener(this);
	}
	
	/**
	 * The checks run in order and only the first failure's message is shown; the phone must pass
	 * isMobileNO, not just be non-blank.
	 */
	private boolean check(){
		boolean result = false;
		
		if(StringUtil.isBlank(nameStr)){

			ToastUtil.showShort(this, R.string.fit_name);
			
		}else if(!StringUtil.isMobileNO(phoneStr)){

			ToastUtil.showShort(this, R.string.fit_phone);
		}else if(StringUtil.isBlank(addressStr)){

			ToastUtil.showShort(this, R.string.fit_address);
		}else{
			result = true;
		}
		
		return result;
	}
	
	private void submit(){
		
		requestData(getUpdateParams(), Constant.ServerURL + Constant.SHOP_ADDRESS_UPDATE, TAG, new BaseActivity.RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				handleResponse(response);
			}

			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(EditAddressActivity.this, errorInfo);
			}
 		});
	
	}
	private JSONObject getUpdateParams(){
		JSONObject params = new JSONObject();
		try {
			params.put("addressId", idStr);
			params.put("name", nameStr);
			params.put("phone", phoneStr);
			params.put("address", addressStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	private void deleteAddress(){
		
		requestData(getDelParams(), Constant.ServerURL + Constant.SHOP_ADDRESS_DEL, TAG, new BaseActivity.RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				handleResponse(response);
			}

			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(EditAddressActivity.this, errorInfo);
			}
 		});
	
	}
	private JSONObject getDelParams(){
		JSONObject params = new JSONObject();
		try {
			params.put("addressId", idStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	
	private void handleResponse(JSONObject response){
		try {
			String resultStr = response.getString("result");
			// The message is shown for success and failure alike; a missing "msg" throws before
			// the result check, so the screen then stays open even on success.
			ToastUtil.showShort(EditAddressActivity.this, response.getString("msg"));
			
			if("0".equals(resultStr)){
				// ConfirmOrderCashActivity handles this result code by fetching its default
				// address again.
				setResult(ShopConstant.REQUEST_CODE_EDIT);				
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_right:
			initStr();
			if(check()){
				submit();
			}
			break;
		case R.id.tv_del:
			new AlertDialog.Builder(this)
			.setTitle(R.string.app_tip)
			.setMessage(R.string.app_msg_del)
			.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With a blank id the dialog just closes and no request is sent.
					if(!StringUtil.isBlank(idStr)){
						deleteAddress();
					}
				}
			})
			.setNegativeButton(R.string.app_cancel, null)
			.show();
			break;
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRequest(TAG);
	}
	
}
