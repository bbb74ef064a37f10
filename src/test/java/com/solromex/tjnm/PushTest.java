/*
 * Checks push handling. Opening the tab host registers the logged-in user for push, sets the API
 * key and installs a custom notification builder. A clicked notification's custom content then
 * routes through MainContainerActivity to a work order's details or to the lottery list. Two more
 * tests check that without a login a push flag opens nothing, and that the LOGOUT flag returns to
 * the login screen.
 */
package com.solromex.tjnm;

import android.content.Intent;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

	/** The user taps a push notification with the custom content; returns the screen it opens. */
	private Intent clickNotification(String customContent) {
		// No test activity issues the resulting start, so the started activity is read from the
		// application's shadow rather than from an activity.
		PushManager.clickNotification(app(), "推送通知", "您有一条新消息", customContent);
		waitForNetwork();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theTabHostRegistersForPushAndANotificationClickOpensItsScreen() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		start(MainContainerActivity.class);
		// A non-null channelId on the portal's user record shows that registration reached the
		// portal.
		assertNotNull(user.channelId);
		assertEquals("BAIDU_PUSH_API_KEY", PushManager.getApiKey());
		CustomPushNotificationBuilder builder = (CustomPushNotificationBuilder) PushManager.getNotificationBuilder(1);
		assertNotEquals(0, builder.getLayoutId());
		assertNotEquals(0, builder.getLayoutDrawable());

		// Takes the id of the user's second order, so the details screen must show that order and
		// not simply the first.
		String orderId = portal.service.orders(user).getJSONObject(1).getString("orderId");
		Intent push = clickNotification("{\"FLAG\":\"PUSH_WORKORDER\",\"orderId\":\"" + orderId + "\"}");
		assertEquals(MainContainerActivity.class.getName(), push.getComponent().getClassName());
		// The push intent reopens MainContainerActivity, which in turn starts the details screen,
		// so both are started in turn.
		WorkOrderDetailsActivity details = start(started(start(push)));
		assertEquals(Arrays.asList("工单编号", orderId, "受理方式", "营业厅受理"), texts(details.findViewById(R.id.maintain_info)));

		push = clickNotification("{\"FLAG\":\"PUSH_LOTTERY\"}");
		assertEquals(LotteryListActivity.class.getName(), started(start(push)).getComponent().getClassName());
	}

	@Test
	public void pushesOpenNothingWithoutALoggedInUser() {
		MainContainerActivity main = start(new Intent(app(), MainContainerActivity.class).putExtra("FLAG", "PUSH_LOTTERY")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Drains every intent the activity started. None may open the lottery list, because no
		// user is logged in.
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
		// The tab host starts the login screen and also finishes itself.
		assertTrue(main.isFinishing());
	}
}
