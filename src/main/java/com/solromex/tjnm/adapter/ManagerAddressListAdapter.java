/*
 * Lists JSON address records as rows showing name, phone and address, reusing recycled rows. A
 * default label is shown only for the record whose status is 1; it has no radio image.
 */
package com.solromex.tjnm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.util.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAddressListAdapter extends BaseAdapter {
	Context mContext;
	List<JSONObject> list;

	public ManagerAddressListAdapter(Context mContext, List<JSONObject> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.manager_address_list_item, parent, false);
		}
		
		TextView memberNameTV = ViewHolder.get(convertView, R.id.tv_member_name);
		TextView memberPhoneTV = ViewHolder.get(convertView, R.id.tv_member_phone);
		TextView defaultAddressTV = ViewHolder.get(convertView, R.id.tv_default_address);
		TextView memberAddressTV = ViewHolder.get(convertView, R.id.tv_member_address);
		
		JSONObject jObject = (JSONObject) getItem(position);
		try {
			// Status is read first, so a record without a numeric status throws and a recycled row
			// keeps the previous record's texts.
			int status = jObject.getInt("status");
			memberNameTV.setText(jObject.getString("name"));
			memberPhoneTV.setText(jObject.getString("phone"));
			memberAddressTV.setText(jObject.getString("address"));
			// Any status other than 1 hides the label with GONE, so the row closes up the space it
			// would take.
			if(status == 1){
				defaultAddressTV.setVisibility(View.VISIBLE);
			}else{
				defaultAddressTV.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
