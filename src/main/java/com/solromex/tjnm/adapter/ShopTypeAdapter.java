/*
 * Lists shop items from JSON records, reusing recycled rows. Each row shows a picture loaded by
 * the cache helper, a title and a price. The price unit is picked by the type given at
 * construction. Tapping a row reports its position to an optional ClickListener.
 */
package com.solromex.tjnm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopTypeAdapter extends BaseAdapter {
	Context mContext;
	List<JSONObject> list;
	/**
	 * Every nonzero value, not one particular one, falls to the yuan label below.
	 */
	int typeId; // 0 金币支付
	ClickListener clickListener;

	public ShopTypeAdapter(Context mContext, List<JSONObject> list, int type, ClickListener clickListener) {
		this.mContext = mContext;
		this.list = list;
		this.typeId = type;
		this.clickListener = clickListener;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_type_item, parent, false);
		}
		ImageView logoIV = ViewHolder.get(convertView, R.id.iv_logo);
		TextView contentTV = ViewHolder.get(convertView, R.id.tv_content);
		TextView costTV = ViewHolder.get(convertView, R.id.tv_cost);
		TextView costUnitTV = ViewHolder.get(convertView, R.id.tv_cost_unit);
		
		JSONObject jObject = (JSONObject) getItem(position);
		try {
			// The picture address ends in the same size suffix the confirm-order rows use; a
			// missing itemPic throws before the title and price are set.
			ImgCacheUtil.getInstance().displayImage(
					Constant.ServerURL + Constant.PIC + jObject.getString("itemPic") + Constant.PIC_SIZE_100_80, logoIV);
			contentTV.setText(jObject.getString("itemTitle"));
			// The price is shown as the raw string in both branches; only the unit differs, e.g.
			// "150" with 金币 for type 0, or "12.5" with 元 for any other type.
			String costStr = jObject.getString("itemCoast");
			if (typeId == 0) {
				costTV.setText(costStr);
				costUnitTV.setText("金币");
			}else {
				costTV.setText(costStr);
				costUnitTV.setText("元");
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new listener is set on every bind so the captured position matches the record now in
		// the reused row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, taps are ignored.
				if (clickListener != null){
					clickListener.click(position);
				}
			}
		});
		
		return convertView;
	}
	
	public interface ClickListener {
		public void click(int position);
	}
}
