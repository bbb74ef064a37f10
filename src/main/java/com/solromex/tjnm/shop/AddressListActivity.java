/*
 * Lists the user's shipping addresses and lets a tap make one the default. Loading posts the
 * user's uuId and fills mList, which the adapter reads directly. Tapping a row records its index
 * in curPos and posts that entry's addressId; on success the activity returns the chosen address
 * as a JSON string. The manage button opens another screen, and when it comes back with
 * REQUEST_CODE_EDIT the list is reloaded, while leaving by back or the left button reports
 * REQUEST_CODE_EDIT to the caller.
 */
package com.solromex.tjnm.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.AddressListAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends TopBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = AddressListActivity.class.getSimpleName();
	private AddressListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter, so it is changed in place and never reassigned; the
	 * adapter is notified after each load.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	/**
	 * Index of the last tapped row, read later by setDefaultAddress and by its response callback.
	 */
	private int curPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		addNetworkFonction();
		initTop();
		initView();
		initData();
		initListener();
	}

	private void initTop() {
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.address);
		setTVText(rightTV, R.string.manage);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
	}

	private void initView() {
		mListView = (ListView) this.findViewById(R.id.listview);
		mAdapter = new AddressListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL
				+ Constant.SHOP_ADDRESS_LIST, TAG, new BaseActivity.RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				// Clearing before parsing means a failed result or malformed JSON leaves the list
				// empty rather than stale; the adapter is told in every case.
				clearList();
				try {
					String result = response.getString("result");
					// Result "0" marks success; any other value shows the server's "msg" text as a
					// toast and leaves the list empty.
					if ("0".equals(result)) {
						JSONArray jArray = response.getJSONArray("address");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							mList.add(jObject);
						}
					} else {
						ToastUtil.showShort(AddressListActivity.this, response
								.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(AddressListActivity.this, errorInfo);
			}
		});
	}

	private void initListener() {
		mListView.setOnItemClickListener(this);
	}

	private void setDefaultAddress() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			// curPos must already hold a valid row index; onItemClick sets it just before calling
			// this method.
			params.put("addressId", "" + mList.get(curPos).getString("addressId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL
				+ Constant.SET_DEFAULT_ADDRESS, TAG, new BaseActivity.RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				try {
					String result = response.getString("result");
					// On a non-zero result nothing happens: the activity stays open and no message
					// is shown.
					if ("0".equals(result)) {
						Intent intent = new Intent();
						intent.putExtra("jsonStr", mList.get(curPos).toString());
						// REQUEST_CODE_SELECT is passed as the result code, with the selected
						// address serialized under "jsonStr".
						setResult(ShopConstant.REQUEST_CODE_SELECT, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(AddressListActivity.this, errorInfo);
			}
		});
	}

	private void clearList() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			setResult(ShopConstant.REQUEST_CODE_EDIT);
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent();
			intent.setClass(AddressListActivity.this,
					ManagerAddressActivity.class);
			startActivityForResult(intent, ShopConstant.REQUEST_CODE_EDIT);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		curPos = position;
		setDefaultAddress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				// Only records the result; returning super's value lets normal back handling go
				// on.
				setResult(ShopConstant.REQUEST_CODE_EDIT);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keys on the result code: any child activity that finishes with REQUEST_CODE_EDIT
		// triggers a fresh load of the list.
		switch (resultCode) {
		case ShopConstant.REQUEST_CODE_EDIT:
			initData();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// TAG is the tag both requestData calls were given, so requests from this screen are the
		// ones targeted here.
		cancelRequest(TAG);
	}
}
