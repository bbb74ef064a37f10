/*
 * Renders orders as list rows. Each row holds a freshly built set of ordered-item views and action
 * buttons whose state is set by OrderState. For each row it clears and refills the nested item
 * layout, prices each item by payment type and shows the creation time. It then attaches a per-row
 * click handler to only those buttons the order status allows, and that handler forwards the row
 * position to the caller's OrderClickListener. Tapping the row itself calls click. Every callback
 * reports the adapter position, which the caller maps back into the list it supplied.
 */
package com.solromex.tjnm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.manager.OrderState;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
	Context mContext;
	List<JSONObject> list;
	/**
	 * Row taps check this for null; button taps call it directly, so any status that attaches
	 * buttons needs a listener.
	 */
	OrderClickListener mOrderClickListener;

	public OrderListAdapter(Context mContext, List<JSONObject> list, OrderClickListener clickListener) {
		this.mContext = mContext;
		this.list = list;
		this.mOrderClickListener = clickListener;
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
		// Position is copied to a final local so the anonymous row listener can capture it.
		final int curPos = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, parent, false);
		}

		// One handler per bind carries this row's position; it is attached only to the buttons
		// chosen by status below.
		OnClickImpl onClickImpl = new OnClickImpl(curPos);

		TextView timeTV = ViewHolder.get(convertView, R.id.tv_time);
		TextView itemStatusTV = ViewHolder.get(convertView, R.id.tv_item_status);
		
		LinearLayout subOrderListLayout = ViewHolder.get(convertView, R.id.layout_sub_order_list);
		// A recycled row still holds the item views of an earlier order, so they are all removed
		// before refilling.
		subOrderListLayout.removeAllViews();
		
		Button delOrderBtn = ViewHolder.get(convertView, R.id.btn_del_order);
		Button cancelOrderBtn = ViewHolder.get(convertView, R.id.btn_cancel_order);
		Button commentOrderBtn = ViewHolder.get(convertView, R.id.btn_comment_order);
		Button payOrderBtn = ViewHolder.get(convertView, R.id.btn_pay_order);

		Button delOrderGrayBtn = ViewHolder.get(convertView, R.id.btn_del_order_gray);
		Button commentOrderGrayBtn = ViewHolder.get(convertView, R.id.btn_comment_order_gray);

		JSONObject jObject = (JSONObject) getItem(position);
		try {
			// 添加子项目
			JSONArray jArray = jObject.getJSONArray("items");
			// Missing items or orderType throws here, so the row gets no item views and no button
			// handlers, though the row tap is still set.
			int orderType = jObject.getInt("orderType");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject subObject = jArray.getJSONObject(i);
				// Each item gets a new view with no parent, so item views are never reused across
				// rows or binds.
				View view = LayoutInflater.from(mContext).inflate(R.layout.order_list_sub_item, null);
				ImageView logoIV = (ImageView) view.findViewById(R.id.iv_logo);
				TextView contentTV = (TextView) view.findViewById(R.id.tv_content);
				TextView numberTV = (TextView) view.findViewById(R.id.tv_number);
				TextView costTV = (TextView) view.findViewById(R.id.tv_cost);
				
				ImgCacheUtil.getInstance().displayImage(Constant.ServerURL + Constant.PIC + subObject.getString("itemPic") + Constant.PIC_SIZE_80_80, logoIV);
				contentTV.setText(subObject.getString("itemTitle"));
				numberTV.setText("x" + subObject.getString("number"));
				// Type 1 is cash: total = number x unit cost + freight, e.g. 2 x 9.5 + 3.0 = 22.0,
				// rounded to cents and printed without fixed decimals.
				if (orderType == 1){ // 现金支付
					double total = CommonTools.getDoubleFormat(subObject.getInt("number") * subObject.getDouble("itemCoast")
							+ subObject.getDouble("itemFreight"));
					double itemFreight = subObject.getDouble("itemFreight");
					String totalCostStr = "合计:" + "￥"+total + "(含运费:" + "￥"+itemFreight + ")";
					costTV.setText(totalCostStr);
				}else if (orderType == 2){ // 金币支付
					// Coin orders use integer arithmetic with no rounding, e.g. 2 x 150 + 10 = 310
					// coins; a type other than 1 or 2 leaves the cost text as the layout defines
					// it.
					int itemFreight = subObject.getInt("itemFreight");
					int total = subObject.getInt("number") * subObject.getInt("itemCoast")
							+ itemFreight;
					costTV.setText("合计:" + total + "金币"+ "(含运费:" + itemFreight + "金币)");
				}
				subOrderListLayout.addView(view);
			}

			// 设置按钮状态
			int orderStatus = jObject.getInt("orderStatus");
			// The creation time must match the full year-to-seconds pattern; DateUtil chooses the
			// shown form.
			timeTV.setText(DateUtil.getDateStr(jObject.getString("orderCreateTime"), "yyyy-MM-dd HH:mm:ss"));
			// Visibility and status text come from OrderState; the branches below only attach
			// handlers.
			OrderState.showOrderState(mContext, orderStatus, itemStatusTV, delOrderBtn, cancelOrderBtn, commentOrderBtn,
					payOrderBtn, delOrderGrayBtn, commentOrderGrayBtn);
			// 设置点击事件
			if (orderStatus == 1) { // 等待付款
				cancelOrderBtn.setOnClickListener(onClickImpl);
				payOrderBtn.setOnClickListener(onClickImpl);
			} else if (orderStatus == 2) { // 无可点击按钮
			} else if (orderStatus == 3) { // 无可点击按钮
			} else if (orderStatus == 4) {
				delOrderBtn.setOnClickListener(onClickImpl);
				commentOrderBtn.setOnClickListener(onClickImpl);
			} else if (orderStatus == 5) {
				delOrderBtn.setOnClickListener(onClickImpl);
			} else if (orderStatus == 7) {
				delOrderBtn.setOnClickListener(onClickImpl);
			} else if (orderStatus == 8) {
				delOrderBtn.setOnClickListener(onClickImpl);
			} else if (orderStatus == 9) {
				delOrderBtn.setOnClickListener(onClickImpl);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Set after the try block, so row taps work even when parsing the order failed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOrderClickListener != null) {
					mOrderClickListener.click(curPos);
				}
			}
		});
		return convertView;
	}

	/**
	 * Dispatches a button tap by the view's id to the listener method of the same action, passing
	 * the position captured when the handler was made.
	 */
	class OnClickImpl implements View.OnClickListener {
		private int position;

		public OnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_del_order:
				mOrderClickListener.del(position);
				break;

			case R.id.btn_cancel_order:
				mOrderClickListener.cancel(position);
				break;

			case R.id.btn_comment_order:
				mOrderClickListener.comment(position);
				break;

			case R.id.btn_pay_order:
				mOrderClickListener.pay(position);
				break;

			// Taps from views with other ids are ignored.
			default:
				break;
			}
		}

	}

	/**
	 * Each method receives the adapter position, which indexes the list given to the constructor.
	 */
	public interface OrderClickListener {
		void click(int position);

		void comment(int position);

		void pay(int position);

		void cancel(int position);

		void del(int position);
	}
}
