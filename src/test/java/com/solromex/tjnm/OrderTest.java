/*
 * Exercises the order list, the order detail and review screens, and OrderState against a fake
 * portal whose orders the tests create and move through payment, shipping and receipt. Each test
 * seeds orders through portal.orders, opens a screen, acts on a row's buttons, and then checks
 * both what the screen shows and the status the portal now holds. Buttons are read by a fixed id
 * order, so each expected list follows that order and not the layout. The last test drives
 * OrderState directly, with no network.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solromex.tjnm.manager.OrderCommentActivity;
import com.solromex.tjnm.manager.OrderDetailActivity;
import com.solromex.tjnm.manager.OrderListActivity;
import com.solromex.tjnm.manager.OrderState;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends ShopTestBase {

	/**
	 * The order list is an AutoListView, which loadMore and adapter take to page through results.
	 */
	private AutoListView list(OrderListActivity orders) {
		return (AutoListView) orders.findViewById(R.id.auto_listview);
	}

	/** The texts of the row's visible buttons, a greyed one marked "(灰)". */
	private static List<String> buttons(View row) {
		// Hidden buttons are left out, and a disabled one keeps its text with the grey mark added.
		// That lets one list tell "shown and usable" apart from "shown but greyed".
		List<String> buttons = new ArrayList<>();
		// This id order fixes the order of the result. Cancel and pay come first, then delete and
		// review, then the grey pair.
		for (int id : new int[] {R.id.btn_cancel_order, R.id.btn_pay_order, R.id.btn_del_order,
				R.id.btn_comment_order, R.id.btn_del_order_gray, R.id.btn_comment_order_gray}) {
			Button button = (Button) row.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				buttons.add(button.getText() + (button.isEnabled() ? "" : "(灰)"));
			}
		}
		return buttons;
	}

	@Test
	public void listShowsEachOrderWithItsItemsTotalAndButtonsPageByPage() throws Exception {
		// Seventeen orders are added, but the first page holds 15. Of the last two pages of
		// results, the first fails and the second brings in the remaining 2.
		Accounts.User user = buyer();
		user.userCoin = 1000;
		portal.orders.add(user, 1, 10, 6);
		for (int i = 0; i < 15; i++) {
			portal.orders.add(user, 1, 6, 1);
		}
		portal.orders.add(user, 2, 22, 2);
		OrderListActivity orders = start(OrderListActivity.class);
		AutoListView list = list(orders);
		assertEquals(15, adapter(list).getCount());
		View coins = row(list, 0);
		assertEquals(Arrays.asList("等待发货", "定制雨伞", "x2", "合计:600金币(含运费:0金币)"), texts(coins).subList(1, 5));
		assertEquals(Arrays.asList("删除订单(灰)", "评价(灰)"), buttons(coins));
		View cash = row(list, 1);
		assertEquals(Arrays.asList("等待付款", "有线电视分配器", "x1", "合计:￥20.0(含运费:￥5.0)"), texts(cash).subList(1, 5));
		assertEquals(Arrays.asList("取消订单", "付款"), buttons(cash));
		// The first load-more fails here, so the second call must fetch the same page again rather
		// than skip it; the count then reaches 17.
		portal.failNext("interceptor/order/orderList");
		loadMore(list);
		loadMore(list);
		assertEquals(17, adapter(list).getCount());
		assertEquals("合计:￥62.4(含运费:￥3.0)", texts(row(list, 16)).get(4));
		row(list, 0).performClick();
		// The result 1003 sent back from the opened detail makes the list reload from its first
		// page, so the count drops back from 17 to 15.
		answer(orders, 1003, null);
		assertEquals(15, adapter(list).getCount());
	}

	@Test
	public void unpaidOrderIsPaidAgainOrCancelled() throws Exception {
		Accounts.User user = buyer();
		int orderId = portal.orders.add(user, 1, 1, 2);
		OrderListActivity orders = start(OrderListActivity.class);
		click(row(list(orders), 0).findViewById(R.id.btn_pay_order));
		// The pay button hands off to the WeChat pay result screen. That screen reports a failure,
		// and the order stays at status 1.
		WXPayEntryActivity result = start(startedByApp());
		assertEquals("支付失败", text(result, R.id.tv_pay_result));
		assertEquals("￥608.0", text(result, R.id.tv_pay_money));
		assertEquals(1, portal.orders.status(orderId));

		click(row(list(orders), 0).findViewById(R.id.btn_cancel_order));
		// Cancelling asks for confirmation first. Once confirmed, the row leaves the list, the
		// portal marks the order 7, and the goods' stock reads 50.
		confirmAlert();
		assertEquals("订单已取消", toast());
		assertEquals(0, adapter(list(orders)).getCount());
		assertEquals(7, portal.orders.status(orderId));
		assertEquals(50, portal.shop.goods(1).getInt("stockNum"));
	}

	@Test
	public void receivedOrderIsReviewedPerItemAndAClosedOrderDeleted() throws Exception {
		Accounts.User user = buyer();
		int closed = portal.orders.add(user, 1, 6, 1);
		int orderId = portal.orders.add(user, 1, 1, 1, 4, 1);
		portal.orders.pay(orderId);
		portal.orders.ship(orderId);
		portal.orders.receive(orderId);
		OrderListActivity orders = start(OrderListActivity.class);
		// Row 1 is the unpaid order. Cancelling it now leaves a closed order, which is deleted at
		// the end of the test.
		click(row(list(orders), 1).findViewById(R.id.btn_cancel_order));
		confirmAlert();
		View received = row(list(orders), 0);
		assertEquals("交易成功", texts(received).get(1));
		click(received.findViewById(R.id.btn_comment_order));
		Intent reviewing = started(orders);
		OrderCommentActivity review = start(reviewing);
		LinearLayout items = (LinearLayout) review.findViewById(R.id.layout_sub_order_list);
		((EditText) items.getChildAt(0).findViewById(R.id.et_product_comment)).setText("很好用");
		((EditText) items.getChildAt(1).findViewById(R.id.et_product_comment)).setText("线");
		((EditText) items.getChildAt(1).findViewById(R.id.et_product_comment)).setText("");
		click(review, R.id.btn_comment);
		assertEquals("评价内容不能为空", toast());
		((EditText) items.getChildAt(1).findViewById(R.id.et_product_comment)).setText("线很结实");
		click(review, R.id.btn_comment);
		assertEquals("评价成功", toast());
		assertTrue(review.isFinishing());
		// The review screen's result code is passed back to the list by hand. The list then
		// reloads, and the row shows as reviewed with a live delete button.
		shadowOf(orders).receiveResult(reviewing, shadowOf(review).getResultCode(), null);
		waitForNetwork();
		assertEquals(Arrays.asList("已评价", "删除订单"), Arrays.asList(texts(row(list(orders), 0)).get(1),
				buttons(row(list(orders), 0)).get(0)));
		ShopDetailActivity goods = detail(1, 1);
		assertEquals("共有4条评价", text(goods, R.id.tv_total_comments));

		click(row(list(orders), 1).findViewById(R.id.btn_del_order));
		confirmAlert();
		assertEquals("订单已删除", toast());
		assertEquals(1, adapter(list(orders)).getCount());
		// Deleting takes the row off the list but leaves the portal status at 7.
		assertEquals(7, portal.orders.status(closed));
	}

	@Test
	public void detailShowsTheAddressAndItemsAndOpensTheGoods() throws Exception {
		Accounts.User user = buyer();
		user.userCoin = 1000;
		int orderId = portal.orders.add(user, 2, 21, 1);
		OrderListActivity orders = start(OrderListActivity.class);
		row(list(orders), 0).performClick();
		OrderDetailActivity detail = start(started(orders));
		assertEquals("" + orderId, text(detail, R.id.tv_set_order_number));
		assertEquals(Arrays.asList("张三", "13900000001", "天津市和平区南京路1号"),
				texts(detail.findViewById(R.id.layout_package)));
		ViewGroup items = (ViewGroup) detail.findViewById(R.id.layout_sub_order_list);
		assertEquals(1, items.getChildCount());
		assertEquals("520.0金币", text(detail, R.id.tv_real_pay_money));
		items.getChildAt(0).performClick();
		ShopDetailActivity goods = start(started(detail));
		assertEquals("有线电视定制保温杯", text(goods, R.id.tv_goods_name));
		// Goods opened from an order detail hide the add-to-cart button.
		assertEquals(View.GONE, goods.findViewById(R.id.btn_add_shopping_cart).getVisibility());
	}

	@Test
	public void orderStateGivesEachStatusItsLabelAndButtons() {
		// A single inflated row is reused for every status. Each showOrderState call must
		// therefore set every button, or buttons left over from the previous status would leak
		// into the next check.
		View row = View.inflate(app(), R.layout.order_list_item, null);
		TextView label = (TextView) row.findViewById(R.id.tv_item_status);
		String[][] expected = {
				{"1", "等待付款", "取消订单", "付款"}, {"2", "等待发货", "删除订单(灰)", "评价(灰)"},
				{"3", "已发货", "删除订单(灰)", "评价(灰)"}, {"4", "交易成功", "删除订单", "评价"},
				{"5", "交易关闭(超时)", "删除订单"}, {"7", "交易关闭(已取消)", "删除订单"},
				{"8", "交易关闭(已退款)", "删除订单"}, {"9", "已评价", "删除订单"}, {"6", "已评价", "删除订单"}};
		for (String[] status : expected) {
			OrderState.showOrderState(app(), Integer.parseInt(status[0]), label,
					(Button) row.findViewById(R.id.btn_del_order), (Button) row.findViewById(R.id.btn_cancel_order),
					(Button) row.findViewById(R.id.btn_comment_order), (Button) row.findViewById(R.id.btn_pay_order),
					(Button) row.findViewById(R.id.btn_del_order_gray), (Button) row.findViewById(R.id.btn_comment_order_gray));
			List<String> shown = new ArrayList<>(Arrays.asList(label.getText().toString()));
			shown.addAll(buttons(row));
			assertEquals(Arrays.asList(status).subList(1, status.length), shown);
		}
	}
}
