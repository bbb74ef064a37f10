/*
 * Shows the signed-in user's orders in a paged list with pull-to-refresh and load-more, and runs
 * the actions offered on each order row. initData posts uuId, pageNo and a page size of 15 to the
 * order-list endpoint and appends the returned order objects to mList; a GetDataTask then notifies
 * the adapter and ends the list's refresh or load state. Each row action first calls getOrderId,
 * which stores the row's position in curPos and its id in orderId. The detail, pay, delete, cancel
 * and comment paths all read those two fields, so getOrderId must run first. Delete and cancel
 * drop the row locally only when the server answers result "0".
 */
package com.solromex.tjnm.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.OrderListAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.ShopConstant;
import com.solromex.tjnm.shop.TopBaseActivity;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.PackageUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.wxapi.WxPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListActivity extends TopBaseActivity implements
		View.OnClickListener {
	private final static String TAG = OrderListActivity.class.getSimpleName();

	private AutoListView mListView;
	private OrderListAdapter mAdapter;
	/**
	 * Order objects in display order; the adapter is built over this list and notified after every
	 * change to it.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();// 适配器数据

	/**
	 * True for a pull-to-refresh and false for a load-more; it picks which completion call
	 * GetDataTask makes and whether a failed request steps pageNo back.
	 */
	private boolean isRefresh;
	/**
	 * Count of orders in the last page that parsed; zero tells the list that a load-more found
	 * nothing.
	 */
	private int size; // 返回数据条数
	/**
	 * Set by getOrderId before every row action and read later by the request bodies and response
	 * handlers.
	 */
	private int orderId;
	private int curPos;
	private WxPay mWxPay;
	/**
	 * Amount from calAmount, sent as money by submitRePay.
	 */
	private double totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// initView runs before initData because the response handler uses mAdapter and mListView.
		addNetworkFonction();
		initTop();
		initView();
		initLoading();
		initData();
	}

	private void initTop() {
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.order_list);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
	}

	private void initView() {
		mListView = (AutoListView) findViewById(R.id.auto_listview);
		mAdapter = new OrderListAdapter(this, mList,
				new OrderListAdapter.OrderClickListener() {

					@Override
					public void click(int position) {
						getOrderId(position);
						Intent intent = new Intent();
						intent.setClass(OrderListActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("itemId", "" + orderId);
						startActivityForResult(intent, ShopConstant.REQUEST_CODE_ORDER_LIST);
					}

					@Override
					public void pay(int position) {
						// calAmount must run before submitRePay, because submitRePay sends the
						// totalMoney that calAmount sets.
						getOrderId(position);
						try {
							// 计算金额
							calAmount(mList.get(position).getJSONArray("items"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 判断微信版本是否达标
						if (!CommonTools.isWXAppInstalledAndSupported(
								OrderListActivity.this, NMApplication
										.getInstance().mIwxapi)) {
							ToastUtil.showShort(OrderListActivity.this,
									R.string.fit_wx);
						} else
							submitRePay();
					}

					@Override
					public void del(int position) {
						getOrderId(position);
						new AlertDialog.Builder(OrderListActivity.this)
								.setTitle(R.string.app_tip)
								.setMessage(R.string.app_msg_cancel)
								.setPositiveButton(R.string.app_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												submitDelOrder();
											}
										}).setNegativeButton(R.string.app_cancel,
										null).show();
					}

					@Override
					public void comment(int position) {
						getOrderId(position);
						Intent intent = new Intent();
						// The comment screen receives the whole order as a JSON string rather than
						// just its id.
						intent.putExtra("jsonStr", mList.get(position).toString());
						intent.setClass(OrderListActivity.this,
								OrderCommentActivity.class);
						startActivityForResult(intent, ShopConstant.REQUEST_CODE_ORDER_LIST);
					}

					@Override
					public void cancel(int position) {
						getOrderId(position);
						new AlertDialog.Builder(OrderListActivity.this)
								.setTitle(R.string.app_tip)
								.setMessage(R.string.app_msg_cancel)
								.setPositiveButton(R.string.app_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												submitCancelOrder();
											}
										}).setNegativeButton(R.string.app_cancel,
										null).show();
					}
				});

		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				// Resetting to page 1 makes the response handler clear mList, so a refresh
				// replaces the rows instead of appending.
				pageNo = 1;
				initData();
			}

			@Override
			public void onLoad() {
				isRefresh = false;
				// Load-more bumps the page before the request; a failed load rolls it back.
				pageNo++;
				initData();
			}
		});
	}

	private void initData() {

		JSONObject jo = new JSONObject();
		try {

			// The user id is sent as a string; pageNo is a field this class reads but does not
			// declare.
			jo.put("uuId", NMApplication.getInstance().getUuId() + "");
			jo.put("pageNo", pageNo);
			jo.put("pageSize", 15);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(jo, Constant.ServerURL + Constant.ORDER_LIST, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
						// 更新UI
						setLoadingVisibility(false);

						// 清空列表数据
						if (pageNo == 1)
							clearList();
						try {
							JSONArray jArray = response.getJSONArray("order"); // 订单数组
							size = jArray.length();
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObject = jArray.getJSONObject(i);
								mList.add(jObject);
							}

							// The task is run even for an empty page so the list's refresh or load
							// indicator is always closed.
							new GetDataTask().execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderListActivity.this, errorInfo);
						// A failed load-more is asked for again on the next load.
						if (!isRefresh && pageNo > 1)
							pageNo--;
						// The task is also run on failure, which closes the indicator that the
						// pull or load-more opened.
						new GetDataTask().execute();
					}
				});
	}

	/**
	 * If the row has no orderId, the exception is printed and orderId keeps its previous value
	 * while curPos still moves.
	 */
	private void getOrderId(int position) {
		curPos = position;
		try {
			orderId = mList.get(position).getInt("orderId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sums itemCoast × number + itemFreight over the order's items, so freight counts once per
	 * item line, not per unit. Example: items (12.5, 2, 3) and (8, 1, 0) give 28 + 8 = 36.0. An
	 * item missing any of the three keys adds nothing, because the exception is raised before the
	 * sum.
	 */
	private void calAmount(JSONArray jArray) {
		// 计算总价
		totalMoney = 0;
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject;
			try {
				jObject = jArray.getJSONObject(i);
				double itemCoast = jObject.getDouble("itemCoast"); // 单价
				int number = jObject.getInt("number");
				double itemFreight = jObject.getDouble("itemFreight");// 单品运费
				totalMoney += itemCoast * number + itemFreight; // 单品的总价
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		totalMoney = CommonTools.getDoubleFormat(totalMoney);

		// The order id and total are also stored on the application object as strings, for code
		// outside this screen.
		NMApplication.getInstance().outTradeNoStr = orderId + "";
		NMApplication.getInstance().totalMoneyStr = totalMoney + "";
	}

	/**
	 * Requests payment parameters for the current order, sending orderId as out_trade_no, the
	 * total as a string and the device's IPv4 address.
	 */
	private void submitRePay() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("out_trade_no", orderId);
			jo.put("money", totalMoney + "");
			jo.put("spbill_create_ip", PackageUtil.getLocalIpAddress4());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(jo, Constant.ServerURL + Constant.SEND_PREPAY, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());

						try {
							String resultStr = response.getString("result");
							// Result "0" means success; the seven fields are then kept in mWxPay,
							// and any other result shows the server's msg.
							if ("0".equals(resultStr)) {
								String appidStr = response.getString("appid");
								String partneridStr = response
										.getString("partnerid");
								String prepayidStr = response
										.getString("prepayid");
								String packageStr = response.getString("package");
								String nonceStr = response.getString("noncestr");
								String timestampStr = response
										.getString("timestamp");
								String signStr = response.getString("sign");
								mWxPay = new WxPay(appidStr, partneridStr,
										prepayidStr, packageStr, nonceStr,
										timestampStr, signStr);
							} else {
								ToastUtil.showShort(OrderListActivity.this,
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderListActivity.this, errorInfo);
					}
				});
	}

	/**
	 * Asks the server to delete the order in orderId; the confirmation dialog in del calls this
	 * only after the user confirms.
	 */
	private void submitDelOrder() {
		JSONObject jo = new JSONObject();
		try {

			jo.put("uuId", NMApplication.getInstance().getUuId() + "");
			jo.put("orderId", orderId + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(jo, Constant.ServerURL + Constant.ORDER_DELETE, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());

						try {
							String resultStr = response.getString("result");
							// The server's msg is shown whatever the result, before the result is
							// checked.
							ToastUtil.showShort(OrderListActivity.this,
									response.getString("msg"));
							if ("0".equals(resultStr)) {
								// Removes by index, so curPos must still point at the same row as
								// when the action started.
								mList.remove(curPos);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderListActivity.this, errorInfo);
					}
				});
	}

	/**
	 * Same flow as submitDelOrder but against the cancel endpoint; on success the row is removed
	 * from the list too.
	 */
	private void submitCancelOrder() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uuId", NMApplication.getInstance().getUuId() + "");
			jo.put("orderId", orderId + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(jo, Constant.ServerURL + Constant.ORDER_CANCEL, TAG,
				new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());

						try {
							String resultStr = response.getString("result");
							ToastUtil.showShort(OrderListActivity.this,
									response.getString("msg"));
							if ("0".equals(resultStr)) {
								mList.remove(curPos);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderListActivity.this, errorInfo);
					}
				});
	}

	/**
	 * doInBackground does no work and returns null; the task's only effect is to run onPostExecute
	 * on the UI thread after the current callback has finished.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mAdapter.notifyDataSetChanged();
			if (isRefresh)
				mListView.onRefreshComplete();
			else {
				// 判断是否还有数据
				if (size == 0)
					mListView.onLoadComplete(true);
				else
					mListView.onLoadComplete(false);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Empties mList in place, so the adapter keeps the same list object.
	 */
	private void clearList() {
		if (!(mList.size() == 0))
			mList.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left top-bar view is given this listener, in initTop, and it closes the screen.
		case R.id.tv_left:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compared against resultCode, not requestCode, so the child screen must return 1003 for
		// the list to reload, from page 1 as a refresh does.
		if (resultCode == ShopConstant.REQUEST_CODE_ORDER_LIST) {
			pageNo = 1;
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests sent under TAG, so their callbacks do not run against this finished
		// activity.
		cancelRequest(TAG);
	}

}
