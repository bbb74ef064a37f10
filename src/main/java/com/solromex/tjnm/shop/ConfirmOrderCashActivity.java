/*
 * Shows an order confirmation for cash payment. It reads the items and a total from the launching
 * intent, adds freight to the total, lists the items and fetches the default delivery address from
 * the server. Confirming requires a non-blank name, phone and address, then checks stock for every
 * item; when every reply shows enough stock and WeChat is available, the order is submitted and
 * the returned payment fields are kept in mWxPay. The address row opens AddressListActivity, whose
 * result either carries a chosen address or reloads the default one. Every request uses TAG, so
 * onDestroy can cancel the ones still pending.
 */
package com.solromex.tjnm.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.ConfirmOrderCashAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ActivityStack;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.PackageUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.ListviewFullExpand;
import com.solromex.tjnm.wxapi.WxPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderCashActivity extends ConfirmOrderBaseActivity implements View.OnClickListener{
	private static final String TAG = ConfirmOrderCashActivity.class.getSimpleName();
	/**
	 * Item objects parsed in initState; the adapter is built over this same list, and its size is
	 * what checkStock compares the reply count against.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	private ListviewFullExpand myListView;
	private ConfirmOrderCashAdapter mAdapter;
	private Dialog dialog;
	private JSONArray jArray;
	/**
	 * Number of items found short of stock during the current confirm tap; it is -1 until the
	 * first tap, when checkStock sets it to 0.
	 */
	private int emptyNum = -1;
	/** Stock replies received for the current confirm tap. */
	private int stockReplies;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order_cash);
		ActivityStack.getInstance().pushActivity(this);
		addNetworkFonction();
		// Runs before initState, which reads the jsonStr and totalStr set here.
		getIntentData();
		initTop();
		initView();
		initState();
		initListener();
		initDefaultAddressData();
	}

	/**
	 * The order total is "totalMoney" plus the sum of each item's "itemFreight", rounded to cents.
	 * For example, 100.0 with freights 5.0 and 3.5 gives "108.5". If jsonStr does not parse,
	 * freight stays 0 and only totalMoney is used.
	 */
	public void getIntentData(){
		jsonStr = getIntent().getStringExtra("jsonStr");
        typeId = getIntent().getIntExtra("typeId",0);
		double itemFreightTotal = 0;
		try {
			JSONArray jArray = new JSONArray(jsonStr);
			for(int i=0;i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
				double itemFreight = JsonUtil.getDouble(jObject, "itemFreight");
				itemFreightTotal += itemFreight;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "totalMoney" extra counts as 0, so the total is then freight only.
		double totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
		totalStr = CommonTools.getDoubleFormat(totalMoney + itemFreightTotal) + "";
		// Also kept on the application instance, so code outside this activity reads the same
		// freight-inclusive total.
		NMApplication.getInstance().totalMoneyStr = totalStr;
	}
	
	private void initTop(){
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.confirm_order);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
	}
	
	private void initView(){
		myListView = (ListviewFullExpand)findViewById(R.id.mylistview);
		mAdapter = new ConfirmOrderCashAdapter(this,mList);
		myListView.setAdapter(mAdapter);
		
		// base view
		initBaseView();
	}
	
	/**
	 * The item list and the total label are filled only when both the item JSON and the total are
	 * non-blank. jArray is kept because getOrderParams sends it as "item".
	 */
	private void initState(){
		if(!StringUtil.isBlank(jsonStr) && !StringUtil.isBlank(totalStr)){
            initPayCategory(typeId);
			try {
				jArray = new JSONArray(jsonStr);
				for(int i=0;i<jArray.length();i++){
					JSONObject jObject = jArray.getJSONObject(i);
					mList.add(jObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The label shows the yuan sign before the total, for example "￥108.5".
			String totalCostStr = "￥" + totalStr;
			payTotalCostTV.setText(totalCostStr);
		}
	}
	
	private void initDefaultAddressData(){	
		JSONObject params = new JSONObject();
		try {
			// The id is appended to "" so the server receives it as a string.
			params.put("uuId", NMApplication.getInstance().getUuId() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constant.ServerURL + Constant.DEFAULT_ADDRESS;
		
		requestData(params, url, TAG, new BaseActivity.RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				
				try {
					String resultStr = response.getString("result");
					// Any other result leaves the address fields as they were and shows nothing to
					// the user.
					if("0".equals(resultStr)){
						JSONObject jObject = response.getJSONObject("address");
						nameStr = jObject.getString("name");
						phoneStr = jObject.getString("phone");
		            	addressStr = jObject.getString("address");
						// This id is what getOrderParams later sends as "addressId".
						addressIdStr = jObject.getString("addressId");
						initPackageInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(ConfirmOrderCashActivity.this, errorInfo);
			}
		});
	
	}
	private void initPackageInfo(){
		memberNameTV.setText(nameStr);
		memberPhoneTV.setText(phoneStr);
		memberAddressTV.setText(addressStr);
	}
	
	private void initListener(){
		packageLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}
	
	private void submit(){
		
		// The progress stays visible until one of the two callbacks below stops it.
		showProgress();
		requestData(getOrderParams(), Constant.ServerURL + Constant.SHOP_GET_ORDER, TAG, new BaseActivity.RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				Log.d(TAG, "response:" + response.toString());
				
				try {
					String resultStr = response.getString("result");
					if("0".equals(resultStr)){
						// All seven payment fields are read before anything is stored, so a
						// missing one throws and leaves both outTradeNoStr and mWxPay unset.
						String appidStr = response.getString("appid");
						String partneridStr = response.getString("partnerid");
						String prepayidStr = response.getString("prepayid");
						String packageStr = response.getString("package");
						String nonceStr = response.getString("noncestr");
						String timestampStr = response.getString("timestamp");
						String signStr = response.getString("sign");
						
						// Stored on the application instance so the trade number stays readable
						// after this activity finishes.
						NMApplication.getInstance().outTradeNoStr = response.getString("out_trade_no");
						
						mWxPay = new WxPay(appidStr, partneridStr, prepayidStr, packageStr, nonceStr, timestampStr, signStr);
					}else{
						ToastUtil.showShort(ConfirmOrderCashActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				stopProgress();
				ToastUtil.showShort(ConfirmOrderCashActivity.this, errorInfo);
			}
 		});
	
	}
	private JSONObject getOrderParams(){
		JSONObject params = new JSONObject();
		try {
			params.put("addressId", addressIdStr + "");
			params.put("orderType", orderType + "");
			params.put("uuId", NMApplication.getInstance().getUuId() + "");
			// The device's IPv4 address, sent under the name "spbill_create_ip".
			params.put("spbill_create_ip", PackageUtil.getLocalIpAddress4());
			// The freight-inclusive total from getIntentData, not the bare "totalMoney" extra.
			params.put("money", totalStr);
			// org.json drops a key whose value is null, so "item" is left out if initState never
			// parsed the items.
			params.put("item", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	private boolean check(){
		boolean check = true;
		// The phone is only checked for being non-blank here; addressIdStr is not checked at all.
		if(StringUtil.isBlank(nameStr)
				|| StringUtil.isBlank(phoneStr)
				|| StringUtil.isBlank(addressStr)
				){
			ToastUtil.showShort(this, R.string.fit_package_info);
			
			check = false;
		}
		
		return check;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.btn_confirm:
			// Stock requests are sent only after the address passes check.
			if(check()){
                checkStock();
			}
			break;
		case R.id.layout_package:
			Intent intent = new Intent();
			intent.setClass(this, AddressListActivity.class);
			startActivityForResult(intent, ShopConstant.REQUEST_CODE_SELECT);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address list reports its outcome through resultCode, so that is what is compared;
		// requestCode is not looked at.
		if(resultCode == ShopConstant.REQUEST_CODE_SELECT && data != null){
			String jsonStr = data.getStringExtra("jsonStr");
			JSONObject jObject;
			try {
				jObject = new JSONObject(jsonStr);
				nameStr = jObject.getString("name");
				phoneStr = jObject.getString("phone");
            	addressStr = jObject.getString("address");
				addressIdStr = jObject.getString("addressId");
				initPackageInfo();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// EditAddressActivity sets this result code after a successful save or delete, so the
		// default address is fetched again in case it changed or was removed.
		if(resultCode == ShopConstant.REQUEST_CODE_EDIT){
			initDefaultAddressData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every request in this activity uses TAG, so this cancels stock, address and order
		// requests alike.
		cancelRequest(TAG);
	}

    /**
     * Sends one stock request per item, all at once, so the responses can arrive in any order.
     * Only the last response to arrive can trigger submit, and only when no item lacked stock. A
     * failed request is ignored silently, so the order is then not submitted.
     */
    private void checkStock(){
        // Both counters restart on each tap; with an empty mList no request is sent and nothing
        // else happens.
        emptyNum = 0;
        stockReplies = 0;
        for(int i=0;i<mList.size();i++){
            final int position = i;
            final JSONObject object = mList.get(position);
            final String itemId = JsonUtil.getString(object, "itemId");
            // The quantity ordered, compared against the stock in the reply.
            final int number = JsonUtil.getInt(object, "number");

            JSONObject param = new JSONObject();
            try {
                param.put("itemId",itemId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constant.ServerURL + Constant.SHOP_STOCK_NUM;

            requestData(param, url, TAG, new BaseActivity.RequestCallBack() {

                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE("[stock response]" + response);

                    // A null reply or a result other than "0" is not counted, so stockReplies
                    // never reaches mList.size() and submit is not called for that tap.
                    if (response != null && JsonUtil.getString(response,"result").equals("0")) {
                        //check
                        int stockNum = JsonUtil.getInt(response,"stockNum");
                        LogUtil.LogE("[stock/number]" + stockNum + "/" + number);
                        stockReplies++;
                        // For example, number 3 with stockNum 2 is short; stockNum 0 counts as
                        // short even when number is 0.
                        if(stockNum == 0 || stockNum < number){
                            emptyNum++;
                            showDialog();
                        }else if(stockReplies == mList.size() && emptyNum == 0){
                            if (!CommonTools.isWXAppInstalledAndSupported(ConfirmOrderCashActivity.this,(NMApplication.getInstance()).mIwxapi)) {
                                ToastUtil.showShort(ConfirmOrderCashActivity.this, R.string.fit_wx);
                            }else{
                                submit();
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                }
            });
        }
    }

    private void showDialog(){
        // The dialog is built once and reused, and the isShowing check keeps several short items
        // from opening it more than once.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.exit_edit_dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_lottery, null);
            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText("您手速慢了，商品已被其他用户买走");
            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming closes this screen with RESULT_OK so the caller can react to the
                    // lost item.
                    emptyNum = 0;
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // Back dismisses the dialog without finishing the activity; emptyNum stays above 0
            // until the next tap resets it.
            dialog.setCancelable(true);
            dialog.setContentView(view);
        }
        if (!dialog.isShowing())
            dialog.show();
    }
}
