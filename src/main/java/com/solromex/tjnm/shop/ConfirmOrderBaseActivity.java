/*
 * Holds the views and state shared with ConfirmOrderActivity: the item JSON, the payment type and
 * order type, the address fields, the total and the pending WxPay. initBaseView must run after a
 * layout holding these ids is set. initPayCategory must follow it, since it marks one payment row
 * and sets orderType.
 */
package com.solromex.tjnm.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.wxapi.WxPay;

public class ConfirmOrderBaseActivity extends TopBaseActivity {
	/**
	 * 购买物品的数据
	 */
	public String jsonStr;
	/**
	 * 0:金币; 1:货币;
	 */
	public int typeId;
	/**
	 * 支付方式:当typeId为0时，orderType为2 当typeId为1时，orderType为1 其他暂时没有
	 */
	public int orderType = -1;

	/**
	 * 收货信息
	 */
	public RelativeLayout packageLayout;
	/**
	 * 用户名
	 */
	public TextView memberNameTV;
	/**
	 * 用户的电话
	 */
	public TextView memberPhoneTV;
	/**
	 * 用户的地址
	 */
	public TextView memberAddressTV;

	/**
	 * 支付方式
	 */
	public RelativeLayout wxLayout;
	public RelativeLayout coinLayout;

	public TextView wxTV;
	public TextView coinTV;

	public ImageView wxIV;
	public ImageView coinIV;

	/**
	 * 合计
	 */
	public TextView payTotalCostTV;
	/**
	 * 确认购买
	 */
	public Button confirmBtn;

	/**
	 * Filled by the subclass from the server or from the address list; all three must be non-blank
	 * before ordering.
	 */
	public String nameStr;
	public String phoneStr;
	public String addressStr;

	/**
	 * Sent as addressId with each order.
	 */
	public String addressIdStr;

	/**
	 * Formatted order total, sent as "money".
	 */
	public String totalStr;
	/**
	 * Built by the subclass from a successful cash-order response.
	 */
	public WxPay mWxPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initBaseView() {
		// 收货信息
		packageLayout = (RelativeLayout) findViewById(R.id.layout_package);

		// 用户名
		memberNameTV = (TextView) findViewById(R.id.tv_member_name);
		memberPhoneTV = (TextView) findViewById(R.id.tv_member_phone);
		memberAddressTV = (TextView) findViewById(R.id.tv_member_address);

		// 支付方式
		wxLayout = (RelativeLayout) findViewById(R.id.layout_wx);
		coinLayout = (RelativeLayout) findViewById(R.id.layout_coin);

		wxTV = (TextView) findViewById(R.id.tv_wx);
		coinTV = (TextView) findViewById(R.id.tv_coin);

		wxIV = (ImageView) findViewById(R.id.iv_wx);
		coinIV = (ImageView) findViewById(R.id.iv_coin);

		// 合计
		payTotalCostTV = (TextView) findViewById(R.id.tv_pay_total_cost);

		// 确认购买
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
	}

	/**
	 * typeId 0 turns the coin row black, shows its mark and sets orderType 2; any other value does
	 * the same for the WX row and sets 1. The other row is left as it is.
	 */
	public void initPayCategory(int typeId) {
		// 当默认选中金币时，显示为黑色
		if (typeId == 0) {
			coinTV.setTextColor(getResources().getColor(R.color.text_black));
			coinIV.setVisibility(View.VISIBLE);
			orderType = 2;
		} else {
			wxTV.setTextColor(getResources().getColor(R.color.text_black));
			wxIV.setVisibility(View.VISIBLE);
			orderType = 1;
		}

	}
}
