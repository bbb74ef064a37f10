/*
 * Lists orderable programs page by page, with a pageNo and pageSize request. Pull-to-refresh
 * returns to page 1, and load-more advances a page. Tapping a row opens the details screen with
 * the product ids and the values read from the host activity and its extras. A RESULT_OK reply to
 * request code 100 removes the tapped row. onItemClick casts the host, so this page must sit
 * inside MyCardDetailsProgramActivity.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.adapter.MyAbsListAdapter;
import com.solromex.tjnm.adapter.MyAbsListAdapter.ILayoutItem;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.widgets.AutoListView.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsProgramActivityOrderableFragment extends BaseFragment implements OnItemClickListener {

	private AutoListView mAutoListView;
	private MyAbsListAdapter mMyAbsListAdapter;
	/**
	 * One-based page number. A response for page 1 replaces the list instead of extending it.
	 */
	private int pageNo = 1;
	private int PAGE_SIZE = 10;
	private String subscriberId = "";
	/**
	 * Image width and height in pixels, from 84 by 67 dp, appended to each image URL.
	 */
	private int[] imgWH = new int[2];
	private int boxNumber = 0;
	/**
	 * Adapter row index kept while the details screen is open, so onActivityResult removes the
	 * same row.
	 */
	private int currentSelectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View programLayout = inflater.inflate(R.layout.activity_mycard_details_program_orderable, container, false);
		findView(programLayout);
		showProgress();
		doRequest();
		imgWH[0] = CommonTools.dip2px(getActivity(), 84);
		imgWH[1] = CommonTools.dip2px(getActivity(), 67);
		return programLayout;
	}

	@Override
	public void onDestroy () {
		stopProgress();
		NMApplication.getInstance().getRequestQueue().cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	public void clickActionBarRight(View view) {
		
	}

	/**
	 * Set by the activity once its terminal list loads, and passed on to the details screen.
	 */
	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	private void findView(View view) {
		mMyAbsListAdapter = new MyAbsListAdapter(getActivity(), mILayoutItem, R.layout.activity_mycard_details_program_orderable_item);
		mAutoListView = (AutoListView) view.findViewById(R.id.list_view);
		mAutoListView.setAdapter(mMyAbsListAdapter);
		mAutoListView.setOnItemClickListener(this);
		mAutoListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				doRequest();
			}
			@Override
			public void onLoad() {
				// Advanced before the request; onErrorResponse steps it back on failure.
				pageNo++;
				doRequest();
			}
		});
	}

	private ILayoutItem mILayoutItem = new ILayoutItem() {

		@Override
		public void layoutItem(View convertView, JSONObject json) {
			ImageView img = ViewHolder.get(convertView, R.id.img);
			TextView title = ViewHolder.get(convertView, R.id.title);
			TextView price = ViewHolder.get(convertView, R.id.price);
			// The URL is ServerURL + PIC + productPic + "/" + width + "/" + height.
			ImgCacheUtil.getInstance().displayImage(Constant.ServerURL + Constant.PIC + JsonUtil.getInt(json, "productPic") + "/" + imgWH[0] + "/" + imgWH[1], img);
			title.setText(JsonUtil.getString(json, "productName"));
			String pricePlanname = JsonUtil.getString(json, "pricePlanname");
			// Keeps the text after the first "￥", so "包月￥30" shows "30". Without "￥", indexOf
			// gives -1 and the whole string is shown.
			price.setText(pricePlanname.substring(pricePlanname.indexOf("￥") + 1));
		}
	};

	private void doRequest() {
		try {
			JSONObject params = new JSONObject();
			params.put("pageNo", pageNo);
			params.put("pageSize", PAGE_SIZE);
			requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_ORDERABLE_PROGRAM, getClass().getSimpleName(), new RequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {

							LogUtil.LogD("response" + response);
							stopProgress();
							// Page 1 clears old rows and ends the refresh state before the new
							// rows are added.
							if (pageNo == 1) {
								mMyAbsListAdapter.resetData();
								mAutoListView.onRefreshComplete();
							}
							// Rows arrive under the "canOrder" key.
							JSONArray data = JsonUtil.getJSONArray(response, "canOrder");

							// true is passed only when the page came back with no rows.
							if (data.length() == 0) {
								mAutoListView.onLoadComplete(true);
							} else {
								mAutoListView.onLoadComplete(false);
							}
							mMyAbsListAdapter.addData(data);
							mMyAbsListAdapter.notifyDataSetChanged();
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							stopProgress();
							// The failed page is asked for again by the next load.
							if (pageNo == 1) {
								mAutoListView.onRefreshComplete();
							} else {
								pageNo--;
								mAutoListView.onLoadComplete(false);
							}
							Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_SHORT).show();

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResultResponse(JSONObject response) {
	}

	@Override
	protected void onError(String errorInfo) {
		Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header views; with one header, tapping position 3 gives adapter
		// row 2.
		currentSelectedPosition = position - mAutoListView.getHeaderViewsCount();
		Intent intent = new Intent(getActivity(), MyCardDetailsProgramActivityOrderableProgramDetailsActivity.class);
		intent.putExtra("boxNumber", boxNumber);
		intent.putExtra("productId", JsonUtil.getString(mMyAbsListAdapter.getItem(position - mAutoListView.getHeaderViewsCount()), "productId"));
		intent.putExtra("productCode", JsonUtil.getString(mMyAbsListAdapter.getItem(position - mAutoListView.getHeaderViewsCount()), "productCode"));
		// The subscriber values come from the terminal last chosen in the activity.
		MyCardDetailsProgramActivity mActivity = (MyCardDetailsProgramActivity) getActivity();
		intent.putExtra("subscriberId", mActivity.getSubscriberId());
		intent.putExtra("cusId", getActivity().getIntent().getStringExtra("cusId"));
		intent.putExtra("cusState", getActivity().getIntent().getStringExtra("cusState"));
		intent.putExtra("subscriberState", mActivity.getSubscriberState());
		// Code 100 is the one onActivityResult checks before removing the row.
		startActivityForResult(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == getActivity().RESULT_OK && requestCode == 100) {
			mMyAbsListAdapter.removeData(currentSelectedPosition);
		}
	}

	private void test() {
		JSONArray jsons = new JSONArray();
		for (int i = 0; i < 4; i++) {
			JSONObject json = new JSONObject();
			try {
				json.put("videoPic", i);
				json.put("productName", "title" + i);
				json.put("price", "price" + i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsons.put(json);
		}
		mMyAbsListAdapter.addData(jsons);
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
}
