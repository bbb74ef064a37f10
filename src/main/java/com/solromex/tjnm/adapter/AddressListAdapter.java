/*
 * Binds a caller-supplied list of JSON address records to list rows, inflating a row only when no
 * recycled one is passed in. Each row shows the name, phone and address strings. The record whose
 * status is 1 is marked as the default: its label is shown and its radio image is checked.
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
import com.solromex.tjnm.util.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference, so edits the caller makes to it appear once the list view is
	 * refreshed.
	 */
	Context mContext;
	List<JSONObject> list;

	public AddressListAdapter(Context mContext, List<JSONObject> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, parent, false);
		}
		
		TextView memberNameTV = ViewHolder.get(convertView, R.id.tv_member_name);
		TextView memberPhoneTV = ViewHolder.get(convertView, R.id.tv_member_phone);
		TextView defaultAddressTV = ViewHolder.get(convertView, R.id.tv_default_address);
		TextView memberAddressTV = ViewHolder.get(convertView, R.id.tv_member_address);
		ImageView rightIV = ViewHolder.get(convertView, R.id.iv_right);
		
		JSONObject jObject = (JSONObject) getItem(position);
		try {
			// Status is read before any text is set, so a record without a numeric status throws
			// here and a recycled row keeps all of its previous texts and image.
			int status = jObject.getInt("status");
			memberNameTV.setText(jObject.getString("name"));
			memberPhoneTV.setText(jObject.getString("phone"));
			memberAddressTV.setText(jObject.getString("address"));
			// Any other status, such as 0, hides the default label and shows the unchecked radio
			// image.
			if(status == 1){
				defaultAddressTV.setVisibility(View.VISIBLE);
				rightIV.setImageResource(R.drawable.radio_checked);
			}else{
				defaultAddressTV.setVisibility(View.GONE);
				rightIV.setImageResource(R.drawable.radio_unchecked);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
