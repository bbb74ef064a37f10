package com.solromex.tjnm;

import android.content.Intent;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTestBase {

	/** The intent a push hands to the tab host. */
	private Intent push(String flag) {
		return new Intent(app(), MainContainerActivity.class).putExtra("FLAG", flag)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void theTabHostRegistersWithThePushService() {
		loggedIn("13800000001");
		start(MainContainerActivity.class);
		assertTrue(PushManager.isStarted());
		assertEquals("BAIDU_PUSH_API_KEY", PushManager.getApiKey());
		CustomPushNotificationBuilder builder = (CustomPushNotificationBuilder) PushManager.getNotificationBuilder(1);
		assertNotEquals(0, builder.getLayoutId());
		assertNotEquals(0, builder.getLayoutTitleId());
		assertNotEquals(0, builder.getLayoutDrawable());
	}

	@Test
	public void aLotteryPushOpensThePrizeList() {
		loggedIn("13800000001");
		MainContainerActivity main = start(push("PUSH_LOTTERY"));
		assertEquals(LotteryListActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void aWorkOrderPushOpensThatWorkOrder() {
		loggedIn("13800000001");
		MainContainerActivity main = start(push("PUSH_WORKORDER").putExtra("orderId", "W1002"));
		Intent next = started(main);
		assertEquals(WorkOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("W1002", next.getStringExtra("orderId"));
	}

	@Test
	public void pushesOpenNothingWithoutALoggedInUser() {
		MainContainerActivity main = start(push("PUSH_LOTTERY"));
		for (Intent next; (next = started(main)) != null; ) {
			assertNotEquals(LotteryListActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void logoutReturnsToTheLoginScreen() {
		loggedIn("13800000001");
		MainContainerActivity main = start(new Intent(app(), MainContainerActivity.class)
				.putExtra("FLAG", "LOGOUT").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
