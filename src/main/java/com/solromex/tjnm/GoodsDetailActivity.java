/*
 * Shows one shop item's details, loaded from the server by the itemId in the starting intent.
 * onCreate wires the back button and requests the item. The reply's item object fills the picture,
 * title, price, price unit and description. Only then is the buy button wired; it opens the
 * payment screen, while the collect button only logs.
 */
package com.solromex.tjnm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.wxapi.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  类说明   商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "GoodsDetailActivity";
	private String itemId = null;
	/**
	 * Indexed by the item's type minus one: type 1 is yuan, 2 coins, 3 points; any other type
	 * shows no unit.
	 */
	private String[] shopPriceUnit = {"元","金币","积分"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// The starting intent must carry extras. A missing itemId key gives null, which is then
		// sent to the server as the id.
		itemId = getIntent().getExtras().getString("itemId");
		LogUtil.LogE("itemID:"+itemId);
		
		initTitlebar();
		addNetworkFonction();
		requestData();
	}
	
	private void requestData() {
		LogUtil.LogD("【商品详情】：requestData");
		JSONObject params = new JSONObject();
		try {
			params.put("itemId", itemId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL + Constant.GOODS_DETAIL,
				getClass().getSimpleName(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【商品详情】："+response);
				initView(response);
				
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				LogUtil.LogE("【商品详情】："+errorInfo);
			}
		});	
	}
	
	private void initTitlebar() {
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	/**
	 * Runs once per successful reply and reads everything from its item object, with no local
	 * state besides the screen views.
	 */
	private void initView(JSONObject response) {
		ImageView goodsImage = (ImageView) findViewById(R.id.goods_image);
		TextView goodsContent = (TextView) findViewById(R.id.goods_content);
		TextView moneyNum = (TextView) findViewById(R.id.money_num);
		TextView moneyUnit = (TextView) findViewById(R.id.money_unit);
		TextView collect = (TextView) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		TextView detailContent = (TextView) findViewById(R.id.detail_content);	
		JSONObject item = JsonUtil.getJSONObject(response, "item");
		
		int width = goodsImage.getMeasuredWidth();
        int height = goodsImage.getMeasuredHeight();
        // The image URL ends with the picture id, the screen width in pixels and 0. Picture 15 on
        // a 1080-pixel-wide screen gives ServerURL + PIC + "15/1080/0".
        CommonTools.widthPixels = getResources().getDisplayMetrics().widthPixels;
        String url = Constant.ServerURL+ Constant.PIC + 
        		JsonUtil.getInt(item, "itemPictwo")
        		+ "/" + CommonTools.widthPixels + "/0";
        ImgCacheUtil.getInstance().displayImage(url, goodsImage);
		goodsContent.setText(JsonUtil.getString(item, "itemTitle"));
		moneyNum.setText(""+JsonUtil.getInt(item, "itemCoast"));
		// The item's type picks the unit from shopPriceUnit, so type 2 shows 金币.
		moneyUnit.setText(CommonTools.priceUnit(shopPriceUnit, JsonUtil.getInt(item, "type")));
		detailContent.setText(JsonUtil.getString(item, "itemDetail"));
		// The buy button is registered only here, so tapping it before the details arrive does
		// nothing.
		addOnClickListener(this, R.id.buy);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.back:
			finish();
			break;
		case R.id.collect:
			Log.d(TAG,"收藏该商品");
			break;
		case R.id.buy:
			openActivity(PayActivity.class);
			break;
		}
	}
}
