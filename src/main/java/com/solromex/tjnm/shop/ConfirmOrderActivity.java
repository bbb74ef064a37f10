/*
 * Shows one shop item passed in as JSON and lets the user pick a quantity with the minus and plus
 * buttons. It shows the shipping address and places the order, paid in coins or through WX.
 * onCreate reads the intent extras, binds this class's views and the shared ones from the base
 * class, fills the item fields, then asks the server for the default address. Every quantity
 * change goes through mHandler, which resets the button states and recomputes the total in
 * calAmount. On confirm the address is checked and the current stock is fetched from the server;
 * only after that does typeId choose between submitCoin and submitCash.
 */
package com.solromex.tjnm.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.manager.OrderListActivity;
import com.solromex.tjnm.util.ActivityStack;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.PackageUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.wxapi.WxPay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认购买
 * 
 */
public class ConfirmOrderActivity extends ConfirmOrderBaseActivity implements
		View.OnClickListener {
	private static final String TAG = ConfirmOrderActivity.class
			.getSimpleName();

	/**
	 * Message code posted to mHandler after each minus or plus click, and the only code
	 * handleMessage acts on.
	 */
	private static final int NUMBER_CHANGED = 0;

	// 商品图片
	private ImageView logoIV;
	// 商品内容
	private TextView contentTV;
	// 价格币单位
	private TextView costUnitRmbTV;
	// 商品单价
	private TextView costTV;
	// 价格币单位
	private TextView costUnitTV;
	// 购买数量
	private TextView numberTV;
	// 减号
	private ImageView minusIV;
	// 加号
	private ImageView plusIV;
	// 数字输入框
	private EditText numberET;
	// 邮费
	private TextView postMoneyTV;

	/**
	 * Unit price from the "itemCoast" key of the item JSON, multiplied by number in calAmount.
	 */
	private double itemCoast;
	/**
	 * Shipping fee, added once per order whatever the quantity.
	 */
	private double itemFreight;
	private String itemIdStr;
	private JSONObject jObject;
	/**
	 * Chosen quantity, which starts at 1; the minus click never takes it below 1.
	 */
	private int number = 1;
	/**
	 * Stock from the intent JSON, used only to grey out the plus button; confirm reads a fresh
	 * stock value from the server instead.
	 */
	private int stockNum;
	/**
	 * Quantity cap used by mHandler to disable plus when stock is at least this large.
	 */
	private int MAX_NUM = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		ActivityStack.getInstance().pushActivity(this);
		addNetworkFonction();

		// Order matters: initState reads jsonStr and typeId set by getIntentData and needs the
		// views bound by initView, including the base views that initPayCategory and calAmount
		// use.
		getIntentData();
		initTop();
		initView();
		initState();
		initListener();

		initDefaultAddressData();
	}

	public void getIntentData() {
		Intent intent = getIntent();
		jsonStr = intent.getStringExtra("jsonStr");
		// typeId falls back to 0, the coin path, when the extra is absent.
		typeId = intent.getIntExtra("typeId", 0);
	}

	private void initTop() {
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.confirm_order);
		setLeftIcon(leftTV, null);

		leftTV.setOnClickListener(this);
	}

	private void initView() {
		// 商品图片
		logoIV = (ImageView) findViewById(R.id.iv_logo);
		// 商品内容
		contentTV = (TextView) findViewById(R.id.tv_content);
		// 币的单位
		costUnitRmbTV = (TextView) findViewById(R.id.tv_cost_unit_rmb);
		// 商品单价
		costTV = (TextView) findViewById(R.id.tv_cost);
		// 币的单位
		costUnitTV = (TextView) findViewById(R.id.tv_cost_unit);
		// 数量
		numberTV = (TextView) findViewById(R.id.tv_number);
		// 减号
		minusIV = (ImageView) findViewById(R.id.iv_minus);
		// 加号
		plusIV = (ImageView) findViewById(R.id.iv_plus);
		// 数字输入框
		numberET = (EditText) findViewById(R.id.et_number);
		// 邮费
		postMoneyTV = (TextView) findViewById(R.id.tv_post_money);

		initBaseView();
	}

	/**
	 * Nothing is filled when jsonStr is blank, and a JSONException part way leaves the earlier
	 * fields set and the later ones unset.
	 */
	private void initState() {
		// 购买商品
		if (!StringUtil.isBlank(jsonStr)) {
			try {
				jObject = new JSONObject(jsonStr);
				itemIdStr = jObject.getString("itemId");
				itemCoast = jObject.getDouble("itemCoast");
				itemFreight = jObject.getDouble("itemFreight");
				stockNum = jObject.getInt("stockNum");

				// 初始化为1时，无论如何，都不能再减一了
				minusIV.setImageResource(R.drawable.btn_minus_light);
				minusIV.setEnabled(false);
				/*
				 * 当只有一件的时候，无论如何都没法再加一了
				 */
				if (stockNum == 1) {
					plusIV.setImageResource(R.drawable.btn_plus_light);
					plusIV.setEnabled(false);
				} else {
					plusIV.setEnabled(true);
					plusIV.setImageResource(R.drawable.btn_plus);
				}

				// 支付方式
				initPayCategory(typeId);

				// 邮费
				if (typeId == 0) {
					// 金币
					costUnitTV.setVisibility(View.VISIBLE);
					// itemFreight is a double, so a fee of 5 shows as "5.0金币".
					postMoneyTV.setText(itemFreight + "金币");
				} else {
					// 货币
					costUnitRmbTV.setVisibility(View.VISIBLE);
					postMoneyTV.setText("￥" + itemFreight);
				}

				// The image URL is the server URL, the picture path, the item's picture name and a
				// size suffix joined together.
				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL + Constant.PIC
								+ jObject.getString("itemPic")
								+ Constant.PIC_SIZE_100_80, logoIV);
				contentTV.setText(jObject.getString("itemTitle"));
				costTV.setText("" + itemCoast);

				numberET.setText("" + number);

				// Gives the first total, for a quantity of 1.
				calAmount();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据用户查询地址
	 */
	private void initDefaultAddressData() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only result "0" fills the address fields; any other result leaves them as they were, so
		// check() keeps blocking confirm while they are blank. Also rerun by onActivityResult
		// after an address edit.
		requestData(params, Constant.ServerURL + Constant.DEFAULT_ADDRESS, TAG,
				new BaseActivity.RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
						String resultStr;
						try {
							resultStr = response.getString("result");
							if ("0".equals(resultStr)) {
								// This local jObject hides the item field of the same name.
								JSONObject jObject = response
										.getJSONObject("address");

								nameStr = jObject.getString("name");
								phoneStr = jObject.getString("phone");
								addressStr = jObject.getString("address");
								addressIdStr = jObject.getString("addressId");
								initPackageInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(ConfirmOrderActivity.this,
								errorInfo);
					}

				});

	}

	private void initPackageInfo() {
		memberNameTV.setText(nameStr);
		memberPhoneTV.setText(phoneStr);
		memberAddressTV.setText(addressStr);
	}

	private void initListener() {
		minusIV.setOnClickListener(this);
		plusIV.setOnClickListener(this);
		packageLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	/**
	 * Recomputes the button states from number, stockNum and MAX_NUM. Plus is re-enabled first and
	 * then disabled again by the later checks. With stock 5, reaching 5 disables plus through the
	 * stock check; with stock 30, reaching 20 disables it through the cap check.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NUMBER_CHANGED:
				LogUtil.LogE("[buy/stock]" + number + "/" + stockNum);
				if (number > 1) {
					minusIV.setEnabled(true);
					minusIV.setImageResource(R.drawable.btn_minus_thick);
				}
				if (number <= 1) {
					minusIV.setImageResource(R.drawable.btn_minus_light);
					minusIV.setEnabled(false);
				}
				if (number < MAX_NUM) {
					plusIV.setEnabled(true);
					plusIV.setImageResource(R.drawable.btn_plus);
				}
				if (number == MAX_NUM && stockNum >= MAX_NUM) {
					plusIV.setImageResource(R.drawable.btn_plus_light);
					plusIV.setEnabled(false);
				}
				if (stockNum < MAX_NUM && number == stockNum) {
					plusIV.setImageResource(R.drawable.btn_plus_light);
					plusIV.setEnabled(false);
				}
				// The label shows "x3" while numberET shows plain "3".
				numberTV.setText("x" + number);
				calAmount();
				break;
			}
		}
	};

	/**
	 * Writes the input box only and leaves the number field unchanged.
	 */
	private void setBuyNumber(int displayNumber) {
		LogUtil.LogE("[buy number]" + displayNumber);
		numberET.setText("" + displayNumber);
	}

	/**
	 * Total is the unit price times the quantity plus the fee, formatted by
	 * CommonTools.getDoubleFormat: 12.5 × 3 + 6 gives 43.5.
	 */
	private void calAmount() {
		totalStr = ""
				+ CommonTools.getDoubleFormat(itemCoast * number + itemFreight);
		// Also copied into the application-wide totalMoneyStr.
		NMApplication.getInstance().totalMoneyStr = totalStr;

		if (typeId == 0) {
			payTotalCostTV.setText(totalStr + "金币");
		} else {
			payTotalCostTV.setText("￥" + totalStr);
		}
	}

	/**
	 * 现金购买
	 */
	private void submitCash() {
		// On result "0", reads the payment fields and out_trade_no from the response, stores
		// out_trade_no on the application and builds a WxPay into mWxPay. Any other result shows
		// the server's msg.
		showProgress();
		requestData(getCashParams(), Constant.ServerURL
				+ Constant.SHOP_GET_ORDER, TAG, new BaseActivity.RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				stopProgress();

				String resultStr;
				try {
					resultStr = response.getString("result");
					if ("0".equals(resultStr)) {
						String appidStr = response.getString("appid");
						String partneridStr = response.getString("partnerid");
						String prepayidStr = response.getString("prepayid");
						String packageStr = response.getString("package");
						String nonceStr = response.getString("noncestr");
						String timestampStr = response.getString("timestamp");
						String signStr = response.getString("sign");

						NMApplication.getInstance().outTradeNoStr = response
								.getString("out_trade_no");

						mWxPay = new WxPay(appidStr, partneridStr, prepayidStr,
								packageStr, nonceStr, timestampStr, signStr);
					} else {
						ToastUtil.showShort(ConfirmOrderActivity.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				stopProgress();

				ToastUtil.showShort(ConfirmOrderActivity.this, errorInfo);
			}
		});
	}

	/**
	 * 金币购买
	 */
	private void submitCoin() {
		showProgress();
		requestData(getCoinParams(), Constant.ServerURL
				+ Constant.SHOP_COIN_BUY, TAG, new BaseActivity.RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				stopProgress();

				String resultStr;
				try {
					resultStr = response.getString("result");
					// The server's msg is shown for every result; the order list opens only on
					// "0".
					ToastUtil.showShort(ConfirmOrderActivity.this,
							response.getString("msg"));

					if ("0".equals(resultStr)) {
						CommonTools.startCommonActivity(
								ConfirmOrderActivity.this,
								OrderListActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				stopProgress();

				ToastUtil.showShort(ConfirmOrderActivity.this, errorInfo);
			}
		});
	}

	/**
	 * Cash orders also carry the device's local IPv4 address in spbill_create_ip; money is the
	 * formatted totalStr from calAmount.
	 */
	private JSONObject getCashParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("addressId", "" + addressIdStr);
			params.put("orderType", "" + orderType);
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			params.put("spbill_create_ip", PackageUtil.getLocalIpAddress4());
			params.put("money", totalStr);

			params.put("item", toJSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	private JSONObject getCoinParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("addressId", "" + addressIdStr);
			params.put("orderType", "" + orderType);
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			params.put("money", totalStr);
			params.put("item", toJSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * Always builds one entry holding the item id and the quantity as a string.
	 */
	private JSONArray toJSONArray() {
		JSONArray jArray = new JSONArray();
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("itemId", itemIdStr);
			jObject.put("number", "" + number);

			jArray.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jArray;
	}

	/**
	 * Only name, phone and address are checked for blanks; a failure shows a toast and returns
	 * false.
	 */
	private boolean check() {
		boolean flag = true;
		if (StringUtil.isBlank(nameStr) || StringUtil.isBlank(phoneStr)
				|| StringUtil.isBlank(addressStr)) {
			ToastUtil.showShort(ConfirmOrderActivity.this,
					R.string.fit_package_info);
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.layout_package:
			Intent intent = new Intent();
			intent.setClass(ConfirmOrderActivity.this,
					AddressListActivity.class);
			startActivityForResult(intent, ShopConstant.REQUEST_CODE_SELECT);

			break;

		case R.id.iv_minus:
			// Keeps number at 1 or above.
			if (number >= 2) {
				number--;
			}

			setBuyNumber(number);

			mHandler.sendEmptyMessage(NUMBER_CHANGED);

			break;
		case R.id.iv_plus:
			// No limit is checked here; the limit comes only from mHandler disabling the button.
			number++;

			setBuyNumber(number);

			mHandler.sendEmptyMessage(NUMBER_CHANGED);

			break;
		case R.id.btn_confirm:
			if (check()) {
				// Confirm does not submit directly; getStockNum rechecks stock first and submits
				// from its callback.
				getStockNum(itemIdStr);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked address comes back with resultCode equal to REQUEST_CODE_SELECT and its JSON in
		// the "jsonStr" extra.
		if (resultCode == ShopConstant.REQUEST_CODE_SELECT && data != null) {
			String jsonStr = data.getStringExtra("jsonStr");
			try {
				JSONObject jObject = new JSONObject(jsonStr);

				nameStr = jObject.getString("name");
				phoneStr = jObject.getString("phone");
				addressStr = jObject.getString("address");
				addressIdStr = jObject.getString("addressId");
				initPackageInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// An edit result reloads the default address from the server.
		if (resultCode == ShopConstant.REQUEST_CODE_EDIT) {
			initDefaultAddressData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the requests started here under TAG.
		cancelRequest(TAG);
	}

	/**
	 * 需要在真正的提交订单之前先从服务端获取剩余的数量
	 * 
	 * @param itemId
	 */
	private void getStockNum(String itemId) {
		JSONObject params = new JSONObject();
		try {
			params.put("itemId", itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = Constant.ServerURL + Constant.SHOP_STOCK_NUM;
		requestData(params, url, TAG, new BaseActivity.RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				// The stock is compared with the chosen quantity: stock 2 with 3 wanted shows the
				// sold-out dialog, while stock 5 goes on to pay. The cash path also needs the WX
				// app installed and supported, or it shows a toast instead. The local stockNum
				// hides the field and does not update it.
				if (JsonUtil.getString(response, "result").equals("0")) {
					int stockNum = JsonUtil.getInt(response, "stockNum");
					// 没有库存了
					if (stockNum == 0 || stockNum < number) {
						showDialog();
					} else {
						if (typeId == 0) {
							submitCoin();
						} else {
							if (CommonTools.isWXAppInstalledAndSupported(
									mContext, NMApplication.getInstance().mIwxapi)) {
								submitCash();
							}else{
								ToastUtil.showShort(mContext,
										mContext.getResources().getString(R.string.fit_wx));
							}
						}
					}
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
			}
		});
	}

	/**
	 * Created on first use and reused on later calls.
	 */
	private Dialog dialog;
	private int emptyNum;

	/**
	 * Builds a cancelable dialog from the dialog_lottery layout with a sold-out message, and its
	 * confirm button dismisses it.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = new Dialog(ConfirmOrderActivity.this,
					R.style.exit_edit_dialog);
			LayoutInflater factory = LayoutInflater
					.from(ConfirmOrderActivity.this);
			View customView = factory.inflate(R.layout.dialog_lottery, null);
			TextView contentTV = ((TextView) customView
					.findViewById(R.id.title));
			String title = "您手速慢了，商品已被其他用户买走";
			contentTV.setText(title);

			customView.findViewById(R.id.confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyNum = 0;
							dialog.dismiss();
						}
					});

			dialog.setCancelable(true);
			dialog.setContentView(customView);
		}
		dialog.show();
	}
}
