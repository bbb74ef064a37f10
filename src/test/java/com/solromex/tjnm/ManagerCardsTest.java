/*
 * Tests of the cable card manager: binding a card with number, password and role, listing bound
 * cards, switching the default, unbinding after confirmation, changing the card password, and the
 * card details entries. Cards are bound through portal.boss, either before a screen opens or
 * through BindMyCardActivity. Each test then checks both the screens and the bindings the portal
 * kept. Role types 1 to 3 show as 户主, 家属 and 租户.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import portal.Accounts;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerCardsTest extends ManagerTestBase {

	/**
	 * Opens the bind screen from the card edit list and accepts the clause, so the bind button is
	 * enabled.
	 */
	private BindMyCardActivity bindScreen() {
		MyCardActivityEdit edit = start(MyCardActivityEdit.class);
		click(edit, R.id.addCard);
		BindMyCardActivity bind = start(opened(edit, BindMyCardActivity.class));
		click(bind, R.id.clause);
		return bind;
	}

	private void tryBind(BindMyCardActivity bind, String cardNo, String pwd) {
		type(bind, R.id.bindmycard_cardno_edt, cardNo);
		type(bind, R.id.bindmycard_pwd_edt, pwd);
		click(bind, R.id.bindmycard_bind);
	}

	@Test
	public void bindACardWithNumberPasswordAndRole() {
		Accounts.User user = loggedIn("13800000001");
		MyCardActivityEdit edit = start(MyCardActivityEdit.class);
		click(edit, R.id.addCard);
		BindMyCardActivity bind = start(opened(edit, BindMyCardActivity.class));
		// The bind button stays disabled until the clause is tapped.
		assertFalse(bind.findViewById(R.id.bindmycard_bind).isEnabled());
		click(bind, R.id.clause);
		assertTrue(bind.findViewById(R.id.bindmycard_bind).isEnabled());
		assertEquals("租户", text(bind, R.id.role));
		click(bind, R.id.bindmycard_chooserole);
		BindMyCardRoleActivity role = start(opened(bind, BindMyCardRoleActivity.class));
		click(role, R.id.role0);
		// The role screen's result is fed back to the bind screen, which then shows the chosen
		// role.
		answer(bind, Activity.RESULT_OK, shadowOf(role).getResultIntent());
		assertEquals("户主", text(bind, R.id.role));

		// This number is refused with 请输入您的卡号 before the password matters.
		tryBind(bind, "10020030040", "123456");
		assertEquals("请输入您的卡号", toast());
		tryBind(bind, CARD, "");
		assertEquals("密码不能为空", toast());
		tryBind(bind, CARD, "000000");
		assertEquals("用户卡密码错误", toast());
		// A wrong password leaves no binding at the portal.
		assertTrue(portal.boss.bindings(user).isEmpty());
		tryBind(bind, CARD, "123456");
		assertEquals("绑定成功", toast());
		assertTrue(bind.isFinishing());
		// role0, shown as 户主, is stored as type 1.
		assertEquals(1, portal.boss.bindings(user).get(0).optInt("type"));
		// Returning OK to the list makes it reload and show the new card as role:name.
		answer(edit, Activity.RESULT_OK, null);
		ListView list = (ListView) edit.findViewById(R.id.mycard_list);
		assertEquals(1, list.getCount());
		assertEquals("户主:王建国", ((android.widget.TextView) row(list, 0).findViewById(R.id.mycard_item_name)).getText().toString());
	}

	@Test
	public void tapACardToMakeItTheDefaultAndUnbindOneAfterConfirming() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		portal.boss.bind(user, CARD2, 2);
		MainContainerActivity main = managerTab();
		// Grid entry 1 of the manager tab opens the editable card list.
		tapRow((GridView) main.findViewById(R.id.grid_manager), 1);
		MyCardActivityEdit edit = start(opened(main, MyCardActivityEdit.class));
		ListView list = (ListView) edit.findViewById(R.id.mycard_list);
		// Only the default card shows 默认, and only the householder's card shows 修改密码.
		assertEquals("[户主:王建国, 卡号：100200300401, 地址：和平区南京路12号3-501, 默认, 修改密码, 解绑]", texts(row(list, 0)).toString());
		assertEquals("[家属:李秀英, 卡号：100200300402, 地址：河西区友谊路8号2-302, 解绑]", texts(row(list, 1)).toString());
		// Tapping a non-default row makes it the default: status 1 moves to the second binding,
		// and the screen finishes with a result.
		tapRow(list, 1);
		assertTrue(edit.isFinishing());
		assertEquals(1, portal.boss.bindings(user).get(1).optInt("status"));
		assertEquals(0, portal.boss.bindings(user).get(0).optInt("status"));
		// The manager tab then shows the new default card's address and balance.
		answer(main, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("河西区友谊路8号2-302", text(main, R.id.cablehousekeeper_adress));
		assertEquals("8", text(main, R.id.text_balance));

		edit = start(MyCardActivityEdit.class);
		list = (ListView) edit.findViewById(R.id.mycard_list);
		click(row(list, 0).findViewById(R.id.mycard_item_bind));
		assertEquals("确认要解除绑定吗？", dialogText(R.id.title));
		// Cancelling keeps both bindings; only confirming unbinds.
		clickInDialog(R.id.cancel);
		assertEquals(2, portal.boss.bindings(user).size());
		click(row(list, 0).findViewById(R.id.mycard_item_bind));
		clickInDialog(R.id.confirm);
		assertEquals("解绑成功", toast());
		// The first card is gone, and CARD2 remains.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(CARD2, portal.boss.bindings(user).get(0).optString("cardId"));
	}

	@Test
	public void aCardBoundFromMyCardsIsListed() throws Exception {
		assertACardBoundFromAddCardIsListed(MyCardActivity.class);
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void theOldDefaultSentIsTheListedDefaultThoughItsRowIsNotDrawn() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		portal.boss.bind(user, CARD2, 2);
		portal.boss.bind(user, CARD3, 3);
		portal.boss.bindings(user).get(0).put("status", 0);
		// The default is moved to the third binding, which is off screen.
		portal.boss.bindings(user).get(2).put("status", 1);
		JSONObject[] sent = new JSONObject[1];
		// The default-switch request is captured so its body can be checked.
		portal.route("cablebutler/usercardupdate", call -> {
			sent[0] = call.body;
			return Portal.ok("默认用户卡已切换");
		});
		ListView list = (ListView) start(MyCardActivityEdit.class).findViewById(R.id.mycard_list);
		assertTrue(list.getLastVisiblePosition() < 2);
		tapRow(list, 0);
		// The old default sent is the third card, even though its row was never drawn.
		assertEquals(CARD3, sent[0].getString("cardIdOld"));
	}

	@Test
	public void theHouseholderChangesTheCardPassword() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		MyCardActivityEdit edit = start(MyCardActivityEdit.class);
		click(row((ListView) edit.findViewById(R.id.mycard_list), 0).findViewById(R.id.mycard_item_modify));
		Intent open = opened(edit, MyCardDetailsModifyPwdActivity.class);
		// From this list the password screen gets 81001 as cusCode, while the details screen
		// passes the card number under that name.
		assertEquals("81001", open.getStringExtra("cusCode"));
		MyCardDetailsModifyPwdActivity pwd = start(open);
		// Five digits, a letter, and a mismatch are each reported in the tip text.
		String[][] cases = {{"12345", "12345", "请输入6位密码"}, {"12a456", "12a456", "请输入6位密码"},
				{"123457", "123458", "新密码和确认密码不一致"}};
		for (String[] c : cases) {
			type(pwd, R.id.mydifypwd_item_newPwd_edt, c[0]);
			type(pwd, R.id.mydifypwd_item_confirmPwd_edt, c[1]);
			click(pwd, R.id.modifypwd_confirm);
			assertEquals(c[2], text(pwd, R.id.modifypwd_tip));
		}
		// None of the refused attempts changed the stored password.
		assertEquals("123456", portal.boss.customer(CARD).getString("password"));
		type(pwd, R.id.mydifypwd_item_oldPwd_edt, "123456");
		type(pwd, R.id.mydifypwd_item_newPwd_edt, "246810");
		type(pwd, R.id.mydifypwd_item_confirmPwd_edt, "246810");
		click(pwd, R.id.modifypwd_confirm);
		assertEquals("修改密码成功", toast());
		assertTrue(pwd.isFinishing());
		assertEquals("246810", portal.boss.customer(CARD).getString("password"));
	}

	@Test
	public void cardDetailsShowCustomerAddressAndBalancesAndOpenTheirEntries() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		MyCardActivity cards = start(MyCardActivity.class);
		assertEquals("编辑", text(cards, R.id.actionbar_right));
		tapRow((ListView) cards.findViewById(R.id.mycard_list), 0);
		// Tapping a card records its binding type as the current type.
		assertEquals(1, NMApplication.getInstance().getCurrentType());
		MyCardDetailsActivity details = start(opened(cards, MyCardDetailsActivity.class));
		assertEquals(CARD, text(details, R.id.no));
		assertEquals("和平区南京路12号3-501", text(details, R.id.address));
		assertEquals("36.5", text(details, R.id.basic_account_value));
		assertEquals("120.0", text(details, R.id.yucun_account_value));

		click(details, R.id.cablehousekeeper_charge);
		assertEquals("81001", opened(details, MyCardDetailsChargeActivity.class).getStringExtra("cusId"));
		click(details, R.id.cablehousekeeper_program);
		Intent program = opened(details, MyCardDetailsProgramActivity.class);
		assertEquals("EXISTING", program.getStringExtra("cusState"));
		assertEquals(CARD, program.getStringExtra("cardId"));
		click(details, R.id.cablehousekeeper_service);
		assertEquals("即将上线，敬请期待！", toast());
		click(details, R.id.cablehousekeeper_modify_pwd);
		assertEquals(CARD, opened(details, MyCardDetailsModifyPwdActivity.class).getStringExtra("cusCode"));
		click(details, R.id.cablehousekeeper_bill);
		assertEquals("81001", opened(details, MyCardDetailsBillActivity.class).getStringExtra("cusId"));
		click(cards, R.id.actionbar_right);
		opened(cards, MyCardActivityEdit.class);
		// The service screen opens on its own with its title.
		assertEquals("我的服务", text(start(MyCardDetailsServiceActivity.class), R.id.actionbar_title));
	}

	@Test
	public void rolesAreNamedHouseholderFamilyAndTenantAndOnlyTheHouseholderMayChangeThePassword() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		// A binding of type 0 is also listed as 户主.
		portal.boss.bind(user, CARD, 0);
		portal.boss.bind(user, CARD2, 2);
		portal.boss.bind(user, CARD3, 3);
		ListView list = (ListView) start(MyCardActivityEdit.class).findViewById(R.id.mycard_list);
		String[] names = {"户主:王建国", "家属:李秀英", "租户:赵文华"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], texts(row(list, i)).get(0));
			// Only the householder's row shows the password button.
			assertEquals(i == 0, shown(row(list, i).findViewById(R.id.mycard_item_modify)));
		}
		Intent intent = new Intent(app(), MyCardDetailsActivity.class).putExtra("cardId", CARD2).putExtra("type", 2);
		MyCardDetailsActivity details = start(intent);
		// Details opened with type 2 hide the password entry.
		assertEquals(View.GONE, details.findViewById(R.id.cablehousekeeper_modify_pwd).getVisibility());

		// Bindings are cleared so that index role below is the binding just made.
		portal.boss.bindings(user).clear();
		for (int role = 0; role < 3; role++) {
			BindMyCardActivity bind = bindScreen();
			click(bind, R.id.bindmycard_chooserole);
			BindMyCardRoleActivity roles = start(opened(bind, BindMyCardRoleActivity.class));
			click(roles, new int[] {R.id.role0, R.id.role1, R.id.role2}[role]);
			answer(bind, Activity.RESULT_OK, shadowOf(roles).getResultIntent());
			tryBind(bind, new String[] {CARD, CARD2, CARD3}[role], new String[] {"123456", "654321", "111111"}[role]);
			// role0 to role2 are stored as types 1 to 3.
			assertEquals(role + 1, portal.boss.bindings(user).get(role).optInt("type"));
		}
		tryBind(bindScreen(), CARD, "123456");
		// Binding a card that is already bound is refused.
		assertEquals("该用户卡已绑定", toast());
	}
}
