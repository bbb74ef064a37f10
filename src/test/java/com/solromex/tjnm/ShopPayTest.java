/*
 * Tests paying for orders. Coin orders are settled by the portal at once and open the order list;
 * cash orders hand off to WeChat, whose result screen shows whether the portal has the order paid.
 * buyNow reaches the confirm screen through the detail screen's buy button, and lastOrderId reads
 * the order number the application kept, which the tests look up in portal.orders. Status 1 is the
 * state right after ordering and 2 the state after portal.orders.pay.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.widget.ListView;

import com.solromex.tjnm.manager.OrderListActivity;
import com.solromex.tjnm.shop.ConfirmOrderActivity;
import com.solromex.tjnm.shop.ConfirmOrderCashActivity;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.shop.ShoppingCartActivity;
import com.solromex.tjnm.wxapi.WXPayEntryActivity;

import org.junit.Test;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopPayTest extends ShopTestBase {

	/** ShopDetail's 立即购买 for the goods, on the confirm screen with the default address. */
	private ConfirmOrderActivity buyNow(int itemId, int typeId) {
		ShopDetailActivity detail = detail(itemId, typeId);
		click(detail, R.id.btn_buy);
		ConfirmOrderActivity confirm = start(started(detail));
		assertEquals("张三", text(confirm, R.id.tv_member_name));
		return confirm;
	}

	private int lastOrderId() {
		// Integer.parseInt throws NumberFormatException when no numeric order number has been
		// stored.
		return Integer.parseInt(NMApplication.getInstance().outTradeNoStr);
	}

	@Test
	public void coinsBuyTheGoodsAndOpenTheOrders() throws Exception {
		Accounts.User user = buyer();
		// Two of goods 21 cost 2 × 510 = 1020 coins, leaving 1500 − 1020 = 480, and its stock ends
		// at 8.
		user.userCoin = 1500;
		ConfirmOrderActivity confirm = buyNow(21, 0);
		click(confirm, R.id.iv_plus);
		assertEquals("1020.0金币", text(confirm, R.id.tv_pay_total_cost));
		click(confirm, R.id.btn_confirm);
		assertEquals("兑换成功", toast());
		assertEquals(OrderListActivity.class.getName(), started(confirm).getComponent().getClassName());
		assertEquals(480, user.userCoin);
		assertEquals(8, portal.shop.goods(21).getInt("stockNum"));
	}

	@Test
	public void tooFewCoinsShowThePortalsMessage() throws Exception {
		Accounts.User user = buyer();
		// 100 coins are too few for goods 22; the portal's message is toasted, no screen opens,
		// and coins and stock stay as they were.
		user.userCoin = 100;
		ConfirmOrderActivity confirm = buyNow(22, 0);
		click(confirm, R.id.btn_confirm);
		assertEquals("金币不足", toast());
		assertNull(started(confirm));
		assertEquals(100, user.userCoin);
		assertEquals(5, portal.shop.goods(22).getInt("stockNum"));
	}

	@Test
	public void cashBuyNowAsksWeChatWhichPaysNothing() throws Exception {
		buyer();
		// The cash order is made before WeChat is asked: status 1, and goods 1's stock drops from
		// 50 to 49.
		click(buyNow(1, 1), R.id.btn_confirm);
		Intent wechat = startedByApp();
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		assertEquals(1, portal.orders.status(lastOrderId()));
		assertEquals(49, portal.shop.goods(1).getInt("stockNum"));
		WXPayEntryActivity result = start(wechat);
		assertEquals("支付失败", text(result, R.id.tv_pay_result));
		assertEquals("重新支付", text(result, R.id.btn_operator));
		// The unpaid order shows as failed, with 309 = 299 plus 10 of freight.
		assertEquals("￥309.0", text(result, R.id.tv_pay_money));
		click(result, R.id.btn_operator);
		// 重新支付 starts another activity from the application while the order stays unpaid.
		assertNotNull(startedByApp());
		assertEquals(1, portal.orders.status(lastOrderId()));
	}

	@Test
	public void cartCheckoutPaidByTheTestShowsSuccess() {
		buyer();
		click(detail(4, 1), R.id.btn_add_shopping_cart);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		click(cart, R.id.tv_toggle_select);
		click(cart, R.id.btn_balance);
		Intent checkout = started(cart);
		ConfirmOrderCashActivity confirm = start(checkout);
		click(confirm, R.id.btn_confirm);
		Intent wechat = startedByApp();
		// The confirm screen is finished by hand so its result can be given to the cart, which
		// then reloads with no rows and a total of 0.
		confirm.finish();
		shadowOf(cart).receiveResult(checkout, shadowOf(confirm).getResultCode(), null);
		waitForNetwork();
		assertEquals(0, adapter((ListView) cart.findViewById(R.id.swipe_listview)).getCount());
		assertEquals("￥0.0", text(cart, R.id.tv_pay_total_cost));
		int orderId = lastOrderId();
		// Marking the order paid before the result screen opens makes it show success, and 查看订单
		// opens the order list.
		portal.orders.pay(orderId);
		WXPayEntryActivity result = start(wechat);
		assertEquals("支付成功", text(result, R.id.tv_pay_result));
		assertEquals("查看订单", text(result, R.id.btn_operator));
		click(result, R.id.btn_operator);
		assertEquals(OrderListActivity.class.getName(), started(result).getComponent().getClassName());
		assertEquals(2, portal.orders.status(orderId));
	}
}
