/*
 * Shows a paged list of comments for the item whose id arrives in the "itemId" extra. initData
 * asks for page pageNo with 15 entries; pull-to-refresh goes back to page 1 and load-more moves to
 * the next page. On each reply, page 1 first clears the list and then only entries whose "type" is
 * "0" are appended. GetDataTask then refreshes the adapter and ends the refresh or load indicator
 * on the main thread.
 */
package com.solromex.tjnm.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.GoodsCommentAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends TopBaseActivity implements View.OnClickListener{
	private static final String TAG = GoodsCommentActivity.class.getSimpleName();
	
	private String itemIdStr;
	/**
	 * Entries in the last reply counted before the type filter; 0 tells the list the load found
	 * nothing more.
	 */
	private int size;
	/**
	 * Chooses which indicator GetDataTask ends: refresh when true, load-more when false.
	 */
	private boolean isRefresh;
	
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	private GoodsCommentAdapter mAdapter;
	private AutoListView mListview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);
		addNetworkFonction();
		getIntentData();
		initTop();
		initView();
		// The first load runs with isRefresh false, so it ends through onLoadComplete.
		initData();
		
	}

	private void getIntentData(){
		itemIdStr = getIntent().getStringExtra("itemId");
	}
	
	private void initTop(){
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.goods_comment);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);
	}
	
	private void initView(){
		mListview = (AutoListView)findViewById(R.id.auto_listview);
		mAdapter = new GoodsCommentAdapter(this,mList);
		mListview.setAdapter(mAdapter);
		mListview.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isRefresh = true;
				pageNo = 1;
				initData();
			}
			
			@Override
			public void onLoad() {
				isRefresh = false;
				pageNo++;
				initData();
			}
		});
	}
	
	
	
	private void initData(){
		// A blank item id sends no request, so no indicator is ended.
		if(!StringUtil.isBlank(itemIdStr)){
			JSONObject params = new JSONObject();
			try {
				params.put("itemId", itemIdStr);
				params.put("pageNo", pageNo);
				params.put("pageSize", 15);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = Constant.ServerURL + Constant.SHOP_ITEM_COMMENT_LIST;
			
			requestData(params, url, TAG, new BaseActivity.RequestCallBack() {
				
				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, "response:" + response.toString());
					// The list is cleared only once the reply arrives, so old rows stay visible
					// while page 1 loads.
					if(pageNo == 1)
						clearList();
					try {
						JSONArray jArray = response.getJSONArray("comment");
						// For example, 15 entries with 4 of another type give size 15 but add 11
						// rows; a missing "comment" array leaves size at its previous value.
						size = jArray.length();
						for(int i=0;i<jArray.length();i++){
							JSONObject jObject = jArray.getJSONObject(i);
							String typeStr = jObject.getString("type");
							if(typeStr.equals("0"))
								mList.add(jObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a malformed reply too, so the list is told and the indicator stops.
					new GetDataTask().execute();
				}
				
				@Override
				public void onErrorResponse(String errorInfo) {
					ToastUtil.showShort(GoodsCommentActivity.this, errorInfo);
					// A failed load-more is asked for again on the next load.
					if(!isRefresh && pageNo > 1)
						pageNo--;
					new GetDataTask().execute();
				}
			});
		}
	}
	
	
    /**
     * Does no background work; it only exists so onPostExecute runs on the main thread after the
     * reply is handled.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	mAdapter.notifyDataSetChanged();
        	
        	if(isRefresh){
        		mListview.onRefreshComplete();
        	}else{
        		// Passes true when the last reply held no entries, false otherwise.
        		if(size == 0){
        			mListview.onLoadComplete(true);
        		}else{
        			mListview.onLoadComplete(false);
        		}
        	}
            
            super.onPostExecute(result);
        }
    }
	
	private void clearList(){
		if(mList.size() != 0){
			mList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back label is registered with this listener, so any click here finishes the
		// screen.
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRequest(TAG);
	}

}
