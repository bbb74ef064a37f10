/*
 * Caches a list row's child views in a SparseArray kept as the row's tag. Each id is then looked
 * up with findViewById only once per row while that lookup finds a view.
 */
package com.solromex.tjnm.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存，保存在行视图的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// Assumes the row's tag is either unset or this SparseArray. Any other tag object would
		// throw ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			// A null lookup result is stored too, but holder.get returns null for it, so the id is
			// searched again next time.
			holder.put(id, child);
		}
		return (T) child;
	}
}
