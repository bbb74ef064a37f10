/*
 * Lists a card's bills for one billing month, page by page, in an expandable list. Each request
 * carries the cusId from the launching intent, the current page number and the month as yyyyMM,
 * starting at the current month. Pull-to-refresh resets to page 1, reaching the end of the list
 * asks for the next page, and picking a month from the bottom picker opened by the title restarts
 * at page 1 for that month. Replies for page 1 replace the adapter's rows while later pages
 * append. Tapping a row shows or hides its detail block, with at most one row open.
 */
package com.solromex.tjnm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.widgets.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsBillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String curBillCycle = "";
	private AutoListView mListView;
	private MyAbsListAdapter mMyAbsListAdapter;
	private TextView actionbar_title;
	/**
	 * True while the title shows the up arrow; it turns false while the month picker is open, and
	 * the picker's dismiss listener sets it back.
	 */
	private boolean isUpOrder = true;
	/**
	 * 1-based page number sent to the server; the error handler steps it back when a later page
	 * fails.
	 */
	private int pageNo;
	/**
	 * Adapter index of the one expanded row, or -1 when none is; it starts at 0, so the first row
	 * opens expanded.
	 */
	private int lastCheckedPosition;
	private ImageView mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_details_bill);
		initView();
		addNetworkFonction();
		pageNo = 1;
		// The starting month is today's, in the same yyyyMM form the server receives as billCycle.
		curBillCycle = DateUtil.formatNow("yyyyMM");
		doRequestData();
	}

	private void initView() {
		addOnClickListener(this, R.id.actionbar_title);
		mMyAbsListAdapter = new MyAbsListAdapter(this);
		mListView = (AutoListView) findViewById(R.id.list_view);
		mListView.setAdapter(mMyAbsListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				doRequestData();
			}

			@Override
			public void onLoad() {
				pageNo++;
				doRequestData();
			}
		});
		lastCheckedPosition = 0;
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_title:
				isUpOrder = !isUpOrder;
				// Each tap flips the flag and only the flip to false opens the picker; because
				// dismissing flips it back, the next tap opens it again.
				if (isUpOrder) {
					actionbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up, 0);
				} else {
					actionbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0);
					showMonthPicker();
				}
				break;
			default:
				break;
		}
	}

	private void doRequestData() {
		showProgress();
		JSONObject params = new JSONObject();
		try {
			params.put("cusId", getIntent().getStringExtra("cusId"));
			params.put("page", pageNo);
			params.put("billCycle", curBillCycle);
			LogUtil.LogD(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_BILL, getClass().getSimpleName(), new BaseActivity.RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				LogUtil.LogD("response" + response);
				if (JsonUtil.getString(response, "result").equals("0")) {
					// Page 1 clears the old rows before adding, so a refresh or a new month never
					// mixes with earlier results.
					if (pageNo == 1) {
						mMyAbsListAdapter.resetData();
						mListView.onRefreshComplete();
					}

					JSONArray data = JsonUtil.getJSONArray(response, "data");
					// An empty page tells the list that no more pages follow; a page with rows
					// keeps further loading possible.
					if (data.length() == 0) {
						mListView.onLoadComplete(true);
					} else {
						mListView.onLoadComplete(false);
					}
					mMyAbsListAdapter.addData(data);
					mMyAbsListAdapter.notifyDataSetChanged();
				} else {
					String msg = JsonUtil.getString(response, "msg");
					// This particular server message is treated as an empty result: on page 1 the
					// list is emptied, on later pages loading ends, and no toast is shown.
					if (msg.equals("当前用户无账单信息")) {
						if (pageNo == 1) {
							mMyAbsListAdapter.resetData();
							mListView.onRefreshComplete();
							mMyAbsListAdapter.notifyDataSetChanged();
						} else {
							mListView.onLoadComplete(true);
						}
					} else {
						Toast.makeText(MyCardDetailsBillActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				stopProgress();
				// The failed page is asked for again by the next load.
				if (pageNo == 1) {
					mListView.onRefreshComplete();
				} else {
					pageNo--;
					mListView.onLoadComplete(false);
				}
				Toast.makeText(MyCardDetailsBillActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		// List positions include header views, so they are shifted to adapter indexes; with one
		// header, tapping position 3 opens row 2, and tapping it again sets -1 to close it.
		if (lastCheckedPosition == (position - mListView.getHeaderViewsCount())) {
			lastCheckedPosition = -1;
		} else {
			lastCheckedPosition = position - mListView.getHeaderViewsCount();
		}
		// Redrawing lets getView show the detail block of the newly chosen row and hide the
		// previous one.
		mMyAbsListAdapter.notifyDataSetChanged();
	}

	public class MyAbsListAdapter extends BaseAdapter implements Filterable {
		private ArrayList<JSONObject> data;
		private LayoutInflater mInflate;
		private DataFilter mDataFilter = null;

		public MyAbsListAdapter(Context context) {
			mInflate = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list passes one back, so every field below is set again on
			// each call.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.activity_mycard_details_bill_item, parent, false);
			}
			View detailsInfo = ViewHolder.get(convertView,R.id.detailsInfo);
			if (lastCheckedPosition == position) {
				detailsInfo.setVisibility(View.VISIBLE);
			} else {
				detailsInfo.setVisibility(View.GONE);
			}

			TextView title = ViewHolder.get(convertView, R.id.title);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView price = ViewHolder.get(convertView, R.id.price);
			TextView type_value = ViewHolder.get(convertView, R.id.type_value);
			TextView zhouqi_value = ViewHolder.get(convertView, R.id.zhouqi_value);
			TextView name_value = ViewHolder.get(convertView, R.id.name_value);
			TextView yuanfeiyong_value = ViewHolder.get(convertView, R.id.yuanfeiyong_value);
			TextView youhuifeiyong_value = ViewHolder.get(convertView, R.id.youhuifeiyong_value);
			TextView shijifeiyong_value = ViewHolder.get(convertView, R.id.shijifeiyong_value);

			JSONObject json = data.get(position);

			title.setText(JsonUtil.getString(json, "accountItemType"));

			// billCycle arrives as yyyyMM and is shown as yyyy/MM; the detail section below
			// repeats the same value.
			time.setText(DateUtil.formatDateStr(
					JsonUtil.getString(json, "billCycle"), "yyyyMM", "yyyy/MM"));

			price.setText("￥" + CommonTools.getDoubleFormat(JsonUtil.getDouble(json, "fee")));
			type_value.setText(JsonUtil.getString(json, "accountItemType"));

			zhouqi_value.setText(DateUtil.formatDateStr(
					JsonUtil.getString(json, "billCycle"), "yyyyMM", "yyyy/MM"));

			name_value.setText(JsonUtil.getString(json, "business"));
			yuanfeiyong_value.setText(CommonTools.getDoubleFormat(JsonUtil.getDouble(json, "originalFee")) + "");
			youhuifeiyong_value.setText(CommonTools.getDoubleFormat(JsonUtil.getDouble(json, "discountFee")) + "");
			shijifeiyong_value.setText(CommonTools.getDoubleFormat(JsonUtil.getDouble(json, "fee")) + "");


			return convertView;
		}

		public void addData(JSONArray jsons) {
			for (int i = 0; i < jsons.length(); i++) {
				data.add(JsonUtil.getJSONObject(jsons, i));
			}
		}

		public void resetData() {
			data.clear();
		}

		@Override
		public Filter getFilter() {
			// The filter is built once and copies the rows present at that first call, so rows
			// added afterwards are not part of it.
			if (mDataFilter == null) {
				mDataFilter = new DataFilter(data);
			}
			return mDataFilter;
		}

		private class DataFilter extends Filter {
			private ArrayList<JSONObject> original;

			public DataFilter(ArrayList<JSONObject> list) {
				original = new ArrayList<JSONObject>(list);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null or empty constraint restores all copied rows; otherwise a row is kept
				// when its billCycle, formatted as yyyy/MM, equals the constraint.
				if (constraint == null || constraint.length() == 0) {
					ArrayList<JSONObject> list = new ArrayList<JSONObject>(original);
					results.values = list;
					results.count = list.size();
				} else {
					ArrayList<JSONObject> values = new ArrayList<JSONObject>(original);
					int count = values.size();
					ArrayList<JSONObject> newValues = new ArrayList<JSONObject>();

					for (int i = 0; i < count; i++) {
						JSONObject value = values.get(i);
						String billCycle = DateUtil.formatDateStr(JsonUtil.getString(value, "billCycle"), "yyyyMM", "yyyy/MM");
						if (billCycle.equals(constraint)) {
							newValues.add(value);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the adapter's list with the filtered one; an empty result invalidates
				// the list instead of only refreshing it.
				data = (ArrayList<JSONObject>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	}

	private void showMonthPicker() {
		List<String> data = new ArrayList<String>();
		int curMonth = DateUtil.getMonthNow();
		// Builds curMonth + 1 entries for months 1 through curMonth + 1 of the current year, each
		// made of the year, a separator and a zero-padded month; for example, curMonth 4 gives
		// entries ending 01 through 05.
		for (int i = 0; i <= curMonth; i++) {
			int month = i + 1;
			data.add(DateUtil.formatNow("yyyy　") + (month < 10 ? ("0" + month) : ("" + month)));
		}

		// The window is styled after show(): it is anchored to the bottom, spans the full width
		// and is drawn at 0.9 alpha.
		final AlertDialog pickerDialog = new AlertDialog.Builder(mContext).show();
		pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isUpOrder = !isUpOrder;
				actionbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up, 0);
			}
		});

		pickerDialog.setContentView(R.layout.choose_terminal);
		Window window = pickerDialog.getWindow();
		window.setWindowAnimations(R.style.popwin_anim_style);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		PickerView choose_terminal = (PickerView) pickerDialog.findViewById(R.id.choose_terminal);
		choose_terminal.setData(data);
		choose_terminal.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// The picked text is parsed with the same separator it was built with, which turns
				// it back into yyyyMM before the list restarts at page 1.
				curBillCycle = DateUtil.formatDateStr(text, "yyyy　MM", "yyyyMM");
				pageNo = 1;
				doRequestData();
				if (pickerDialog != null) {
					pickerDialog.dismiss();
				}
			}
		});

		// Preselects the entry that matches the current month; if no entry matches, the first one
		// stays selected.
		String curDate = DateUtil.formatDateStr(curBillCycle, "yyyyMM", "yyyy　MM");
		int curPosition = 0;
		for (int i = 0; i < data.size(); i++) {
			if (curDate.equals(data.get(i))) {
				curPosition = i;
				break;
			}
		}
		choose_terminal.setSelected(curPosition);
	}
}
