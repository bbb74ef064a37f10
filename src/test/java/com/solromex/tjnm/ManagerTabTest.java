/*
 * Tests the manager tab of MainContainerActivity. Its header shows the logged-in user's coins and
 * avatar and the default card's address and balances. These come from the portal's user object and
 * from the customer of the card whose binding status is 1, or else of the first binding. The tests
 * also follow daily sign-in and the avatar change from gallery pick to crop to upload. They cover
 * recovery by pulling down after a failed first load, the screen and extras each grid entry opens,
 * and the binding dialogs shown when no card is bound.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.manager.ContactUsActivity;
import com.solromex.tjnm.manager.OrderListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerTabTest extends ManagerTestBase {

	@Test
	public void headerShowsCoinsAvatarAndDefaultCardAndSignInAddsCoinsOnceADay() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		user.userCoin = 20;
		user.userPic = "7";
		// Seeding picture 7 lets the avatar load, and waitForImage below waits for it.
		portal.pictures.seed("7");
		portal.boss.bind(user, CARD, 1);
		MainContainerActivity main = managerTab();
		assertEquals("20", text(main, R.id.text_coins));
		assertEquals("和平区南京路12号3-501", text(main, R.id.cablehousekeeper_adress));
		// The balance and prestored amount are CARD's customer values.
		assertEquals("36.5", text(main, R.id.text_balance));
		assertEquals("￥120", text(main, R.id.text_store_balance));
		assertEquals("点击签到", text(main, R.id.cablehousekeeper_sign));
		assertEquals("7", NMApplication.getInstance().headPicId);
		waitForImage((ImageView) main.findViewById(R.id.cablehousekeeper_head));

		click(main, R.id.cablehousekeeper_sign);
		assertEquals("签到成功，获得5金币", toast());
		// Signing in adds 5 coins once: 20 becomes 25, and a second tap the same day is refused
		// without changing the user's coins.
		assertEquals("25", text(main, R.id.text_coins));
		assertEquals("已签到", text(main, R.id.cablehousekeeper_sign));
		click(main, R.id.cablehousekeeper_sign);
		assertEquals("今天已经签到过了", toast());
		assertEquals(25, user.userCoin);
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndSaved() {
		Accounts.User user = loggedIn("13800000001");
		MainContainerActivity main = managerTab();
		click(main, R.id.cablehousekeeper_head);
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choice_photo));
		assertEquals(Intent.ACTION_PICK, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
		// The gallery answer leads to a crop request for the same picture.
		answer(main, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("content://media/external/images/media/5", crop.getDataString());
		// A cropped bitmap in the data extra is uploaded, and the portal keeps it under the user's
		// picture id.
		answer(main, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		assertEquals("头像修改成功", toast());
		assertNotNull(portal.pictures.upload(user.userPic));
	}

	@Test
	public void cropWithoutAPictureUploadsNothing() {
		loggedIn("13800000001");
		MainContainerActivity main = managerTab();
		click(main, R.id.cablehousekeeper_head);
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choice_photo));
		answer(main, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		// A crop answer carrying only an output uri and no bitmap sends no upload request.
		answer(main, Activity.RESULT_OK, new Intent().putExtra("output", Uri.parse("content://media/external/images/media/6")));
		assertFalse(portal.calls.contains(Constant.IMG_UPLOAD));
	}

	@Test
	public void aFailedFirstLoadShowsTheHeaderAndAPullLoadsIt() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		user.userCoin = 20;
		String url = Constant.ServerURL;
		Constant.ServerURL = "http://127.0.0.1:1/nm-portal/";
		MainContainerActivity main = managerTab();
		// With nothing answering, the loading view is hidden and the pull-to-refresh view is shown
		// instead.
		assertFalse(shown(main.findViewById(R.id.loading)));
		View pull = main.findViewById(R.id.refreshable_view);
		assertTrue(shown(pull));

		Constant.ServerURL = url;
		long t = SystemClock.uptimeMillis();
		// A synthetic drag from y 100 to 420, 320 px downward, pulls the view far enough to
		// reload.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 420, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 420, 0));
		waitForNetwork();
		assertEquals("20", text(main, R.id.text_coins));
	}

	@Test
	public void eachGridEntryOpensItsScreen() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		MainContainerActivity main = managerTab();
		GridView grid = (GridView) main.findViewById(R.id.grid_manager);
		Class<?>[] screens = {PersonalInfoActivity.class, MyCardActivityEdit.class, MyCardDetailsChargeActivity.class,
				MyCardDetailsChargeActivity.class, MyCardDetailsProgramActivity.class, MyPostListActivity.class,
				OrderListActivity.class, ExchangeActivity.class, LotteryActivityActivity.class,
				WorkOrderListActivity.class, ChatActivity.class, ContactUsActivity.class};
		// Comparing with the adapter's count makes an added or removed entry fail here.
		assertEquals(screens.length, grid.getAdapter().getCount());
		Intent[] opened = new Intent[screens.length];
		for (int i = 0; i < screens.length; i++) {
			tapRow(grid, i);
			opened[i] = opened(main, screens[i]);
		}
		// Entries 2 and 3 open the same screen and differ only by chargeType.
		assertEquals(0, opened[2].getIntExtra("chargeType", -1));
		assertEquals(1, opened[3].getIntExtra("chargeType", -1));
		assertEquals(CARD, opened[3].getStringExtra("cardId"));
		// The programs entry carries the default card's customer id and state.
		assertEquals("81001", opened[4].getStringExtra("cusId"));
		assertEquals("EXISTING", opened[4].getStringExtra("cusState"));
		assertEquals(1, opened[5].getIntExtra("type", 0));
		assertEquals(CARD, opened[7].getStringExtra("cardId"));
		click(main, R.id.text_bill);
		assertEquals("81001", opened(main, MyCardDetailsBillActivity.class).getStringExtra("cusId"));
	}

	@Test
	public void withoutACardPackagesAndTheBillAskForABinding() {
		loggedIn("13800000001");
		MainContainerActivity main = managerTab();
		// With no card bound, the address is empty.
		assertEquals("", text(main, R.id.cablehousekeeper_adress));
		tapRow((GridView) main.findViewById(R.id.grid_manager), 4);
		// Entry 4 needs a card, so it asks for a binding instead of opening; confirming opens the
		// bind screen.
		assertEquals("您尚未绑定用户卡，请先绑定", dialogText(R.id.title));
		assertNull(started(main));
		clickInDialog(R.id.confirm);
		opened(main, BindMyCardActivity.class);
		// The bill link asks for a binding the same way, and cancelling opens nothing.
		click(main, R.id.text_bill);
		assertEquals("立即绑定", dialogText(R.id.confirm));
		clickInDialog(R.id.cancel);
		assertNull(started(main));
	}

	@Test
	public void theDefaultCardIsTheOneMarkedElseTheFirst() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		portal.boss.bind(user, CARD2, 2);
		JSONObject first = portal.boss.bindings(user).get(0);
		first.put("status", 0);
		// Status 1 on the second binding makes CARD2 the default, so its address and balance of 8
		// show although CARD was bound first.
		portal.boss.bindings(user).get(1).put("status", 1);
		MainContainerActivity main = managerTab();
		assertEquals("河西区友谊路8号2-302", text(main, R.id.cablehousekeeper_adress));
		assertEquals("8", text(main, R.id.text_balance));

		portal.boss.bindings(user).get(1).put("status", 0);
		main = managerTab();
		// With no binding at status 1, the first binding, CARD, is used again.
		assertEquals("和平区南京路12号3-501", text(main, R.id.cablehousekeeper_adress));
		assertTrue(shown(main.findViewById(R.id.refreshable_view)));
	}
}
