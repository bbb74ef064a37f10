/*
 * Tests recharging a card and reading its monthly bill. The recharge screen is started directly
 * with the extras the grid passes: chargeType 0 is the voucher-card recharge, and 1 is the WeChat
 * account recharge, whose amount buttons carry view ids 0 to 5. A WeChat payment is followed
 * through three places: the bill the portal's boss fake records, the pay request the WeChat SDK
 * last received, and WXPayEntryActivity. Balances are then read from the portal's customer record.
 * The bill tests page AutoListView by reporting an idle scroll, and they point the static server
 * URL at a dead port to make a load fail.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.Accounts;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerRechargeTest extends ManagerTestBase {

	/** The recharge screen as grid entry 2 (chargeType 0) or 3 (chargeType 1) opens it. */
	private MyCardDetailsChargeActivity charge(int chargeType, String cardId) {
		// An empty cardId opens the screen with no card chosen.
		return start(new Intent(app(), MyCardDetailsChargeActivity.class).putExtra("cardId", cardId)
				.putExtra("chargeType", chargeType));
	}

	/** Pays with WeChat from the recharge screen and returns the result screen WeChat comes back to. */
	private WXPayEntryActivity wechatResult(boolean paid) throws Exception {
		// The intent is read from the application's shadow rather than from the recharge screen's.
		Intent back = shadowOf(NMApplication.getInstance()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
		String no = NMApplication.getInstance().outTradeNoStr;
		// The fake portal's prepay id is the trade number the app stored with a prepay- prefix,
		// which ties the pay request to the bill.
		assertEquals("prepay-" + no, WXAPIFactory.getLastPayReq().prepayId);
		if (paid) {
			// The bill is settled before the result screen starts, so that screen finds it paid.
			assertTrue(portal.boss.payBill(no));
		}
		return start(back);
	}

	@Test
	public void rechargeWithAVoucherCardOnce() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		MyCardDetailsChargeActivity charge = charge(0, "");
		assertEquals("充值卡充值", text(charge, R.id.actionbar_title));
		click(charge, R.id.charge);
		assertEquals("请选择或输入用户卡号", toast());
		click(charge, R.id.cardno_choose);
		MyCardDetailsChargeCardActivity cards = start(opened(charge, MyCardDetailsChargeCardActivity.class));
		tapRow((ListView) cards.findViewById(R.id.mycard_list), 0);
		// Hands the card list's result back, which fills in the chosen card number.
		answer(charge, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
		assertEquals(CARD, text(charge, R.id.cardno_value));
		click(charge, R.id.charge);
		assertEquals("请输入充值卡密码", toast());
		type(charge, R.id.card_pwd, "700100200301");
		click(charge, R.id.charge);
		assertEquals("充值成功，金额50元", toast());
		assertTrue(charge.isFinishing());
		// 86.5 is CARD's basic balance of 36.5, as the manager tab shows it, plus the 50 just
		// credited.
		assertEquals(86.5, portal.boss.customer(CARD).getDouble("basicAccount"), 0.001);

		charge = charge(0, CARD2);
		type(charge, R.id.card_pwd, "700100200301");
		click(charge, R.id.charge);
		assertEquals("该充值卡已使用", toast());
		assertFalse(charge.isFinishing());
		// A voucher used once is refused on any card, and CARD2 stays at its balance of 8.
		assertEquals(8, portal.boss.customer(CARD2).getDouble("basicAccount"), 0.001);
	}

	@Test
	public void rechargeByWeChatFailsAndTheBillIsDropped() throws Exception {
		loggedIn("13800000001");
		MyCardDetailsChargeActivity charge = charge(1, CARD);
		assertEquals("账户充值", text(charge, R.id.actionbar_title));
		assertEquals(View.GONE, charge.findViewById(R.id.ll_card_pwd).getVisibility());
		// View id 1 is the second preset, 60 yuan.
		click(charge.findViewById(1));
		click(charge, R.id.charge);
		assertEquals(1, portal.boss.recharges.size());
		WXPayEntryActivity result = wechatResult(false);
		assertEquals("支付失败", text(result, R.id.tv_pay_result));
		assertTrue(text(result, R.id.tv_product_name).endsWith("支付充值"));
		assertEquals("￥60.0", text(result, R.id.tv_pay_money));
		assertEquals(View.GONE, result.findViewById(R.id.btn_operator).getVisibility());
		assertEquals("已取消充值", toast());
		assertTrue(portal.boss.recharges.isEmpty());
		// An unpaid payment leads to the failure screen, a cancelled-recharge toast, no bill left
		// in the portal and the prestored 120 untouched.
		assertEquals(120, portal.boss.customer(CARD).getDouble("prestoreAccount"), 0.001);

		type(charge, R.id.cardno_value, "");
		click(charge, R.id.charge);
		assertEquals("请选择或输入用户卡号", toast());
		type(charge, R.id.cardno_value, CARD);
		click(charge.findViewById(5));
		// Id 5 is the free-amount button, which takes a typed number; zero is refused like no
		// amount at all.
		type(charge, 5, "0");
		click(charge, R.id.charge);
		assertEquals("请选择或输入金额", toast());
		assertTrue(portal.boss.recharges.isEmpty());
	}

	@Test
	public void amountsArePresetsOrATypedNumberAndAPaidRechargeIsCredited() throws Exception {
		loggedIn("13800000001");
		MyCardDetailsChargeActivity charge = charge(1, CARD);
		String[] labels = {"20元", "60元", "120元", "240元", "300元", "其它"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(charge, i));
		}
		click(charge.findViewById(4));
		click(charge, R.id.charge);
		assertEquals(300, portal.boss.recharges.values().iterator().next().getDouble("money"), 0.001);
		// Takes the pending WeChat intent and clears the bill, so the next payment is the only one
		// wechatResult sees.
		shadowOf(NMApplication.getInstance()).getNextStartedActivity();
		portal.boss.recharges.clear();

		click(charge.findViewById(5));
		type(charge, 5, "abc");
		click(charge, R.id.charge);
		assertEquals("请选择或输入金额", toast());
		type(charge, 5, "12.345");
		click(charge, R.id.charge);
		// A typed amount is refused when it is not a number and otherwise rounded to cents, so
		// 12.345 becomes 12.35.
		assertEquals(12.35, portal.boss.recharges.values().iterator().next().getDouble("money"), 0.001);
		WXPayEntryActivity result = wechatResult(true);
		assertEquals("支付成功", text(result, R.id.tv_pay_result));
		// The paid recharge lands in the prestored account: 120 + 12.35 = 132.35.
		assertEquals(132.35, portal.boss.customer(CARD).getDouble("prestoreAccount"), 0.001);
	}

	@Test
	public void weChatIsChosenOnlyWhileThePortalAllowsIt() throws Exception {
		loggedIn("13800000001");
		MyCardDetailsChargeActivity charge = charge(0, CARD);
		click(charge, R.id.cardType);
		MyCardDetailsChargeTypeActivity type = start(opened(charge, MyCardDetailsChargeTypeActivity.class));
		click(type, R.id.weixin);
		answer(charge, Activity.RESULT_OK, shadowOf(type).getResultIntent());
		assertEquals("账户充值", text(charge, R.id.actionbar_title));
		// With turnoffbutton at 0, the portal closes WeChat recharging, so picking it only toasts
		// and the type screen stays open.
		portal.params.values.put("turnoffbutton", 0);
		type = start(MyCardDetailsChargeTypeActivity.class);
		click(type, R.id.weixin);
		assertEquals("微信充值已关闭，请稍后再试", toast());
		assertFalse(type.isFinishing());
	}

	@Test
	public void aCardBoundWhilePickingIsListedOnce() throws Exception {
		assertACardBoundFromAddCardIsListed(MyCardDetailsChargeCardActivity.class);
	}

	@Test
	public void theMonthlyBillShowsThisMonthExpandsARowAndLoadsAnotherMonth() {
		loggedIn("13800000001");
		MyCardDetailsBillActivity bill = start(new Intent(app(), MyCardDetailsBillActivity.class).putExtra("cusId", "81001"));
		ListView list = (ListView) bill.findViewById(R.id.list_view);
		String month = DateUtil.formatNow("yyyy/MM");
		// Only the first three texts are compared, because row 0 starts expanded with its details.
		assertEquals("[基本收视费, " + month + ", ￥26.0]", texts(row(list, 0)).subList(0, 3).toString());
		assertEquals("[高清节目费, " + month + ", ￥20.0]", texts(row(list, 1)).toString());
		assertTrue(shown(row(list, 0).findViewById(R.id.detailsInfo)));
		// Tapping another row collapses row 0 and expands row 1, which shows 30.0 before the 10.0
		// discount and 20.0 actual.
		tapRow(list, 1);
		assertFalse(shown(row(list, 0).findViewById(R.id.detailsInfo)));
		assertEquals("[高清节目费, " + month + ", ￥20.0, 费用类型：, 高清节目费, 账单周期：, " + month + ", 业务名称：, 高清频道包,"
				+ " 原费用：, 30.0, 优惠费用：, 10.0, 实际费用：, 20.0]", texts(row(list, 1)).toString());

		((com.solromex.tjnm.widgets.AutoListView) list).onScrollStateChanged(list, 0);
		waitForNetwork();
		int now = DateUtil.getMonthNow();
		int from = now;
		// Picks the previous month, clamped at index 0, and then index 0, while from tracks the
		// picker's current index. The expected data rows, with header and footer left out, are 2
		// this month, 1 last month and 0 earlier. So with now = 5 the picks expect 1 and then 0,
		// and with now = 0 both expect 2.
		for (int index : new int[] {Math.max(now - 1, 0), 0}) {
			click(bill, R.id.actionbar_title);
			pick(from, index);
			from = index;
			int monthsAgo = now - index;
			assertEquals(monthsAgo == 0 ? 2 : monthsAgo == 1 ? 1 : 0, list.getCount() - 2);
		}
	}

	@Test
	public void aBillPageThatFailedToLoadIsAskedForAgain() {
		loggedIn("13800000001");
		MyCardDetailsBillActivity bill = start(new Intent(app(), MyCardDetailsBillActivity.class).putExtra("cusId", "81001"));
		AutoListView list = (AutoListView) bill.findViewById(R.id.list_view);
		List<Integer> pages = new ArrayList<>();
		portal.route("bossquery/mybill", call -> {
			// Records the page each bill request asks for and answers with a failure.
			pages.add(call.body.getInt("page"));
			return Portal.fail("当前用户无账单信息");
		});
		Constant.ServerURL = "http://127.0.0.1:1/nm-portal/";
		list.onScrollStateChanged(list, 0);
		waitForNetwork();
		Constant.ServerURL = portal.url();
		list.onScrollStateChanged(list, 0);
		waitForNetwork();
		// The load against the dead URL never reaches the portal, and the retry asks for page 2
		// again, so exactly one request is recorded.
		assertEquals(Arrays.asList(2), pages);
	}

	@Test
	public void aCustomerWithoutBillsSeesAnEmptyList() {
		loggedIn("13800000001");
		MyCardDetailsBillActivity bill = start(new Intent(app(), MyCardDetailsBillActivity.class).putExtra("cusId", "81002"));
		assertEquals(0, ((ListView) bill.findViewById(R.id.list_view)).getCount() - 2);
		// Customer 81002 has no bills, so the list is empty and no toast appears.
		assertNull(toast());
	}
}
