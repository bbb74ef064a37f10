/*
 * Lists the current user's work orders and opens the details of the order that is tapped. onCreate
 * attaches an empty adapter before requestData() posts the app's uuId, so the list is already in
 * place when the response arrives. On success the "woOrderlist" array replaces the adapter's rows.
 * A "1" result or an empty array shows the status tip instead. Each row click passes that row's
 * "orderId" to WorkOrderDetailsActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Created in initView and refilled by the request callback; onItemClick reads rows from it.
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
		setTitleByStr("工单列表");
	}

	private void initView() {
		ListView listView = (ListView) findViewById(R.id.list_view);

		mMyAbsListAdapter = new MyAbsListAdapter();
		listView.setAdapter(mMyAbsListAdapter);
		// The activity itself handles row clicks through onItemClick.
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// The list request is tagged with the simple class name, so it is cancelled when the
		// screen is destroyed.
		NMApplication.getInstance().getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}
	
	private void requestData() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(params, Constant.ServerURL + Constant.WORKORDER_LIST, getClass()
				.getSimpleName(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD(response.toString());
				// "1" marks a failed request: the server's message is shown together with the
				// status tip, and the list keeps its rows.
				if (JsonUtil.getString(response, "result").equals("1")) {
					Toast.makeText(WorkOrderListActivity.this,
							JsonUtil.getString(response, "msg"),
							Toast.LENGTH_SHORT).show();
					findViewById(R.id.status_tip).setVisibility(View.VISIBLE);
				} else {
					JSONArray jsonArray = JsonUtil.getJSONArray(response,
							"woOrderlist");
					// An empty array shows the tip and leaves any earlier rows in place.
					if (jsonArray.length()<=0) {
						findViewById(R.id.status_tip).setVisibility(
								View.VISIBLE);
					} 
					else {
							// Clearing before adding makes a repeated response replace the rows
							// rather than append to them.
							mMyAbsListAdapter.resetData();
							mMyAbsListAdapter
							.addData(JsonUtil.getJSONArray(response,
									"woOrderlist"));
							mMyAbsListAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(WorkOrderListActivity.this, errorInfo,
						Toast.LENGTH_LONG).show();

			}
		});

	}

	/**
	 * Holds one JSONObject per work order in server order, with position used as both index and
	 * id.
	 */
	private class MyAbsListAdapter extends BaseAdapter {
		private LayoutInflater mInflate = LayoutInflater
				.from(WorkOrderListActivity.this);
		private List<JSONObject> data = new ArrayList<JSONObject>();

		@Override
		public int getCount() {
			return data.size();
		}

		public MyAbsListAdapter() {
		}

		@Override
		public JSONObject getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, so each field below is set again for the new
			// position.
			if (null == convertView) {
				convertView = mInflate.inflate(
						R.layout.activity_workorder_list_item, parent, false);
			}

			JSONObject json = data.get(position);
			
			TextView workorder_num_content = ViewHolder.get(convertView,
					R.id.workorder_num_content);
			workorder_num_content.setText(JsonUtil.getString(json, "orderId"));
			
			TextView workorder_problem = ViewHolder.get(convertView,
					R.id.workorder_problem);
			workorder_problem.setText(JsonUtil.getString(json, "content"));
			
			TextView workorder_status = ViewHolder.get(convertView,
					R.id.workorder_status);
			String status = JsonUtil.getString(json, "status");
			// Status "1" is shown as solved, "2" as unsolved and "3" as not yet evaluated.
			if(status.equals("1")){
				workorder_status.setText("已解决");
			}
			else if(status.equals("2")){
				workorder_status.setText("未解决");
			}
			else if(status.equals("3")){
				workorder_status.setText("未评价");
			}
			
			return convertView;
		}

		/**
		 * Appends every element of the array in order; resetData() must come first to avoid
		 * duplicates.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this,WorkOrderDetailsActivity.class);
		// The click position indexes the adapter's data directly.
		intent.putExtra("orderId", JsonUtil.getString(mMyAbsListAdapter.getItem(position), "orderId"));
		startActivity(intent);
	}
}
