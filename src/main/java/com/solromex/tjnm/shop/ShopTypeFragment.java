/*
 * Lists shop items page by page for either the coin exchange or the cash purchase list, chosen by
 * the typeId argument. Each request sends pageNo and a page size of 15 to the endpoint for that
 * list, and each response is read from coinList or cashList and appended to mList. Pull-to-refresh
 * resets to page 1, which clears the list before the new data is added; load-more asks for the
 * next page. Tapping a row opens ShopDetailActivity with that item's JSON and typeId.
 */
package com.solromex.tjnm.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solromex.tjnm.BaseFragment;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.ShopTypeAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城、闪购商城列表界面
 * 
 */
public class ShopTypeFragment extends BaseFragment{
	
	private static final String TAG = ShopTypeFragment.class.getSimpleName();
	private View mView;
	private AutoListView mListView;
	private ShopTypeAdapter mAdapter;
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	
	private int typeId, size;//typeId为0时是积分商品，为1时是现金商品
	/**
	 * Records which gesture started the pending request, so completion and error handling close
	 * the matching indicator.
	 */
	private boolean isRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.shop_type_layout, container, false);
		getBundleData();
		initView(mView);
		initLoading(mView);
		// A view made again (the shop tab's view was destroyed) starts over from the first page.
		pageNo = 1;
		initData(typeId);
		return mView;
	}
	
	private void getBundleData(){
		// The typeId argument is required; the adapter and the request URL both depend on it.
		typeId = getArguments().getInt("typeId");
	}
	
	private void initView(View view){
		mListView = (AutoListView) view.findViewById(R.id.auto_listview);

		mAdapter = new ShopTypeAdapter(getActivity(), mList, typeId, new ShopTypeAdapter.ClickListener() {			
			@Override
			public void click(int position) {
				if(getActivity()!=null){
					// The row's JSON is passed as text, and the null check skips the tap once the
					// fragment is detached.
					CommonTools.startCommonActivity(getActivity(), mList.get(position).toString(), typeId, ShopDetailActivity.class);					
				}		
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				pageNo = 1;
				initData(typeId);
			}

			@Override
			public void onLoad() {
				isRefresh = false;
				// pageNo is incremented before the request; onError rolls it back when the request
				// fails.
				pageNo++;
				initData(typeId);
			}
		});		
	}
	
	private void initData(int typeId){
		Log.d(TAG, "typeId:"+typeId);
		JSONObject params=new JSONObject();
		try {
			params.put("pageNo", pageNo);
			params.put("pageSize", 15);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(typeId == 0){
			requestData(params,Constant.ServerURL+Constant.SHOP_EXCHANGE_LIST, TAG);			
		}else{
			requestData(params,Constant.ServerURL+Constant.SHOP_BUY_LIST, TAG);
		}
	}
	
	private void clearList(){
		if(mList.size() != 0){
			mList.clear();
		}	
	}
	
	@Override
	protected void onResultResponse(JSONObject obj) {
		Log.d(TAG, "response:"+obj.toString());
		setLoadingVisibility(false);
    	// Page 1 replaces the list and later pages append to it, so a refresh does not duplicate
    	// rows.
    	if(pageNo==1){
    		clearList();
    	}
    	try {
    		JSONArray jArray;
    		if(typeId == 0){
    			jArray = obj.getJSONArray("coinList");    			
    		}else{
    			jArray = obj.getJSONArray("cashList");    			
    		}    		
    		// size keeps the length of the last page; an empty page tells the list view that
    		// loading is done.
    		size = jArray.length();
    		for(int i=0;i<jArray.length();i++){
    			JSONObject jObject = jArray.getJSONObject(i);
    			mList.add(jObject);
    		}
    		// doInBackground returns null, so the task only defers the adapter refresh and the
    		// indicator reset to onPostExecute on the UI thread.
    		new GetDataTask().execute();    		
		} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
	protected void onError(String str) {
		if(getActivity() !=null){
			ToastUtil.showShort(getActivity(), str);			
		}
		// The list is released, and a failed page is asked for again on the next load.
		if(isRefresh){
			mListView.onRefreshComplete();
		}else{
			// If page 3 fails, pageNo goes back from 3 to 2, so the next load asks for 3 again;
			// page 1 is never decremented.
			if(pageNo > 1){
				pageNo--;
			}
			mListView.onLoadComplete(false);
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mAdapter.notifyDataSetChanged();
			if (isRefresh) {
				mListView.onRefreshComplete();
			} else {
				if(size == 0){
					// true is passed only when the last page came back empty; any non-empty page
					// passes false, even a page shorter than 15.
					mListView.onLoadComplete(true);
				}else{
					mListView.onLoadComplete(false);
				}
			}
			super.onPostExecute(result);
		}
	}
}
