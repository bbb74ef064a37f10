/*
 * Shows one shop item in two modes, coin exchange or cash purchase, chosen by the typeId extra.
 * onCreate reads the item JSON and typeId from the intent, builds the views, then requests the
 * item's full details. The detail response fills the views, the detail pictures and the share
 * data, and starts a comment request. Taps route through a single onClick switch that can expand
 * or collapse the description, open comments, share, go to order confirmation or post the item to
 * the cart.
 */
package com.solromex.tjnm.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.GoodsCommentAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ActivityStack;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.ListviewFullExpand;
import com.solromex.tjnm.widgets.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends TopBaseActivity implements View.OnClickListener {
	
	private static final String TAG = ShopDetailActivity.class.getSimpleName();
	/**
	 * Quantity sent with each add-to-cart request; one tap adds one unit.
	 */
	private static final String NUMBER_STR = "1";
	private ImageView goodsIV;
	private TextView goodsNameTV, costNameTV, costTV, tv_stock_num, shareTV, shopDetailTV, totalCommentsTV;
	private Button buyBtn, addShoppingCartBtn;
	private LinearLayout detailPicLayout, shopDetailLayout;
	private ImageView arrowToggleIV;
	private RelativeLayout goodsCommentLayout, shopDetailToggleLayout;
	private ListviewFullExpand mListview;
	private GoodsCommentAdapter mAdapter;
	/**
	 * Tracks whether the description is expanded; onClick flips it and picks the matching
	 * setVisible and setArrow call.
	 */
	private boolean toggleFlag=false;
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	/**
	 * typeId 0 means coin exchange and any other value means cash purchase; stockNum is read from
	 * the detail response.
	 */
	private int typeId, stockNum;
	/**
	 * Share fields keep their empty initial values until initState runs, so sharing before the
	 * detail response arrives sends those values.
	 */
	private String jsonStr, itemIdStr,mTitle="",mImgUrl="",mText="",mUrl="";
	private JSONObject jsonObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		ActivityStack.getInstance().pushActivity(this);
		addNetworkFonction();
  		// Order matters: typeId must be read before initTop and isVisibleButton use it, views must
  		// exist before listeners and visibility are set, and the network request goes last because
  		// its callback writes into those views.
  		getIntentData();
  		initTop();
  		initView();
		isVisibleButton();
  		initListener();
  		initGoodsDetail(itemIdStr);
	}
	
	private void getIntentData(){		
		jsonStr = getIntent().getStringExtra("jsonStr");
		// A missing extra gives 0, which puts the screen in coin exchange mode.
		typeId = getIntent().getIntExtra("typeId", 0);
		
		if(!StringUtil.isBlank(jsonStr)){
			try {
				jsonObject = new JSONObject(jsonStr);
				// getString throws if itemId is absent; the exception is only printed, so
				// itemIdStr stays null and the detail request is sent with that null id.
				itemIdStr = jsonObject.getString("itemId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initTop(){
		initTopBar();
		setTVText(leftTV,R.string.back);
		setTVText(centerTV,R.string.goods_detail);
		// The cart link appears only in purchase mode, but rightTV gets a click listener in both
		// modes.
		if(typeId !=0){
			setTVText(rightTV,R.string.shopping_cart);
		}
  		setLeftIcon(leftTV,null); 
  		leftTV.setOnClickListener(this);
  		rightTV.setOnClickListener(this);
	}
	
  	private void initView(){
  		goodsIV = (ImageView) findViewById(R.id.iv_goods);
  		goodsNameTV = (TextView) findViewById(R.id.tv_goods_name);
  		costNameTV = (TextView) findViewById(R.id.tv_cost_name);
  		costTV = (TextView) findViewById(R.id.tv_cost);
  		tv_stock_num = (TextView) findViewById(R.id.tv_stock_num);
  		shareTV = (TextView) findViewById(R.id.tv_share);
  		shopDetailToggleLayout = (RelativeLayout) findViewById(R.id.layout_shop_detail_toggle);
  		arrowToggleIV = (ImageView) findViewById(R.id.iv_arrow_toggle);
  		shopDetailLayout = (LinearLayout) findViewById(R.id.layout_shop_detail);
  		shopDetailTV = (TextView) findViewById(R.id.tv_shop_detail);
  		detailPicLayout = (LinearLayout) findViewById(R.id.layout_detail_pic);
  		goodsCommentLayout = (RelativeLayout) findViewById(R.id.layout_goods_comment);
  		totalCommentsTV = (TextView) findViewById(R.id.tv_total_comments);
  		mListview = (ListviewFullExpand) findViewById(R.id.mylistview);
  		// The adapter shares mList, so the comment callback adds to that list and then calls
  		// notifyDataSetChanged.
  		mAdapter = new GoodsCommentAdapter(this, mList);
  		mListview.setAdapter(mAdapter);
  		buyBtn = (Button) findViewById(R.id.btn_buy);
  		addShoppingCartBtn = (Button) findViewById(R.id.btn_add_shopping_cart);
  	}
  	
  	private void isVisibleButton(){
  		if(typeId == 0){//点击兑换商品
  	  		costNameTV.setText(R.string.coin);
  			costNameTV.setTextColor(getResources().getColor(R.color.text_black));
  			// setVisible also collapses the description to two lines and hides the detail
  			// pictures, so exchange mode starts collapsed.
  			setVisible(addShoppingCartBtn,false);
 		}else{//点击购买商品
  	  		costNameTV.setText(R.string.money);
  			costNameTV.setTextColor(getResources().getColor(R.color.red_cost));
			// Purchase mode starts with 99 lines and pictures shown while toggleFlag is still
			// false, so the first toggle tap runs the expand branch again and only the second tap
			// collapses.
			setVisible(addShoppingCartBtn,true);
 		}
  	}
  	
  	/**
	 * 显示商品详情
	 */
	private void initState(JSONObject jObject){
		//设置轮播图的大小
		CommonTools.widthPixels = getResources().getDisplayMetrics().widthPixels;
		// The width is written to shared static fields on CommonTools; the cast truncates, so a
		// product of 607.5 gives 607.
		CommonTools.heightPixels = (int)(CommonTools.widthPixels*CommonTools.BANNER_SCALE);
		try {
			// With a screen width of 1080 the main image URL ends in the itemPictwo value, then
			// /1080/0.
			ImgCacheUtil.getInstance().displayImage(Constant.ServerURL+Constant.PIC+jObject.getString("itemPictwo")+File.separator+CommonTools.widthPixels+File.separator+"0", goodsIV);
			goodsNameTV.setText(jObject.getString("itemTitle"));
			costTV.setText(jObject.getString("itemCoast"));
			
			// Every getString or getInt here throws if its key is missing, which skips all later
			// steps, including the comment request and the share data.
			stockNum = jObject.getInt("stockNum");
			if(stockNum > 0){
	  			tv_stock_num.setText("库存"+stockNum+"件");
			}else{
				tv_stock_num.setText("无货");
				// Both buttons are disabled when stock is zero or negative, but the mode-dependent
				// visibility stays unchanged.
				buyBtn.setEnabled(false);
				addShoppingCartBtn.setEnabled(false);				
			}
			shopDetailTV.setText(jObject.getString("itemDetail"));
			String detailPicStr = jObject.getString("detailPic");
			if(detailPicStr != null && detailPicStr.length()>0){
				// detailPic arrives as a string holding a JSON array, so it is parsed a second
				// time here.
				JSONArray jArray = new JSONArray(detailPicStr);
				if(jArray != null && jArray.length()>0){
					showDetailPic(jArray);
				}
			}
			totalCommentsTV.setText("共有"+jObject.getString("itemComment")+"条评价");
			// The id from the server response replaces the one read from the intent and is what
			// the comment, share and cart requests use.
			itemIdStr = jObject.getString("itemId");
			if(itemIdStr != null && itemIdStr.length()>0){
				initCommentList(itemIdStr);
			}
			
			//初始化分享信息
			mTitle = jObject.getString("itemTitle");
			// The share image uses the screen width and the derived banner height, unlike the main
			// image, which passes 0 as the height.
			mImgUrl = Constant.ServerURL+Constant.PIC+jObject.getString("itemPic")+File.separator+CommonTools.widthPixels+File.separator+CommonTools.heightPixels;
			mUrl = Constant.ServerURL+"share/good?itemId="+itemIdStr;
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
  	
	private void showDetailPic(JSONArray jArray){
		Log.d(TAG, "detailPic:"+jArray.toString());
		// Every picture row shares these full-width, wrap-content params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0;i<jArray.length();i++){
			View layoutView = inflater.inflate(R.layout.layout_detail_pic, null);
			ImageView imageView = (ImageView) layoutView.findViewById(R.id.iv_detail_pic);
			try {
				// A bad entry only skips loading its image; the row is still added, so the count
				// of rows always matches the array length.
				ImgCacheUtil.getInstance().displayImage(Constant.ServerURL+Constant.PIC+jArray.getString(i)+Constant.PIC_SIZE_320_120, imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			detailPicLayout.addView(layoutView, lp);
			// After the last row a 30-pixel white spacer is appended, so three pictures give four
			// children: three rows and one spacer.
			if(i == jArray.length()-1){
				View view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 30));			
				view.setBackgroundColor(Color.WHITE);
				detailPicLayout.addView(view);
			}
		}
	}
  	
  	private void initListener(){
  		shareTV.setOnClickListener(this);
  		shopDetailToggleLayout.setOnClickListener(this);
  		goodsCommentLayout.setOnClickListener(this);
  		buyBtn.setOnClickListener(this);
  		addShoppingCartBtn.setOnClickListener(this);
  	}
  	
  	private void initGoodsDetail(String idStr){
		Log.d(TAG, "idStr:"+idStr);
		JSONObject params=new JSONObject();
		try {
			params.put("itemId", idStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// The request is tagged with TAG, which is what lets onDestroy cancel it.
		requestData(params, Constant.ServerURL+Constant.GOODS_DETAIL_HTML, TAG, new BaseActivity.RequestCallBack() {			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:"+response.toString());
				try {
					// getJSONObject throws rather than returning null when item is missing, so the
					// exception path handles that case and the screen keeps its layout defaults.
					JSONObject jObject = response.getJSONObject("item");
					if(jObject != null){
						initState(jObject);
					}		
				} catch (JSONException e) {
            		e.printStackTrace();
            	}				
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(ShopDetailActivity.this, errorInfo);
			}
		});
  	
  	}
  	
  	private void initCommentList(String idStr){
		Log.d(TAG, "idStr:"+idStr);
		JSONObject params=new JSONObject();
		try {
			params.put("itemId", idStr);
			// pageNo is an inherited field; it is not changed anywhere in this class.
			params.put("pageNo", pageNo);
			// Only one comment per page is requested, enough for a preview; the full list opens in
			// GoodsCommentActivity.
			params.put("pageSize", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		requestData(params, Constant.ServerURL+Constant.SHOP_ITEM_COMMENT_LIST, TAG, new BaseActivity.RequestCallBack() {			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:"+response.toString());
				try {
					JSONArray jArray = response.getJSONArray("comment");
		    		for(int i=0;i<jArray.length();i++){
		    			JSONObject jObject = jArray.getJSONObject(i);
		    			// Only entries whose type is the string 0 are shown; a missing type throws
		    			// and drops every remaining entry.
		    			if(jObject.getString("type").equals("0")){
		    				mList.add(jObject);
		    			}
		    		}
		    		mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
            		e.printStackTrace();
            	}				
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(ShopDetailActivity.this, errorInfo);
			}
		});
  	
  	}
  	
  	/**
  	 * Shows or hides the given view and expands or collapses the description and pictures to
  	 * match; it is used for both the cart button and the description toggle.
  	 */
  	private void setVisible(View view ,boolean flag){
  		if(!flag){
  			view.setVisibility(View.GONE);
  			// This runs after the first line, so when the view passed in is shopDetailLayout it
  			// ends up visible and only the text and pictures collapse.
  			shopDetailLayout.setVisibility(View.VISIBLE);
  			detailPicLayout.setVisibility(View.GONE);
  			shopDetailTV.setMaxLines(2);
  			shopDetailTV.setEllipsize(TextUtils.TruncateAt.END);
 		}else{
  			view.setVisibility(View.VISIBLE);
  			shopDetailTV.setMaxLines(99);
  			detailPicLayout.setVisibility(View.VISIBLE);			
  		}
  	}
  	
  	private void setArrow(boolean flag){
  		if(!flag){
  			arrowToggleIV.setImageResource(R.drawable.arrow_down);
  		}else{
  			arrowToggleIV.setImageResource(R.drawable.arrow_up);  			
  		}
  	}
  	
    private void submit(){    	 
 		// Posts the current itemIdStr with a quantity of one for the logged-in user.
 		requestData(getCartParams(), Constant.ServerURL+Constant.SHOP_SHOPPING, TAG, new BaseActivity.RequestCallBack() {			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:"+response.toString());
				handleResponse(response); 				
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				ToastUtil.showShort(ShopDetailActivity.this, errorInfo);
			}
		});    	    	
    }
    
  	private JSONObject getCartParams(){
  		JSONObject params=new JSONObject();
    	try {
			// Prefixing with an empty string makes the id a string whatever type getUuId returns.
			params.put("uuId", ""+NMApplication.getInstance().getUuId());
			params.put("itemId", itemIdStr);
			params.put("number", NUMBER_STR);
		} catch (JSONException e) {

			e.printStackTrace();
		}
    	
    	return params;
  		
  	}
    
    private void handleResponse(JSONObject response){
  		try {			
			String resultStr = response.getString("result");
			// A result of 0 shows the message and closes the screen; any other result shows the
			// message and keeps it open; a missing key shows nothing.
			if("0".equals(resultStr)){
				ToastUtil.showShort(this, response.getString("msg"));
				this.finish();
			}else{
				ToastUtil.showShort(this, response.getString("msg"));
 			}			 						
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
  	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_left:
			this.finish();
			break;
		case R.id.tv_right:			
			CommonTools.startCommonActivity(this,ShoppingCartActivity.class);
			break;
		case R.id.tv_share:
			// mText is never assigned in this class, so the share carries only the title, image
			// and link from initState.
			ShareDialog.getInstance().showShare(this,mTitle, mImgUrl, mText, mUrl);
 			break;
		case R.id.layout_shop_detail_toggle:
			if(!toggleFlag){
				setVisible(shopDetailLayout, true);
	  			setArrow(true);
	  			toggleFlag = true;
			}else{
				setVisible(shopDetailLayout, false);
	  			setArrow(false);
	  			toggleFlag = false;
			}	  		
			break;
		case R.id.layout_goods_comment:
			// The comment screen opens only after an item id is known, either from the intent or
			// from the detail response.
			if(itemIdStr != null && itemIdStr.length()>0){
				CommonTools.startCommonActivity(this, itemIdStr, GoodsCommentActivity.class);
			}			
			break;
		case R.id.btn_buy:
			// The order screen gets the original intent JSON, not the refreshed detail data.
			CommonTools.startCommonActivity(this,jsonStr, typeId, ConfirmOrderActivity.class);
			break;
		case R.id.btn_add_shopping_cart:
	  		submit();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with TAG so their callbacks do not write into the views of a
		// destroyed activity.
		cancelRequest(TAG);
	}
	
   	
}
