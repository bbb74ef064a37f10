/*
 * Shows the signed-in user's prize records in a list loaded from the server, and lets a type 1
 * prize be opened to edit its delivery details. onCreate builds the action bar and the list, then
 * requestData posts the user's uuId, tagged with the class's simple name so that onDestroy can
 * cancel it. The response either reveals the status tip (server result "1", or no prizes) or
 * replaces the adapter's rows with the "prizes" array. Returning from the address screen with
 * RESULT_OK reloads the list through the same request.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Holds the JSON rows the list draws; every successful load replaces them all, and onItemClick
	 * reads them back by position.
	 */
	private MyAbsListAdapter mMyAbsListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_list);
		initActionBar();
		initView();
		addNetworkFonction();
		requestData();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("中奖纪录");
	}

	private void initView() {
		ListView listView = (ListView) findViewById(R.id.list_view);
		mMyAbsListAdapter = new MyAbsListAdapter();
		listView.setAdapter(mMyAbsListAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request carrying this tag, which is the same tag requestData passes,
		// so a load still in flight is dropped when the screen closes.
		NMApplication.getInstance().getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	private void requestData() {
		JSONObject params = new JSONObject();
		try {
			// On JSONException the uuId is left out and the request is still sent.
			params.put("uuId", NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.LOTTERY_LIST, getClass().getSimpleName(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD(response.toString());
						// Here "1" marks a failure: the server's msg is shown, the status tip is
						// revealed, and the list keeps its old rows.
						if (JsonUtil.getString(response, "result").equals("1")) {
							Toast.makeText(LotteryListActivity.this,
									JsonUtil.getString(response, "msg"),
									Toast.LENGTH_SHORT).show();
							findViewById(R.id.status_tip).setVisibility(
									View.VISIBLE);
						} else {
							JSONArray jsonArray = JsonUtil.getJSONArray(
									response, "prizes");
							// An empty prizes array also reveals the status tip and leaves the old
							// rows in place.
							if (jsonArray.length() <= 0) {
								findViewById(R.id.status_tip).setVisibility(
										View.VISIBLE);
							} else {
								// Clearing before adding makes a reload, such as the one after
								// onActivityResult, replace the rows instead of appending
								// duplicates.
								mMyAbsListAdapter.resetData();
								mMyAbsListAdapter.addData(jsonArray);
								mMyAbsListAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						Toast.makeText(LotteryListActivity.this, errorInfo,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject json = mMyAbsListAdapter.getItem(position);
		int type = JsonUtil.getInt(json, "type");
		// Only type 1 rows, which getView draws with address and consignee lines, open the address
		// screen; taps on other rows do nothing. Request code 1 is checked again in
		// onActivityResult.
		if (type == 1) {
			Intent intent = new Intent(LotteryListActivity.this,
					AddAddressActivity.class);
			intent.putExtra("winId", JsonUtil.getInt(json, "winId"));
			intent.putExtra("name", JsonUtil.getString(json, "name"));
			intent.putExtra("phone", JsonUtil.getString(json, "phone"));
			intent.putExtra("address", JsonUtil.getString(json, "address"));
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed: a cancelled address screen, or a result for another request
		// code, leaves the list unchanged.
		if(resultCode == RESULT_OK && requestCode == 1){
			requestData();
		}
	}

	private class MyAbsListAdapter extends BaseAdapter {

		private LayoutInflater mInflate;
		private List<JSONObject> data;

		public MyAbsListAdapter() {
			super();
			this.mInflate = LayoutInflater.from(LotteryListActivity.this);
			data = new ArrayList<JSONObject>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so a row's id can change when the data is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each field below is set again on every call.
			if (convertView == null) {
				convertView = mInflate.inflate(
						R.layout.activity_lottery_list_item, parent, false);
			}
			TextView title = ViewHolder.get(convertView,
					R.id.title);
			TextView time = ViewHolder.get(convertView,
					R.id.time);
			TextView content = ViewHolder.get(convertView,
					R.id.content);
			RelativeLayout addressItem = ViewHolder.get(convertView,
					R.id.address_item);
			TextView addressContent = ViewHolder.get(convertView,
					R.id.content_adress);
			RelativeLayout consigneeItem = ViewHolder.get(convertView,
					R.id.consignee_item);
			TextView consigneeContent = ViewHolder.get(convertView,
					R.id.content_consignee);
			JSONObject json = data.get(position);
			int source = JsonUtil.getInt(json, "source");
			int type = JsonUtil.getInt(json, "type");
			if (source == 1) {
				title.setText("大转盘");
				title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lottery_dazhuanpan, 0, 0, 0);
			} else if (source == 2) {
				title.setText("抢楼");
				title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lottery_qianglou, 0, 0, 0);
			}
			// Visibility is set in both branches so that a recycled type 1 row does not keep its
			// address lines when it is reused for another type.
			if(type == 1){
				addressItem.setVisibility(View.VISIBLE);
				consigneeItem.setVisibility(View.VISIBLE);
				addressContent.setText(JsonUtil.getString(json, "address"));
				consigneeContent.setText(JsonUtil.getString(json, "name"));
			}else{
				addressItem.setVisibility(View.GONE);
				consigneeItem.setVisibility(View.GONE);
			}
			
			// createtime is parsed with a pattern that includes milliseconds and rewritten as date
			// only, which drops the time of day.
			time.setText("中奖时间："
					+ DateUtil.formatDateStr(
							JsonUtil.getString(json, "createtime"),
							"yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd"));
			content.setText(JsonUtil.getString(json, "prizeName"));
			return convertView;
		}

		/**
		 * Appends the array's elements in order; a zero-length array adds nothing.
		 */
		public void addData(JSONArray jsons) {
			for (int i = 0; i < jsons.length(); i++) {
				data.add(JsonUtil.getJSONObject(jsons, i));
			}
		}

		public void resetData() {
			data.clear();
		}
	}

}
