/*
 * Fills confirm-order rows from JSON item records, one row per record, reusing recycled rows. Each
 * row loads the item picture through the image cache helper and shows the title, the price, the
 * quantity and the freight. The picture address is built by concatenating the server address, the
 * picture path, the record's picture name and a size suffix.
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

public class ConfirmOrderCashAdapter extends BaseAdapter {
	Context mContext;
	List<JSONObject> list;

	public ConfirmOrderCashAdapter(Context mContext, List<JSONObject> list) {
		this.mContext = mContext;
		this.list = list;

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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_confirm_order_cash_item, parent, false);
		}
		ImageView logoIV = ViewHolder.get(convertView, R.id.iv_logo);
		TextView contentTV = ViewHolder.get(convertView, R.id.tv_content);
		TextView costUnitRmbTV = ViewHolder.get(convertView, R.id.tv_cost_unit_rmb);
		TextView costTV = ViewHolder.get(convertView, R.id.tv_cost);
		TextView costUnitTV = ViewHolder.get(convertView, R.id.tv_cost_unit);
		TextView numberTV = ViewHolder.get(convertView, R.id.tv_number);
		TextView postMoneyTV = ViewHolder.get(convertView, R.id.tv_post_money);

		JSONObject jObject = (JSONObject) getItem(position);
		try {
			// The picture is requested first, so a record without itemPic throws before any text
			// is set and the row keeps its earlier contents.
			ImgCacheUtil.getInstance().displayImage(
					Constant.ServerURL + Constant.PIC + jObject.getString("itemPic") + Constant.PIC_SIZE_100_80, logoIV);
			contentTV.setText(jObject.getString("itemTitle"));
			// The price string is shown as sent, after a yuan sign, so "9.50" shows as "￥9.50"
			// with no reformatting.
			costTV.setText("￥"+jObject.getString("itemCoast"));
			// number is read as an int and prefixed with "x", so 3 shows as "x3"; a non-numeric
			// value throws and skips the freight line.
			numberTV.setText("x" + jObject.getInt("number"));
			postMoneyTV.setText("￥"+jObject.getString("itemFreight"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
