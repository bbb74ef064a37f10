/*
 * Loads one work order, chosen by the orderId extra, and lists its customer, contact and
 * maintenance fields in three sections. requestData posts the id. A response with result "1" shows
 * the server message; any other response goes to initView, which only draws when result is "0".
 * The evaluate button opens the evaluation screen with request code 1. When that screen returns
 * RESULT_OK, onActivityResult fetches the order again, and the sections are cleared before they
 * are refilled.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workorder_details);

		initActionBar();
		addNetworkFonction();
		requestData();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("工单详情");

	}

	private void initView(JSONObject json) {
		final String result = JsonUtil.getString(json, "result");
		// Result codes other than "0" leave the screen unchanged, including codes that onResponse
		// passes through.
		if (result.equals("0")) {

			// Only the first element of the woOrder array is shown.
			final JSONObject woOrder = JsonUtil.getJSONObject(
					JsonUtil.getJSONArray(json, "woOrder"), 0);
			String status = JsonUtil.getString(woOrder, "status");

			Button evaluateBtn = (Button) findViewById(R.id.workorder_evaluate);
			evaluateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WorkOrderEvaluateActivity.class);
					intent.putExtra("orderId",
							JsonUtil.getString(woOrder, "orderId"));
					intent.putExtra("conTel",
							JsonUtil.getString(woOrder, "conTel"));
					startActivityForResult(intent, 1);
				}
			});

			LinearLayout client_info = (LinearLayout) findViewById(R.id.client_info);
			LinearLayout linkman_info = (LinearLayout) findViewById(R.id.linkman_info);
			LinearLayout maintain_info = (LinearLayout) findViewById(R.id.maintain_info);
			// Clearing first keeps a refetch after evaluation from listing each field twice.
			client_info.removeAllViews();
			linkman_info.removeAllViews();
			maintain_info.removeAllViews();

			String[] clientTitle = new String[] { "客户编号", "客户名称", "客户地址" };
			String[] linkmanTitle = new String[] { "联系人姓名", "联系电话" };
			String[] maintainTitle = new String[] { "工单编号", "受理方式" };

			String[] clientIds = new String[] { "custNo", "custName", "custAddr" };
			String[] linkmanIds = new String[] { "conName", "conTel" };
			String[] maintainIds = new String[] { "orderId", "mtype" };
			
			addView(client_info, clientTitle, woOrder, clientIds);
			addView(linkman_info, linkmanTitle, woOrder,linkmanIds);
			addView(maintain_info, maintainTitle, woOrder,maintainIds);

			// Status "1" shows the button as "evaluation details", "2" hides it, and "3" shows it
			// as "evaluate work order"; any other status leaves the button as it already was.
			if (status.equals("1")) {
				evaluateBtn.setVisibility(View.VISIBLE);
				evaluateBtn.setText("评价详情");
			} else if (status.equals("2")) {
				evaluateBtn.setVisibility(View.GONE);
			} else if (status.equals("3")) {
				evaluateBtn.setVisibility(View.VISIBLE);
				evaluateBtn.setText("评价工单");
			}
		}

	}

	/**
	 * titles and keys are parallel arrays of equal length, so title i is paired with the value
	 * stored under key i; for example, the title "customer name" pairs with custName.
	 */
	private void addView(LinearLayout llayout, String[] titles,
			JSONObject json, String[] keys) {
		for (int i = 0; i < titles.length; i++) {
			View view = View.inflate(this, R.layout.workorder_details_item,
					null);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(titles[i]);

			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(JsonUtil.getString(json, keys[i]));

			llayout.addView(view);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels requests by the class-name tag that requestData passes, so no response reaches
		// this activity after it is destroyed.
		NMApplication.getInstance().getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	private void requestData() {
		JSONObject params = new JSONObject();
		try {
			// A missing extra gives null, and JSONObject.put with a null value leaves no orderId
			// key in the request.
			final String orderId = getIntent().getStringExtra("orderId");
			LogUtil.LogE("get orderId" + orderId);
			params.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.WORKORDER_DETAILS,
				getClass().getSimpleName(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD(response.toString());
						if (JsonUtil.getString(response, "result").equals("1")) {
							Toast.makeText(WorkOrderDetailsActivity.this,
									JsonUtil.getString(response, "msg"),
									Toast.LENGTH_LONG).show();
						} else {
							initView(response);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						Toast.makeText(WorkOrderDetailsActivity.this,
								errorInfo, Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the one the evaluate button uses, so a completed evaluation
			// reloads the order and its new status.
			case 1:
				requestData();
				break;
			}
		}
	}
}
