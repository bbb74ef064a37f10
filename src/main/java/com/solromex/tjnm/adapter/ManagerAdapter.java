/*
 * Supplies a fixed set of menu cells for a grid. Each cell pairs the icon and the title string at
 * the same index of two parallel arrays. The cell count comes from the titles array. Each cell
 * view is inflated once and keeps its icon and title views in a holder stored as the view's tag,
 * so recycled cells skip the view lookups.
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

/**
 * 我的管理页面的GridView的数据的填充器
 */
public class ManagerAdapter extends BaseAdapter {

	/** 上下文 */
	private Context context;
	/** 用于将xml中的View转成实例对象 */
	private LayoutInflater inflater;
	/** 图标数组 */
	private int[] images = new int[] { R.drawable.cablehousekeeper_userinfo, R.drawable.cablehousekeeper_mycard,
		R.drawable.cablehousekeeper_card_charge, R.drawable.cablehousekeeper_wxpay_charge,
		R.drawable.mycard_details_show, R.drawable.cablehousekeeper_mypost, 
		R.drawable.cablehousekeeper_order,R.drawable.cablehousekeeper_exchange,R.drawable.cablehousekeeper_lottery,R.drawable.icon_workorder_evaluate,
		R.drawable.cablehousekeeper_customer_service,R.drawable.icon_contact_us};
	/** 标题数组 */
	private int[] titles = new int[] { R.string.personalinfo_title, R.string.cablehousekeeper_mycard,
		R.string.card_charge, R.string.wxpay_charge,R.string.order_program,R.string.my_post_list,R.string.order_list,
		R.string.my_exchange_code,R.string.lottery_event,R.string.work_order_evaluate,
			R.string.customer_service_online, R.string.contact_us};

	public ManagerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Only the titles array sets the count, so the icons array needs at least as many entries;
		// both hold twelve now, and their order must match.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer, because the cells carry no data
		// object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder is made only for a newly inflated view; a recycled view is expected to carry
		// the holder set here as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_manager, null);
			holder = new ViewHolder();
			holder.iv_item_manager = (ImageView) convertView.findViewById(R.id.iv_item_manager);
			holder.text_item_manager = (TextView) convertView.findViewById(R.id.text_item_manager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is applied as the view's background, not its image source, and the title
		// resource id is resolved to text through the context's resources.
		holder.iv_item_manager.setBackgroundResource(images[position]);
		holder.text_item_manager.setText(context.getResources().getString(titles[position]));
		return convertView;
	}

	/**
	 * 存放View的容器
	 */
	class ViewHolder {
		/** 图标 */
		private ImageView iv_item_manager;
		/** 标题 */
		private TextView text_item_manager;
	}

}
