/*
 * Lists the user's saved shop addresses from the server and opens screens to add a new one or edit
 * a tapped one. The rows live in mList, which is the same list the adapter draws from, so initData
 * refills it in place and then tells the adapter. ShopConstant.REQUEST_CODE_EDIT serves as both
 * the request code and the result code. When a child screen returns that code, the list is fetched
 * again and the same code is set as this screen's result, so its caller also learns that something
 * changed.
 */
package com.solromex.tjnm.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.ManagerAddressListAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAddressActivity extends TopBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private final static String TAG = ManagerAddressActivity.class.getSimpleName();
	
	/**
	 * Handed to the adapter by reference in initView, so it must be cleared and filled in place,
	 * never replaced.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	private ManagerAddressListAdapter mAdapter;
	private RelativeLayout addAddressLayout;
	private ListView mListView;
	
	/**
	 * Index of the last tapped row; read only right away in onItemClick.
	 */
	private int curPos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_address);
		addNetworkFonction();
		initTop();
		initView();
		initData();
		initListener();
	}
	
	private void initTop(){
		initTopBar();
		setTVText(leftTV,R.string.back);
		setTVText(centerTV,R.string.manager_address);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
	}
	
	private void initView(){
		addAddressLayout = (RelativeLayout) findViewById(R.id.layout_add_address);
		mListView = (ListView)findViewById(R.id.listview);
		mAdapter = new ManagerAddressListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Runs once on create and again after each child screen reports a change; the request carries
	 * only the uuId, sent as a string.
	 */
	private void initData(){
		JSONObject params = new JSONObject();
		try{
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
		}catch(JSONException e){
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.SHOP_ADDRESS_LIST, TAG,new BaseActivity.RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				// Cleared before parsing, so a non-zero result or a malformed payload leaves an
				// empty list instead of duplicated rows from the previous load; the adapter is told
				// in every case.
				clearList();
				try{
					String resultStr = response.getString("result");
					if("0".equals(resultStr)){
						JSONArray jArray = response.getJSONArray("address");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							mList.add(jObject);
						}
					}else{
						ToastUtil.showShort(ManagerAddressActivity.this, response.getString("msg"));
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				// A network error leaves the rows from the last successful load on screen.
				ToastUtil.showShort(ManagerAddressActivity.this, errorInfo);
			}
		});
	}
	
	private void initListener(){
		addAddressLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Clears in place rather than assigning a new list, because the adapter holds this same
	 * instance.
	 */
	private void clearList(){
		if(mList != null && mList.size() > 0){
			mList.clear();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// Leaving by the back label still reports REQUEST_CODE_EDIT, so the caller reloads
			// addresses.
			setResult(ShopConstant.REQUEST_CODE_EDIT);
			finish();
			break;
		case R.id.layout_add_address:
			Intent intent = new Intent();
			intent.setClass(this, NewAddressActivity.class);
			startActivityForResult(intent, ShopConstant.REQUEST_CODE_EDIT);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		curPos = position;
		Intent intent = new Intent();
		// The row goes to the edit screen as its JSON text under the key "jsonStr".
		intent.putExtra("jsonStr", mList.get(curPos).toString());
		intent.setClass(this, EditAddressActivity.class);
		startActivityForResult(intent, ShopConstant.REQUEST_CODE_EDIT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only sets the result here; super.onKeyDown still does the normal back
		// handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(ShopConstant.REQUEST_CODE_EDIT);
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child that returns REQUEST_CODE_EDIT triggers a
		// reload.
		if(resultCode == ShopConstant.REQUEST_CODE_EDIT){
			initData();
			setResult(ShopConstant.REQUEST_CODE_EDIT);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests sent under this screen's TAG.
		cancelRequest(TAG);
	}
}
