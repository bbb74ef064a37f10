/*
 * Shows one order, fetched from the server by the id in the "itemId" extra, and offers actions on
 * it. initData posts the request, and its callback keeps the order JSON in jsonStr and hands it to
 * initState. initState fills the header and address, inflates a clickable row per item into mList
 * and the list layout, and calls calTotal to sum cost and freight. The delete and cancel buttons
 * share a confirm dialog leading to submitDelOrder. The comment button hands jsonStr to
 * OrderCommentActivity, and the pay button calls submitRePay once the WeChat check passes.
 */
package com.solromex.tjnm.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.AddressListActivity;
import com.solromex.tjnm.shop.ShopConstant;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.shop.TopBaseActivity;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.PackageUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.wxapi.WxPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends TopBaseActivity implements
		View.OnClickListener {

	private static final String TAG = OrderDetailActivity.class.getSimpleName();

	/**
	 * Order id text from the "itemId" extra, sent unchanged as orderId in the detail request.
	 */
	private String orderIdStr;
	/**
	 * Numeric id read from the detail response; the displayed order number, delete and prepay all
	 * use it.
	 */
	private int orderId;
	private int orderType = -1; // 1:RMB;2:金币
	private int orderStatus;
	// 订单商品集合
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	/**
	 * Text of the response's "order" object; it is null until the detail response arrives and is
	 * passed as-is to OrderCommentActivity.
	 */
	private String jsonStr;
	private TextView itemStatusTV;
	private TextView setOrderNumberTV;
	private TextView setOrderTimeTV;
	private RelativeLayout packageLayout;

	private TextView memberNameTV;
	private TextView memberPhoneTV;
	private TextView memberAddressTV;
	private ImageView rightIV;

	// 子布局
	private LinearLayout subOrderListLayout;
	private ImageView logoIV;
	private TextView contentTV;
	private TextView numberTV;
	private TextView costTV;

	private TextView postFeeTV;
	private TextView realPayMoneyTV;
	private Button delOrderBtn;
	private Button cancelOrderBtn;
	private Button commentOrderBtn;
	private Button payOrderBtn;
	private Button delOrderGrayBtn;
	private Button commentOrderGrayBtn;
	private Intent intent;

	// 订单详情 临时数据
	private double totalMoney;
	/**
	 * Running sums built by calTotal from mList; they start at 0, and totalMoney is later sent by
	 * submitRePay as the payment amount.
	 */
	private double totalItemFreight;
	/**
	 * Quantity of the item currently being rendered in initState, overwritten on each loop pass.
	 */
	private int number;

	/**
	 * Holds the payment data built from the last successful prepay response.
	 */
	private WxPay mWxPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		addNetworkFonction();
		getIntentData();
		initTop();
		initView();
		initData();
		initListener();
	}

	private void getIntentData() {
		orderIdStr = getIntent().getStringExtra("itemId");
		Log.d(TAG, "orderIdStr:" + orderIdStr);
	}

	private void initTop() {
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.order_detail);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
	}

	private void initView() {
		itemStatusTV = (TextView) findViewById(R.id.tv_item_status);
		setOrderNumberTV = (TextView) findViewById(R.id.tv_set_order_number);
		setOrderTimeTV = (TextView) findViewById(R.id.tv_set_order_time);
		packageLayout = (RelativeLayout) findViewById(R.id.layout_package);
		memberNameTV = (TextView) findViewById(R.id.tv_member_name);
		memberPhoneTV = (TextView) findViewById(R.id.tv_member_phone);
		memberAddressTV = (TextView) findViewById(R.id.tv_member_address);
		rightIV = (ImageView) findViewById(R.id.iv_right);
		rightIV.setVisibility(View.INVISIBLE);
		// 子布局
		subOrderListLayout = (LinearLayout) findViewById(R.id.layout_sub_order_list);

		postFeeTV = (TextView) findViewById(R.id.tv_post_fee);
		realPayMoneyTV = (TextView) findViewById(R.id.tv_real_pay_money);
		delOrderBtn = (Button) findViewById(R.id.btn_del_order);
		cancelOrderBtn = (Button) findViewById(R.id.btn_cancel_order);
		commentOrderBtn = (Button) findViewById(R.id.btn_comment_order);
		payOrderBtn = (Button) findViewById(R.id.btn_pay_order);
		delOrderGrayBtn = (Button) findViewById(R.id.btn_del_order_gray);
		commentOrderGrayBtn = (Button) findViewById(R.id.btn_comment_order_gray);
	}

	private void initData() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			params.put("orderId", orderIdStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.ORDER_DETAIL, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
						// Clears any item rows before initState inflates new ones.
						subOrderListLayout.removeAllViews(); // 移除全部子布局
						try {
							JSONObject jObject = response.getJSONObject("order");
							// Stored before initState, so the comment button can pass on the whole
							// order even if rendering below fails partway.
							jsonStr = jObject.toString();
							initState(jObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderDetailActivity.this, errorInfo);
					}
				});
	}

	private void initListener() {
		delOrderBtn.setOnClickListener(this);
		cancelOrderBtn.setOnClickListener(this);
		commentOrderBtn.setOnClickListener(this);
		payOrderBtn.setOnClickListener(this);
	}

	private void initState(JSONObject jObject) {
		try {
			orderId = jObject.getInt("orderId");
			orderType = jObject.getInt("orderType");
			orderStatus = jObject.getInt("orderStatus");
			JSONArray jArray = jObject.getJSONArray("items");

			// Called before the item loop, so status text and buttons are set even if an item
			// later fails to parse.
			OrderState.showOrderState(mContext, orderStatus, itemStatusTV, delOrderBtn,
					cancelOrderBtn, commentOrderBtn, payOrderBtn, delOrderGrayBtn,
					commentOrderGrayBtn);

			setOrderNumberTV.setText("" + orderId); // 设置订单号
			setOrderTimeTV.setText(DateUtil.getDateStr(
					jObject.getString("orderCreateTime"), "yyyy-MM-dd HH:mm:ss"));
			memberNameTV.setText(jObject.getString("orderName"));
			memberPhoneTV.setText(jObject.getString("orderPhone"));
			memberAddressTV.setText(jObject.getString("orderAddress"));
			for (int i = 0; i < jArray.length(); i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.order_list_sub_item, null);

				final JSONObject subObject = jArray.getJSONObject(i);
				// Each item is kept in mList so calTotal can sum it after the loop.
				mList.add(subObject);
				number = subObject.getInt("number");

				logoIV = (ImageView) view.findViewById(R.id.iv_logo);
				contentTV = (TextView) view.findViewById(R.id.tv_content);
				numberTV = (TextView) view.findViewById(R.id.tv_number);
				costTV = (TextView) view.findViewById(R.id.tv_cost);

				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL + Constant.PIC
								+ subObject.getString("itemPic") + Constant.PIC_SIZE_80_80,
						logoIV);
				contentTV.setText(subObject.getString("itemTitle"));

				// Type 1 shows a yuan prefix and type 2 a coin suffix; other values leave the
				// layout's text.
				if (orderType == 1) {
					costTV.setText("￥" + subObject.getString("itemCoast"));
				} else if (orderType == 2) {
					costTV.setText(subObject.getString("itemCoast") + "金币");
				}

				numberTV.setText("x" + number);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening an item passes its JSON and its typeId (0 for a coin order) to the
						// product detail screen.
						CommonTools.startCommonActivity(OrderDetailActivity.this,
								subObject.toString(), orderType == 2 ? 0 : 1, ShopDetailActivity.class);
					}
				});
				subOrderListLayout.addView(view); // 增加子布局
			}
			// Runs once after all rows are added; a JSONException earlier in the loop skips it,
			// leaving the totals at their previous values.
			calTotal();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds price times number plus freight for each item into totalMoney, and the freight alone
	 * into totalItemFreight. For example, itemCoast 12.5, number 2 and itemFreight 5 add 30 and 5.
	 * An item missing a key is logged and left out of both sums, and the sums start from the
	 * fields' current values.
	 */
	private void calTotal() {
		for (int i = 0; i < mList.size(); i++) {
			JSONObject jObject = mList.get(i);
			try {
				double price = jObject.getDouble("itemCoast"); // 产品
				int number = jObject.getInt("number"); // 数量
				double itemFreight = jObject.getDouble("itemFreight"); // 运费
				totalMoney = totalMoney + (price * number) + itemFreight;
				totalItemFreight = totalItemFreight + itemFreight;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both sums pass through CommonTools.getDoubleFormat before display and storage.
		totalMoney = CommonTools.getDoubleFormat(totalMoney);
		totalItemFreight = CommonTools.getDoubleFormat(totalItemFreight);
		// Stores the order id and total as strings on the application singleton.
		NMApplication.getInstance().outTradeNoStr = "" + orderId;
		NMApplication.getInstance().totalMoneyStr = "" + totalMoney;

		// Same rule as the item rows: yuan prefix for type 1 and coin suffix for type 2, on both
		// freight and total.
		if (orderType == 1) {
			postFeeTV.setText("￥" + totalItemFreight);
			realPayMoneyTV.setText("￥" + totalMoney);
		} else if (orderType == 2) {
			postFeeTV.setText(totalItemFreight + "金币");
			realPayMoneyTV.setText(totalMoney + "金币");
		}
	}

	/**
	 * Deletes the order by uuId and orderId. The server's msg is shown for any result, and only
	 * "0" sets ShopConstant.REQUEST_CODE_ORDER_LIST as the result and closes the screen.
	 */
	private void submitDelOrder() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			params.put("orderId", "" + orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.ORDER_DELETE, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
						try {
							String resultStr = response.getString("result");
							ToastUtil.showShort(OrderDetailActivity.this, response.getString("msg"));
							if ("0".equals(resultStr)) {
								setResult(ShopConstant.REQUEST_CODE_ORDER_LIST);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderDetailActivity.this, errorInfo);
					}
				});
	}

	/**
	 * Asks the server for prepay data using the order id, totalMoney as a string and the device's
	 * IPv4 address from PackageUtil. On result "0", the seven signed fields of the response become
	 * a new WxPay; any other result shows the msg.
	 */
	private void submitRePay() {
		JSONObject params = new JSONObject();
		try {
			// out_trade_no is put as the int orderId, unlike the string id fields in the other
			// requests.
			params.put("out_trade_no", orderId);
			params.put("money", "" + totalMoney);
			params.put("spbill_create_ip", PackageUtil.getLocalIpAddress4());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.SEND_PREPAY, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
						try {
							String resultStr = response.getString("result");
							if ("0".equals(resultStr)) {

								final String appidStr = response.getString("appid");
								final String partneridStr = response.getString("partnerid");
								final String prepayidStr = response.getString("prepayid");
								final String packageStr = response.getString("package");
								final String nonceStr = response.getString("noncestr");
								final String timestampStr = response.getString("timestamp");
								final String signStr = response.getString("sign");

								mWxPay = new WxPay(appidStr, partneridStr, prepayidStr,
										packageStr, nonceStr, timestampStr, signStr);
							} else {
								ToastUtil.showShort(OrderDetailActivity.this,
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderDetailActivity.this, errorInfo);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.layout_package:
			intent = new Intent();
			intent.setClass(OrderDetailActivity.this, AddressListActivity.class);
			startActivityForResult(intent, ShopConstant.REQUEST_CODE_SELECT);
			break;
		case R.id.btn_del_order:
		// Delete and cancel share this case: both confirm with the same dialog and both call
		// submitDelOrder on OK, while the negative button only dismisses.
		case R.id.btn_cancel_order:
			new AlertDialog.Builder(OrderDetailActivity.this)
					.setTitle(R.string.app_tip)
					.setMessage(R.string.app_msg_cancel)
					.setPositiveButton(R.string.app_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									submitDelOrder();
								}
							}).setNegativeButton(R.string.app_cancel, null).show();
			break;
		case R.id.btn_comment_order:
			intent = new Intent();
			// jsonStr is the full order object, whose orderId, orderType and items
			// OrderCommentActivity parses.
			intent.putExtra("jsonStr", jsonStr);
			intent.setClass(OrderDetailActivity.this, OrderCommentActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_pay_order:
			// Prepay is requested only when CommonTools reports the WeChat app as installed and
			// supported for mIwxapi; otherwise the fit_wx toast is shown.
			if (!CommonTools.isWXAppInstalledAndSupported(this,
					NMApplication.getInstance().mIwxapi)) {
				ToastUtil.showShort(this, R.string.fit_wx);
			} else {
				submitRePay();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with TAG when the screen is destroyed.
		cancelRequest(TAG);
	}

}
