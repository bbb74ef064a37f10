/*
 * Shows one user card's details. On creation it posts the card id from the launching intent to the
 * customer-info endpoint. A successful reply stores the data object, shows its code and address,
 * then asks the account-book endpoint for balances keyed by the returned cusId. The row buttons
 * open charge, program, bill and password screens, and all but the password screen wait for that
 * stored data. A charge screen finishing with RESULT_OK reloads everything, and both requests
 * share the class-name tag that onDestroy cancels.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set only by setData after a successful detail reply; while it is null, tapping the charge,
	 * program or bill row does nothing.
	 */
	private JSONObject mData;
	/**
	 * Row ids wired to onClick here, and enabled again after every detail reply.
	 */
	private int[] itemIds = {R.id.cablehousekeeper_charge, R.id.cablehousekeeper_program, R.id.cablehousekeeper_service,
			R.id.cablehousekeeper_modify_pwd, R.id.cablehousekeeper_bill};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_details);
		initActionBar();
		initView();
		addNetworkFonction();
		showProgress();
		doRequestData();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("用户卡详情");
	}

	private void initView() {
		addOnClickListener(this, itemIds);

		for (int i = 0; i < itemIds.length; i++) {
			findViewById(itemIds[i]).setEnabled(true);
		}

		// A missing type extra counts as 3, so the password row and its divider stay visible only
		// when the caller passes a type other than 2 or 3.
		int type = getIntent().getIntExtra("type", 3);
		if (type == 2 || type == 3) {
			findViewById(R.id.cablehousekeeper_modify_pwd).setVisibility(View.GONE);
			findViewById(R.id.divider).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		stopProgress();
		// Uses the same tag that both requests are sent with, so their replies no longer reach a
		// destroyed screen.
		cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cablehousekeeper_charge:
				if (mData == null) {
					break;
				}
				Intent mycard_charge = new Intent(MyCardDetailsActivity.this, MyCardDetailsChargeActivity.class);
				mycard_charge.putExtra("cusId", JsonUtil.getString(mData, "cusId"));
				mycard_charge.putExtra("cardId", getIntent().getStringExtra("cardId"));
				// Request code 1 is the value onActivityResult checks before reloading the details
				// and balance after a charge.
				startActivityForResult(mycard_charge, 1);
				break;
			case R.id.cablehousekeeper_program:
				if (mData == null) {
					break;
				}
				Intent mycard_program = new Intent(MyCardDetailsActivity.this, MyCardDetailsProgramActivity.class);
				mycard_program.putExtra("cusId", JsonUtil.getString(mData, "cusId"));
				mycard_program.putExtra("cusState", JsonUtil.getString(mData, "cusState"));
				mycard_program.putExtra("cardId", getIntent().getStringExtra("cardId"));
				startActivity(mycard_program);
				break;
			case R.id.cablehousekeeper_service:
				Toast.makeText(MyCardDetailsActivity.this, "即将上线，敬请期待！", Toast.LENGTH_SHORT).show();
				break;
			case R.id.cablehousekeeper_modify_pwd:
				Intent mycard_modify_pwd = new Intent(MyCardDetailsActivity.this, MyCardDetailsModifyPwdActivity.class);
				// The card id is sent under the cusCode key, the same key doRequestData posts it
				// with.
				mycard_modify_pwd.putExtra("cusCode", getIntent().getStringExtra("cardId"));
				startActivity(mycard_modify_pwd);
				break;
			case R.id.cablehousekeeper_bill:
				if (mData == null) {
					break;
				}
				Intent mycard_bill = new Intent(MyCardDetailsActivity.this, MyCardDetailsBillActivity.class);
				mycard_bill.putExtra("cusId", JsonUtil.getString(mData, "cusId"));
				startActivity(mycard_bill);
				break;
			default:
				break;
		}
	}

	private void setData(JSONObject json) {
		if (json != null) {
			mData = json;
			TextView no = (TextView) findViewById(R.id.no);
			TextView address = (TextView) findViewById(R.id.address);
			no.setText(JsonUtil.getString(json, "cusCode"));
			address.setText(JsonUtil.getString(json, "address"));

			// Chained here because the balance request needs the cusId, which only the detail
			// reply supplies.
			doRequestResidueMoney(JsonUtil.getString(mData, "cusId"));
		}
	}

	private void doRequestData() {
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("cusCode", getIntent().getStringExtra("cardId"));
			LogUtil.LogE("CUSCODE " + getIntent().getStringExtra("cardId"));
			requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_CUSTOMER_INFO, getClass().getSimpleName(), new RequestCallBack() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.LogD(response.toString());
					stopProgress();
					try {
						// A result of "0" marks success; any other value shows the server's msg
						// text instead.
						if (response.getString("result").equals("0")) {
							JSONObject json = response.getJSONObject("data");
							setData(json);
						} else {
							String msg = response.getString("msg");
							Toast.makeText(MyCardDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after success, a failure result or a parse error alike, but not when
					// onErrorResponse fires.
					for (int i = 0; i < itemIds.length; i++) {
						findViewById(itemIds[i]).setEnabled(true);
					}
				}

				@Override
				public void onErrorResponse(String errorInfo) {
					stopProgress();
					Toast.makeText(MyCardDetailsActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doRequestResidueMoney(String cusId) {
		try {
			JSONObject params = new JSONObject();
			params.put("cusId", cusId);
			requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_ACCOUNT_BOOK, getClass().getSimpleName(), new RequestCallBack() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.LogD(response.toString());
					// Stops the indicator again even though the detail reply has normally stopped
					// it already.
					stopProgress();
					if (JsonUtil.getString(response, "result").equals("0")) {
						JSONObject json = JsonUtil.getJSONObject(response, "data");
						TextView basic_account_value = (TextView) findViewById(R.id.basic_account_value);
						TextView yucun_account_value = (TextView) findViewById(R.id.yucun_account_value);
						// Appending an empty string turns the formatted amount into text for
						// setText.
						basic_account_value.setText(CommonTools.getDoubleFormat(JsonUtil.getDouble(json, "basicAccount")) + "");
						yucun_account_value.setText(CommonTools.getDoubleFormat(JsonUtil.getDouble(json, "prestoreAccount")) + "");
					} else {
						String msg = JsonUtil.getString(response, "msg");
						Toast.makeText(MyCardDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onErrorResponse(String errorInfo) {
					stopProgress();
					Toast.makeText(MyCardDetailsActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the request-code-1 charge screen triggers a reload; all
		// other results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				showProgress();
				doRequestData();
			}
		}
	}
}
