/*
 * Form for entering a new address, with a name, a phone number and the address text, which is
 * saved to the server when the right-hand "save" label is tapped. A tap copies the three fields
 * into strings and checks them in order. If they pass, it posts them with the user's uuId. Only a
 * "0" result sets REQUEST_CODE_EDIT and closes the screen, and that code is what makes
 * ManagerAddressActivity reload its list.
 */
package com.solromex.tjnm.shop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends TopBaseActivity implements View.OnClickListener{
	private final static String TAG = NewAddressActivity.class.getSimpleName();
	private EditText nameET,phoneET,addressET;
	
	/**
	 * Snapshot of the fields taken by initStr; check and getSaveParams read these, so initStr must
	 * run first.
	 */
	private String nameStr,phoneStr,addressStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		addNetworkFonction();
		initTop();
		initView();
	}
	
	private void initTop(){
		initTopBar();
		setTVText(leftTV,R.string.back);
		setTVText(centerTV,R.string.new_address);
		setTVText(rightTV, R.string.save);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
	}
	
	private void initView(){
		nameET = (EditText) findViewById(R.id.et_name);
		phoneET = (EditText) findViewById(R.id.et_phone);
		addressET = (EditText) findViewById(R.id.et_address);
	}
	
	private void initStr(){
		nameStr = CommonTools.getETTextStr(nameET);
		phoneStr = CommonTools.getETTextStr(phoneET);
		addressStr = CommonTools.getETTextStr(addressET);
	}
	
	/**
	 * Stops at the first failure, in the order name, phone, address, and shows one toast for it; a
	 * phone number that StringUtil.isMobileNO rejects fails even when it is not blank.
	 */
	private boolean check(){
		boolean valid = false;
		if(StringUtil.isBlank(nameStr)){
			ToastUtil.showShort(this, R.string.fit_name);
		}else if(!StringUtil.isMobileNO(phoneStr)){
			ToastUtil.showShort(this, R.string.fit_phone);
		}else if(StringUtil.isBlank(addressStr)){
			ToastUtil.showShort(this, R.string.fit_address);
		}else{
			valid = true;
		}
		return valid;
	}
	
	private void submit(){
		requestData(getSaveParams(), Constant.ServerURL + Constant.SHOP_ADDRESS_SAVE, TAG,new BaseActivity.RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				try{
					String resultStr = response.getString("result");
					// The server's "msg" is shown for both success and failure.
					ToastUtil.showShort(NewAddressActivity.this, response.getString("msg"));
					if("0".equals(resultStr)){
						// The result code tells the list screen to fetch again.
						setResult(ShopConstant.REQUEST_CODE_EDIT);
						finish();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(NewAddressActivity.this, errorInfo);
			}
		});
	}
	
	private JSONObject getSaveParams(){
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			params.put("name", nameStr);
			params.put("phone", phoneStr);
			params.put("address", addressStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// Going back sets no result, so the list screen does not reload.
			finish();
			break;
		case R.id.tv_right:
			initStr();
			if(check()){
				submit();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRequest(TAG);
	}
}
