/*
 * Tests the shop's delivery-address screens against the fake portal: picking an address on the
 * order confirm screen, reloading lists when the address request fails, and adding, editing and
 * deleting through the manager. Each test starts from buyer(), which leaves 张三 as the one default
 * address. A finished child screen's result is handed back by hand with receiveResult, and
 * waitForNetwork lets the reload that follows complete before the rows are read.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solromex.tjnm.shop.AddressListActivity;
import com.solromex.tjnm.shop.ConfirmOrderActivity;
import com.solromex.tjnm.shop.EditAddressActivity;
import com.solromex.tjnm.shop.ManagerAddressActivity;
import com.solromex.tjnm.shop.NewAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import portal.Accounts;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopAddressTest extends ShopTestBase {

	@Test
	public void confirmScreenPicksAnAddressWhichBecomesTheDefault() {
		Accounts.User user = buyer();
		// A second address that is not the default, so the confirm screen still opens on 张三.
		portal.shop.addAddress(user, "李四", "13900000002", "天津市河西区友谊路2号");
		ConfirmOrderActivity confirm = start(new Intent(app(), ConfirmOrderActivity.class)
				.putExtra("jsonStr", portal.shop.goods(1).toString()).putExtra("typeId", 1));
		assertEquals("张三", text(confirm, R.id.tv_member_name));
		click(confirm, R.id.layout_package);
		// The list is started for a result, so its reply comes back through receiveResult below.
		ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
		AddressListActivity list = start(pick.intent);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// 李四 is row 1, after the default 张三 at row 0.
		assertEquals(Arrays.asList("李四", "13900000002", "天津市河西区友谊路2号"), texts(row(rows, 1)));
		View lisi = row(rows, 1);
		// Measures the row at 720 pixels wide with free height and lays it out; without this every
		// top and bottom is 0 and the check below would pass as 0 >= 0.
		lisi.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		lisi.layout(0, 0, 720, lisi.getMeasuredHeight());
		assertTrue(lisi.findViewById(R.id.tv_member_address).getTop() >= lisi.findViewById(R.id.tv_member_name).getBottom());
		// Picking the row makes the list call the portal before it finishes with a result.
		rows.performItemClick(row(rows, 1), 1, 1);
		waitForNetwork();
		assertTrue(list.isFinishing());
		shadowOf(confirm).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("李四", text(confirm, R.id.tv_member_name));
		// A fresh confirm screen opens on 李四's address, so the pick also made it the default for
		// the next order.
		ConfirmOrderActivity again = start(new Intent(app(), ConfirmOrderActivity.class)
				.putExtra("jsonStr", portal.shop.goods(1).toString()).putExtra("typeId", 1));
		assertEquals("天津市河西区友谊路2号", text(again, R.id.tv_member_address));
	}

	@Test
	public void addressListsReloadedWithAFailureShowNoRows() {
		buyer();
		AddressListActivity pick = start(AddressListActivity.class);
		ManagerAddressActivity manager = start(ManagerAddressActivity.class);
		// From here every addressList request fails with 服务器忙, so both already open screens reload
		// into a failure.
		portal.route("interceptor/address/addressList", call -> Portal.fail("服务器忙"));
		click(pick, R.id.tv_right);
		// Feeds the screen the reply it waits for after the click; the reload it triggers fails
		// and the list must drop to zero rows rather than keep the old ones.
		answer(pick, 1001, null);
		assertEquals(0, ((ListView) pick.findViewById(R.id.listview)).getCount());
		click(manager, R.id.layout_add_address);
		answer(manager, 1001, null);
		assertEquals(0, ((ListView) manager.findViewById(R.id.listview)).getCount());
		assertEquals("服务器忙", toast());
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() {
		buyer();
		ManagerAddressActivity manager = start(ManagerAddressActivity.class);
		click(manager, R.id.layout_add_address);
		Intent adding = started(manager);
		NewAddressActivity add = start(adding);
		// Save is tried with each field wrong in turn: no name, a 7-digit phone, no address, each
		// with its own toast, before the fourth try saves.
		click(add, R.id.tv_right);
		assertEquals("收货人不能为空", toast());
		type(add, R.id.et_name, "王五");
		type(add, R.id.et_phone, "1390000");
		click(add, R.id.tv_right);
		assertEquals("请输入正确的手机号码", toast());
		type(add, R.id.et_phone, "13900000003");
		click(add, R.id.tv_right);
		assertEquals("收货地址不能为空", toast());
		type(add, R.id.et_address, "天津市南开区鞍山西道3号");
		click(add, R.id.tv_right);
		assertEquals("保存成功", toast());
		assertTrue(add.isFinishing());
		// The manager reloads after the add screen's result; the new address is row 1 and carries
		// no [默认] mark.
		shadowOf(manager).receiveResult(adding, shadowOf(add).getResultCode(), null);
		waitForNetwork();
		ListView rows = (ListView) manager.findViewById(R.id.listview);
		assertEquals(2, adapter(rows).getCount());
		assertFalse(texts(row(rows, 1)).contains("[默认]"));

		// Row 0 is 张三, the default; clicking it opens the edit screen filled from that address.
		rows.performItemClick(row(rows, 0), 0, 0);
		Intent editing = started(manager);
		EditAddressActivity edit = start(editing);
		assertEquals("张三", text(edit, R.id.et_name));
		type(edit, R.id.et_address, "天津市和平区南京路10号");
		click(edit, R.id.tv_right);
		assertEquals("修改成功", toast());
		assertTrue(edit.isFinishing());
		shadowOf(manager).receiveResult(editing, shadowOf(edit).getResultCode(), null);
		waitForNetwork();
		// Index 3 of the row's texts is the address, after name, phone and the [默认] mark.
		assertEquals("天津市和平区南京路10号", texts(row(rows, 0)).get(3));

		rows.performItemClick(row(rows, 0), 0, 0);
		editing = started(manager);
		edit = start(editing);
		click(edit, R.id.tv_del);
		// The delete only goes through once the AlertDialog is confirmed.
		confirmAlert();
		assertEquals("删除成功", toast());
		shadowOf(manager).receiveResult(editing, shadowOf(edit).getResultCode(), null);
		waitForNetwork();
		// With 张三 deleted, 王五 moves to row 0 and now carries [默认], so deleting the default passes
		// that mark to the remaining address.
		assertEquals(Arrays.asList("王五", "13900000003", "[默认]", "天津市南开区鞍山西道3号"), texts(row(rows, 0)));
	}
}
