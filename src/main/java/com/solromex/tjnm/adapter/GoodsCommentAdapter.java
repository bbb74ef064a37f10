/*
 * Shows product comments as list rows built from JSON records, reusing recycled rows. Each row
 * loads the commenter's avatar with the cache helper's head-image method. It also shows the user
 * name and comment text, and shortens the creation time to month, day, hour and minute.
 */
package com.solromex.tjnm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.CircleImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentAdapter extends BaseAdapter {
	Context mContext;
	List<JSONObject> list;

	public GoodsCommentAdapter(Context mContext, List<JSONObject> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_comment_item, parent, false);
		}

		CircleImage avatarIV = ViewHolder.get(convertView, R.id.iv_avatar);
		TextView nameTV = ViewHolder.get(convertView, R.id.tv_name);
		TextView timeTV = ViewHolder.get(convertView, R.id.tv_time);
		TextView contentTV = ViewHolder.get(convertView, R.id.tv_content);

		JSONObject jObject = (JSONObject) getItem(position);
		try {
			// The avatar address is the server address, the picture path and userPic joined with
			// no size suffix; a missing userPic throws before any text is set.
			ImgCacheUtil.getInstance().displayImageForHead(
					Constant.ServerURL + Constant.PIC + jObject.getString("userPic"), avatarIV);

			nameTV.setText(jObject.getString("userName"));
			// The stored time must match the full year-to-seconds pattern; the output drops the
			// year and the seconds.
			timeTV.setText(DateUtil.formatDateStr(jObject.getString("commentCreatetime"), "yyyy-MM-dd HH:mm:ss",
					"MM-dd HH:mm"));
			contentTV.setText(jObject.getString("commentDec"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
