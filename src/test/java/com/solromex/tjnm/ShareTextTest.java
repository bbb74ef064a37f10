/*
 * Robolectric test following the share text from the hourly alarm to a QQ share. Firing the alarm
 * found after login starts InitShareDataService, whose portal reply must land in
 * NMApplication.shareStr, and a share from a post must then end with that text.
 */
package com.solromex.tjnm;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.solromex.tjnm.service.InitShareDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTextTest extends AppTestBase {

	@Test
	public void theAlarmLoadsTheShareTextThatSharingUses() throws Exception {
		loggedIn("13800000001");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm must repeat every hour; any other interval fails here before anything is sent.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		// Sending the PendingIntent by hand stands in for the alarm going off.
		alarm.operation.send();
		waitFor(() -> shadowOf(NMApplication.getInstance()).peekNextStartedService() != null);
		Intent service = shadowOf(NMApplication.getInstance()).getNextStartedService();
		assertEquals(InitShareDataService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run a started service on its own, so the service is built from the
		// recorded intent and given one start command.
		Robolectric.buildService(InitShareDataService.class, service).create().startCommand(0, 1);
		waitForNetwork();
		// The value the portal received under sharefenxiang is the expected text for both the
		// application field and the shared message.
		String shareText = portal.params.values.getString("sharefenxiang");
		assertEquals(shareText, NMApplication.getInstance().shareStr);

		PostDetailActivity detail = start(new Intent(app(), PostDetailActivity.class).putExtra("POST_ID", "2"));
		click(detail, R.id.collect);
		Dialog share = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(ShareSDK.getPlatform(QQ.NAME).getLastShare().getText().endsWith(shareText));
	}
}
