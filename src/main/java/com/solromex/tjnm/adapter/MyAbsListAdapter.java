/*
 * Generic list adapter that owns its own list of JSON records and hands the drawing of each row to
 * a caller-supplied callback, using the item layout id given at construction. Callers can append
 * records from a JSON array, clear them, or remove one. Removals refresh the view at once; appends
 * and clears leave notifyDataSetChanged to the caller.
 */
package com.solromex.tjnm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solromex.tjnm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAbsListAdapter extends BaseAdapter {

	private LayoutInflater mInflate;
	private List<JSONObject> data;
	private int mItemLayoutResId;
	private ILayoutItem mILayoutItem;

	public MyAbsListAdapter(Context context, ILayoutItem iLayoutItem, int itemLayoutResId) {
		this.mInflate = LayoutInflater.from(context);
		this.data = new ArrayList<JSONObject>();
		this.mItemLayoutResId = itemLayoutResId;
		this.mILayoutItem = iLayoutItem;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.mInflate.inflate(mItemLayoutResId, parent, false);
		}
		// The callback gets either a reused or a new row, so it must set every field itself or old
		// contents stay visible.
		mILayoutItem.layoutItem(convertView, this.data.get(position));
		return convertView;
	}

	public void addData(JSONArray jsons) {
		// A null array adds nothing; otherwise elements are appended in order after the existing
		// records, so pages can be added by calling this repeatedly.
		if (jsons != null) {
			for (int i = 0; i < jsons.length(); i++) {
				this.data.add(JsonUtil.getJSONObject(jsons, i));
			}
		}
	}
	
	public void resetData() {
		this.data.clear();
	}
	
	public void removeData(int position) {
		// An index outside the list throws IndexOutOfBoundsException before the refresh.
		this.data.remove(position);
		this.notifyDataSetChanged();
	}
	public void removeData(JSONObject object) {
		// Matching uses equals, which JSONObject does not override, so only the same instance is
		// removed; if none matches the list is unchanged but the view still refreshes.
		this.data.remove(object);
		this.notifyDataSetChanged();
	}
	/**
	 * Appends ten empty objects and refreshes, giving ten rows whose content depends only on what
	 * the callback does with an empty object.
	 */
	public void test() {
		JSONArray jsons = new JSONArray();
		for (int i = 0; i < 10; i++) {
			JSONObject json = new JSONObject();
			jsons.put(json);
		}
		this.addData(jsons);
		this.notifyDataSetChanged();

	}

	public static interface ILayoutItem {

		public void layoutItem(View convertView, JSONObject object);

	}
}
