/*
 * Tests the shopping cart and the buy-now confirm screen: adding goods through the cash detail
 * screen, each row's quantity limit, deleting, selecting and totals, freight on checkout, and the
 * sold-out checks made before an order. Totals follow from the goods prices the fake portal holds.
 * Goods 1 costs 299, goods 4 costs 25 and stops at a quantity of 3, and goods 3 costs 19.9, as the
 * sums below show.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solromex.tjnm.shop.ConfirmOrderActivity;
import com.solromex.tjnm.shop.ConfirmOrderCashActivity;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.shop.ShoppingCartActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShopCartTest extends ShopTestBase {

	/**
	 * Adds each id through its detail screen, which toasts and closes, then opens the cart; rows
	 * come in the order of the ids, as the title check in eachQuantityReplyUpdatesItsOwnRow shows.
	 */
	private ShoppingCartActivity cartWith(int... itemIds) {
		for (int itemId : itemIds) {
			ShopDetailActivity detail = detail(itemId, 1);
			click(detail, R.id.btn_add_shopping_cart);
			assertEquals("已加入购物车", toast());
			assertTrue(detail.isFinishing());
		}
		return start(ShoppingCartActivity.class);
	}

	private static String number(View row) {
		return ((TextView) row.findViewById(R.id.et_number)).getText().toString();
	}

	@Test
	public void cartChangesQuantitiesDeletesRowsAndTotalsTheSelected() {
		buyer();
		ShoppingCartActivity cart = cartWith(1, 4);
		ListView list = (ListView) cart.findViewById(R.id.swipe_listview);
		assertEquals(2, adapter(list).getCount());
		click(row(list, 0).findViewById(R.id.iv_plus));
		assertEquals("2", number(row(list, 0)));
		// 2 × 299 = 598, so the second row is not in the total yet.
		assertEquals("￥598.0", text(cart, R.id.tv_pay_total_cost));
		click(row(list, 1).findViewById(R.id.iv_plus));
		click(row(list, 1).findViewById(R.id.iv_plus));
		View row = row(list, 1);
		assertEquals("3", number(row));
		// Goods 4 stops at 3 with its plus button off, and the total becomes 598 + 3 × 25 = 673.
		assertFalse(row.findViewById(R.id.iv_plus).isEnabled());
		assertEquals("￥673.0", text(cart, R.id.tv_pay_total_cost));

		click(row(list, 0).findViewById(R.id.tv_del));
		confirmAlert();
		assertEquals("删除成功", toast());
		assertEquals(1, adapter(list).getCount());
		click(cart, R.id.tv_toggle_select);
		// After row 0 is deleted only goods 4 at quantity 3 is left: one toggle gives 3 × 25 = 75
		// and a second clears the selection to 0.
		assertEquals("￥75.0", text(cart, R.id.tv_pay_total_cost));
		click(cart, R.id.tv_toggle_select);
		assertEquals("￥0.0", text(cart, R.id.tv_pay_total_cost));
		click(cart, R.id.btn_balance);
		// With nothing selected, checkout only toasts and starts no screen.
		assertEquals("请至少选择一件商品", toast());
		assertNull(started(cart));
	}

	@Test
	public void checkoutTotalAddsEachRowsFreight() {
		buyer();
		ShoppingCartActivity cart = cartWith(1, 4);
		ListView list = (ListView) cart.findViewById(R.id.swipe_listview);
		click(row(list, 0).findViewById(R.id.iv_plus));
		// Clicking row 1's radio adds it to the total: 598 + 25 = 623.
		click(row(list, 1).findViewById(R.id.layout_radio));
		assertEquals("￥623.0", text(cart, R.id.tv_pay_total_cost));
		click(cart, R.id.btn_balance);
		ConfirmOrderCashActivity confirm = start(started(cart));
		// The confirm screen adds 15 of freight: 623 + 15 = 638, with both rows listed.
		assertEquals("￥638.0", text(confirm, R.id.tv_pay_total_cost));
		assertEquals(2, adapter((ListView) confirm.findViewById(R.id.mylistview)).getCount());
	}

	@Test
	public void eachQuantityReplyUpdatesItsOwnRow() {
		buyer();
		ShoppingCartActivity cart = cartWith(1, 4, 3);
		ListView list = (ListView) cart.findViewById(R.id.swipe_listview);
		String[] titles = {"高清机顶盒", "HDMI高清线1.5米", "限量版纪念卡套"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(list, i).findViewById(R.id.tv_content)).getText().toString());
		}
		// Both clicks go out before any reply is handled, and each reply must update its own row;
		// the total is then 2 × 299 + 2 × 25 + 19.9 = 667.9.
		row(list, 0).findViewById(R.id.iv_plus).performClick();
		row(list, 1).findViewById(R.id.iv_plus).performClick();
		waitForNetwork();
		assertEquals("2", number(row(list, 0)));
		assertEquals("2", number(row(list, 1)));
		assertEquals("￥667.9", text(cart, R.id.tv_pay_total_cost));
	}

	@Test
	public void cartCheckoutStopsWhenAnyItemSoldOut() throws Exception {
		buyer();
		ShoppingCartActivity cart = cartWith(4, 1);
		click(cart, R.id.tv_toggle_select);
		click(cart, R.id.btn_balance);
		ConfirmOrderCashActivity confirm = start(started(cart));
		// Stock drops to 0 after the confirm screen opened, so only the check made on confirm can
		// catch it; the dialog shows and no payment screen is started from the application.
		portal.shop.goods(4).put("stockNum", 0);
		click(confirm, R.id.btn_confirm);
		assertEquals("您手速慢了，商品已被其他用户买走", dialogTitle());
		assertNull(startedByApp());
	}

	@Test
	public void buyNowQuantityStopsAtTheStockAndAtTwenty() {
		buyer();
		ConfirmOrderActivity few = start(new Intent(app(), ConfirmOrderActivity.class)
				.putExtra("jsonStr", portal.shop.goods(4).toString()).putExtra("typeId", 1));
		// At quantity 1 minus is off; two clicks on plus reach goods 4's limit of 3.
		assertFalse(few.findViewById(R.id.iv_minus).isEnabled());
		click(few, R.id.iv_plus);
		click(few, R.id.iv_plus);
		assertEquals("x3", text(few, R.id.tv_number));
		assertFalse(few.findViewById(R.id.iv_plus).isEnabled());

		ConfirmOrderActivity many = start(new Intent(app(), ConfirmOrderActivity.class)
				.putExtra("jsonStr", portal.shop.goods(1).toString()).putExtra("typeId", 1));
		for (int i = 1; i < 20; i++) {
			click(many, R.id.iv_plus);
		}
		assertEquals("x20", text(many, R.id.tv_number));
		assertFalse(many.findViewById(R.id.iv_plus).isEnabled());
		// 20 × 299 = 5980, and the shown total is 10 more, so 20 is the cap and the freight is
		// added on top.
		assertEquals("￥5990.0", text(many, R.id.tv_pay_total_cost));
	}

	@Test
	public void soldOutGoodsAreCheckedBeforeAnOrder() throws Exception {
		buyer();
		ShoppingCartActivity cart = cartWith(3);
		// The cart is opened again after the stock change so its row shows 无货; checkout then shows
		// a dialog instead of starting the confirm screen.
		portal.shop.goods(3).put("stockNum", 0);
		cart = start(ShoppingCartActivity.class);
		assertEquals("无货", texts(row((ListView) cart.findViewById(R.id.swipe_listview), 0)).get(1));
		click(cart, R.id.tv_toggle_select);
		click(cart, R.id.btn_balance);
		assertEquals("存在无货商品，请移除", dialogTitle());
		assertNull(started(cart));

		ConfirmOrderActivity confirm = start(new Intent(app(), ConfirmOrderActivity.class)
				.putExtra("jsonStr", portal.shop.goods(4).toString()).putExtra("typeId", 1));
		// Same late sell-out as in cartCheckoutStopsWhenAnyItemSoldOut, reached through buy-now
		// instead of the cart.
		portal.shop.goods(4).put("stockNum", 0);
		click(confirm, R.id.btn_confirm);
		assertEquals("您手速慢了，商品已被其他用户买走", dialogTitle());
		assertNull(startedByApp());
	}
}
