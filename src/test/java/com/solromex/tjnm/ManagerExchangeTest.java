/*
 * Exercises redeeming exchange codes against the in-process portal fake. Each test first logs a
 * user in and binds cards through portal.boss. Then exchange() opens the code list from manager
 * grid entry 7, and choose() types a code and starts ChooseCardActivity, where a card's terminal
 * is picked and the action-bar button redeems. Results are checked both on screen and in the
 * portal's stored codes, so the portal state built before the screens start decides what each list
 * shows. Every test runs on a screen 800dp tall.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "h800dp")
public class ManagerExchangeTest extends ManagerTestBase {

	/** My exchange codes (grid entry 7) for a user with the cards bound, the first as default. */
	private ExchangeActivity exchange(String phone, String... cards) throws Exception {
		Accounts.User user = loggedIn(phone);
		for (String card : cards) {
			// Bindings are made before any screen opens, so the code list and the later card list
			// load with them already in the portal.
			portal.boss.bind(user, card, 1);
		}
		return exchange();
	}

	/** My exchange codes for the logged-in user. */
	private ExchangeActivity exchange() {
		MainContainerActivity main = managerTab();
		// Position 7 is the exchange entry in the grid order that ManagerTabTest checks.
		tapRow((GridView) main.findViewById(R.id.grid_manager), 7);
		return start(opened(main, ExchangeActivity.class));
	}

	/** Sends the typed code on to the card and terminal choice. */
	private ChooseCardActivity choose(ExchangeActivity exchange, String code) {
		// Typing bypasses the list, so used or expired codes still reach the choice screen and are
		// refused only when redeemed.
		type(exchange, R.id.exchange_code, code);
		click(exchange, R.id.exchange_code_get);
		return start(opened(exchange, ChooseCardActivity.class));
	}

	private static View terminal(ListView list, int card, int i) {
		// Each terminal of a card row is one child of the row's terminal layout, in list order, so
		// i = 1 is the card's second set-top box.
		return ((LinearLayout) row(list, card).findViewById(R.id.terminal)).getChildAt(i);
	}

	@Test
	public void redeemAValidCodeOnAValidTerminal() throws Exception {
		ExchangeActivity exchange = exchange("13800000001", CARD);
		ListView codes = (ListView) exchange.findViewById(R.id.list_view);
		assertEquals("[EX20150001, 高清频道包体验券（1个月）, 有效期至：2099-12-31, 兑换]", texts(row(codes, 0)).toString());
		// Row 2 holds an already redeemed code and row 3 an expired one; tapping a redeemed row
		// only toasts, while tapping row 0 copies its code into the input field.
		assertEquals("已兑", texts(row(codes, 2)).get(3));
		assertEquals("[EX20140004, 少儿动画体验券, 有效期至：2014-12-31, 已过期]", texts(row(codes, 3)).toString());
		click(row(codes, 2).findViewById(R.id.exchange_opration));
		assertEquals("已兑换过", toast());
		click(row(codes, 0).findViewById(R.id.exchange_opration));
		assertEquals("EX20150001", text(exchange, R.id.exchange_code));

		ChooseCardActivity choose = choose(exchange, "EX20150001");
		assertEquals("兑换", text(choose, R.id.actionbar_right));
		ListView cards = (ListView) choose.findViewById(R.id.list_view);
		assertEquals("[户主, 王建国, 100200300401, 和平区南京路12号3-501, 机顶盒 8610000000000011, 终端1 (有效), "
				+ "机顶盒 8610000000000012, 终端2 (报停)]", texts(row(cards, 0)).toString());
		// Tapping a terminal shows its flag; the second terminal is suspended, so redeeming with
		// it is refused until the first is picked.
		click(terminal(cards, 0, 1));
		assertTrue(shown(terminal(cards, 0, 1).findViewById(R.id.terminal_flag)));
		click(choose, R.id.actionbar_right);
		assertEquals("当前终端已报停，请切换", toast());
		click(terminal(cards, 0, 0));
		click(choose, R.id.actionbar_right);
		assertEquals("兑换成功", toast());
		assertTrue(choose.isFinishing());
		// The code list shows the code as redeemed without being reopened, and the portal stores
		// the picked box number as the code's resCode.
		assertEquals("已兑", texts(row(codes, 0)).get(3));
		assertEquals("8610000000000011", portal.exchange.codes(portal.accounts.user("13800000001")).getJSONObject(0).getString("resCode"));
	}

	@Test
	public void theCodeIsRedeemedOnTheDefaultCardsTerminal() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD3, 1);
		portal.boss.bind(user, CARD, 1);
		// Statuses are set after both binds, so binding 1 (CARD, bound second) carries status 1
		// and is the default; the choice screen preselects row 1 and redeems there without a tap.
		portal.boss.bindings(user).get(0).put("status", 0);
		portal.boss.bindings(user).get(1).put("status", 1);
		ChooseCardActivity choose = choose(exchange(), "EX20150001");
		assertTrue(((ListView) choose.findViewById(R.id.list_view)).isItemChecked(1));
		click(choose, R.id.actionbar_right);
		assertEquals("兑换成功", toast());
		assertEquals("8610000000000011", portal.exchange.codes(user).getJSONObject(0).getString("resCode"));
	}

	@Test
	public void anEmptyCodeAndAUsedCodeAreRefused() throws Exception {
		ExchangeActivity exchange = exchange("13800000001", CARD);
		type(exchange, R.id.exchange_code, "");
		click(exchange, R.id.exchange_code_get);
		// An empty code only shows the inline check result, and no activity starts.
		assertTrue(shown(exchange.findViewById(R.id.exchangecode_checkresult)));
		assertNull(started(exchange));
		ChooseCardActivity choose = choose(exchange, "EX20140003");
		// A used code passes the local check and hides the hint again, but the portal refuses it
		// and the choice screen stays open.
		assertFalse(shown(exchange.findViewById(R.id.exchangecode_checkresult)));
		click(choose, R.id.actionbar_right);
		assertEquals("兑换码已使用", toast());
		assertFalse(choose.isFinishing());
		choose = choose(exchange, "EX20140004");
		click(choose, R.id.actionbar_right);
		assertEquals("兑换码已过期", toast());
	}

	@Test
	public void onlyOtherTerminalsOfCardsThatHaveThemAreOfferedAndOnlyValidOnesRedeem() throws Exception {
		ExchangeActivity exchange = exchange("13800000001", CARD3, CARD2);
		ChooseCardActivity choose = choose(exchange, "EX20150002");
		ListView cards = (ListView) choose.findViewById(R.id.list_view);
		// CARD2 offers no terminal, so only CARD3 is listed; its single terminal is
		// penalty-stopped, which is refused with the same message as a suspended one.
		assertEquals(1, cards.getCount());
		assertEquals("[户主, 赵文华, 100200300403, 南开区鞍山西道5号1-101, 机顶盒 8610000000000031, 终端1 (罚停)]",
				texts(row(cards, 0)).toString());
		click(choose, R.id.actionbar_right);
		assertEquals("当前终端已报停，请切换", toast());

		exchange = exchange("13800000002", CARD2);
		choose = choose(exchange, "EX20150002");
		// With only CARD2 bound there is nothing to choose: the empty text shows and the redeem
		// button is hidden.
		assertTrue(shown(choose.findViewById(R.id.text_nodata)));
		assertFalse(shown(choose.findViewById(R.id.actionbar_right)));
	}

	@Test
	public void exchangeTappedBeforeTheCardsArriveAndNoDefaultCardPassedOn() throws Exception {
		portal.boss.bind(loggedIn("13800000001"), CARD, 1);
		ChooseCardActivity choose;
		// The portal answers nothing while its lock is held, so the list is still empty here.
		synchronized (portal) {
			choose = Robolectric.buildActivity(ChooseCardActivity.class,
					new Intent(app(), ChooseCardActivity.class).putExtra("exchangeCode", "EX20150001")).setup().get();
			// The intent carries only the code and no default card, and this click lands on a list
			// that is still empty.
			choose.findViewById(R.id.actionbar_right).performClick();
		}
		assertEquals("没有终端可以选择", toast());
		waitForNetwork();
		ListView cards = (ListView) choose.findViewById(R.id.list_view);
		assertEquals(1, cards.getCount());
		// Once the answer arrives, the single card is listed and checked without any tap.
		assertTrue(cards.isItemChecked(0));
	}
}
