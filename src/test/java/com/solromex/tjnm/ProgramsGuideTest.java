/*
 * Covers the programs tab's channel guide and a channel's week schedule: filtering, the live
 * marker, day headers and weekday tabs, and reminder bells. Each reminder becomes an AlarmManager
 * alarm aimed at AlarmBroadcast, and firing it posts a notification. The tests reach the channel
 * lists through three levels of nested fragments. They build schedule rows straight from the
 * adapter so that off-screen rows count too. Every test runs with the default time zone swapped
 * before it and restored after it. Expected times come from System.currentTimeMillis, and the
 * bells depend on a show being more than five minutes away.
 */
package com.solromex.tjnm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.ProgramDetailsBean;
import com.solromex.tjnm.receiver.AlarmBroadcast;
import com.solromex.tjnm.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Programs tab page 1: channel guide (all / HD / SD, search) and a channel's week schedule with reminders. */
public class ProgramsGuideTest extends AppTestBase {

	/**
	 * The reminder lead time in milliseconds. A bell set for a show starting at T fires at T minus
	 * 300000.
	 */
	private static final long FIVE_MINUTES = 5 * 60 * 1000;
	private TimeZone zone;

	/** Runs in a zone where today is Sunday to Friday, so the week always has a show more than five minutes away. */
	@Before
	public void notAtTheEndOfTheWeek() {
		zone = TimeZone.getDefault();
		// At any instant GMT-12 and GMT+12 are exactly one calendar day apart. So if it is
		// Saturday in GMT-12, it is Sunday in GMT+12, and the chosen zone is never on a Saturday.
		boolean saturday = Calendar.getInstance(TimeZone.getTimeZone("GMT-12:00")).get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
		TimeZone.setDefault(TimeZone.getTimeZone(saturday ? "GMT+12:00" : "GMT-12:00"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private MainContainerActivity guide() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		click(main, R.id.program_layout);
		click(main, R.id.actionbar_center_navigation_1);
		// All three pages (all, HD, SD) load on their own, so each one is waited for before any
		// test reads it.
		for (int i = 0; i < 3; i++) {
			ListView list = channels(main, i);
			waitFor(() -> list.getAdapter() != null);
		}
		return main;
	}

	private static Fragment page(android.support.v4.app.FragmentManager fm, int index) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
		// position. That tag is the only way to look a page up here.
		return fm.findFragmentByTag("android:switcher:" + R.id.program_content + ":" + index);
	}

	/** The channel list of page 0 (all), 1 (HD) or 2 (SD). */
	private static ListView channels(MainContainerActivity main, int index) {
		// The outer pager holds the programs tab at position 1. Its own child pager holds the all,
		// HD and SD lists at positions 0 to 2.
		Fragment preview = page(main.getSupportFragmentManager().findFragmentById(R.id.viewpager).getChildFragmentManager(), 1);
		return (ListView) page(preview.getChildFragmentManager(), index).getView().findViewById(R.id.listview);
	}

	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every row is built fresh, with no view to recycle. This covers the whole list, not
			// just the rows on screen, and every call returns new row views.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (View row : rows(list)) {
			names.add(texts(row).get(0));
		}
		return names;
	}

	private ProgramDetailsActivity schedule(MainContainerActivity main, int row) {
		channels(main, 0).performItemClick(null, row, 0);
		return start(started(main));
	}

	private static ListView shows(ProgramDetailsActivity a) {
		return (ListView) a.findViewById(R.id.program_details_list);
	}

	private static long time(ListView shows, int position) {
		return ((ProgramDetailsBean) shows.getAdapter().getItem(position)).getStartTime();
	}

	private static int firstWithBell(List<View> rows) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).findViewById(R.id.program_details_item_remind).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	/** The alarm set for AlarmBroadcast (the application sets one of its own), or null. */
	private static ShadowAlarmManager.ScheduledAlarm reminder(Context context) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// Alarms are matched by their target component, because other alarms may sit in the
			// same AlarmManager.
			if (AlarmBroadcast.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	/** The texts of the alarms set for AlarmBroadcast. */
	private static Set<String> reminders(Context context) {
		Set<String> texts = new HashSet<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (AlarmBroadcast.class.getName().equals(intent.getComponent().getClassName())) {
				// The "msg" extra holds the notification text, so the set shows which shows still
				// have a reminder.
				texts.add(intent.getStringExtra("msg"));
			}
		}
		return texts;
	}

	@Test
	public void guideListsAllHdAndSdChannelsAndSearchFiltersByName() {
		MainContainerActivity main = guide();
		assertEquals(Arrays.asList("新闻综合", "都市生活", "少儿频道", "影视高清", "体育高清"), names(channels(main, 0)));
		assertEquals(Arrays.asList("影视高清", "体育高清"), names(channels(main, 1)));
		assertEquals(Arrays.asList("新闻综合", "都市生活", "少儿频道"), names(channels(main, 2)));

		CheckBox search = (CheckBox) main.findViewById(R.id.actionbar_search);
		assertTrue(search.isShown());
		click(search);
		assertTrue(main.findViewById(R.id.actionbar_center_search).isShown());
		type(main, R.id.actionbar_center_search_content, "高清");
		waitFor(() -> channels(main, 0).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("影视高清", "体育高清"), names(channels(main, 0)));
		assertEquals(0, channels(main, 2).getAdapter().getCount());

		click(search);
		assertEquals("", text(main, R.id.actionbar_center_search_content));
		waitFor(() -> channels(main, 0).getAdapter().getCount() == 5);
	}

	@Test
	public void weekScheduleMarksTheLiveShowAndItsBellRemindsFiveMinutesBefore() throws Exception {
		ProgramDetailsActivity a = schedule(guide(), 3);
		assertEquals("影视高清", text(a, R.id.actionbar_title));
		ListView shows = shows(a);
		// 35 rows, five shows a day over seven days.
		assertEquals(35, shows.getCount());
		List<View> rows = rows(shows);
		int live = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).findViewById(R.id.program_details_item_left_premiere).getVisibility() == View.VISIBLE) {
				assertEquals(-1, live);
				live = i;
			}
		}
		long now = System.currentTimeMillis();
		// Exactly one row is marked live. It started at or before now, and the next show, if any,
		// starts after now; row 34 is the last.
		assertTrue(time(shows, live) <= now && (live == 34 || now < time(shows, live + 1)));

		int later = firstWithBell(rows);
		click(rows.get(later).findViewById(R.id.program_details_item_remind));
		long at = time(shows, later) - FIVE_MINUTES;
		// The toast and the alarm both use the show's start minus five minutes.
		assertEquals("我们将在" + DateUtil.formatTimestamp(at, "yyyy/MM/dd HH:mm") + "提醒您", toast());
		ShadowAlarmManager.ScheduledAlarm alarm = reminder(a);
		assertEquals(at, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent runs AlarmBroadcast, which posts the notification
		// checked below.
		alarm.operation.send();
		waitFor(() -> shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications().length == 1);
		Notification notification = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications()[0].getNotification();
		assertEquals("节目预告", notification.extras.getString(Notification.EXTRA_TITLE));
		String name = ((ProgramDetailsBean) shows.getAdapter().getItem(later)).getName();
		assertEquals(name + "将在5分钟后播放", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void remindersOfTwoChannelsAtTheSameTimeAreKeptApart() {
		MainContainerActivity main = guide();
		ListView movies = shows(schedule(main, 3));
		int m = firstWithBell(rows(movies));
		// Moves from the first bell-bearing row on to the named show, so that a show with the same
		// start time can be found on the other channel.
		while (!"黄金剧场".equals(((ProgramDetailsBean) movies.getAdapter().getItem(m)).getName())) {
			m++;
		}
		View movieBell = rows(movies).get(m).findViewById(R.id.program_details_item_remind);
		click(movieBell);
		ListView city = shows(schedule(main, 1));
		int c = 0;
		// Finds the show on channel 1 that starts at exactly the same time. Its alarm must stay
		// separate from the first one even though both fire together.
		while (time(city, c) != time(movies, m)) {
			c++;
		}
		click(rows(city).get(c).findViewById(R.id.program_details_item_remind));
		assertEquals(new HashSet<>(Arrays.asList("黄金剧场将在5分钟后播放", "都市剧场将在5分钟后播放")), reminders(app()));
		// A second tap on the first bell takes away its alarm only, and the other channel's
		// reminder remains.
		click(movieBell);
		assertEquals(Collections.singleton("都市剧场将在5分钟后播放"), reminders(app()));
	}

	@Test
	public void showsAreGroupedByDayAndAWeekdayTabScrollsToItsDay() {
		ProgramDetailsActivity a = schedule(guide(), 0);
		ListView shows = shows(a);
		List<View> rows = rows(shows);
		List<String> headers = new ArrayList<>();
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			TextView date = (TextView) rows.get(i).findViewById(R.id.program_details_item_date);
			if (date.getVisibility() == View.VISIBLE) {
				headers.add(i + " " + date.getText());
			}
			// Day headers should sit on rows 0, 5, 10 and so on. For example, row 15 is day 15/5+1
			// = 4, and its header shows that day's date.
			if (i % 5 == 0) {
				assertEquals(i / 5 + 1, DateUtil.getDayOfWeekByTimeStamp(time(shows, i)));
				expected.add(i + " " + DateUtil.formatTimestamp(time(shows, i), "yyyy/MM/dd"));
			}
		}
		assertEquals(expected, headers);

		LinearLayout week = (LinearLayout) a.findViewById(R.id.program_details_week);
		assertTrue(week.getChildAt(DateUtil.getDayOfWeekNow() - 1).isSelected());
		click(week.getChildAt(3));
		// Advancing the main looper two seconds lets the scroll to the chosen day finish. Tab 3
		// then puts row 15 first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(15, shows.getFirstVisiblePosition());
		assertTrue(week.getChildAt(3).isSelected());
	}

	@Test
	public void onlyShowsMoreThanFiveMinutesAwayTakeABellWhoseStateIsKept() {
		MainContainerActivity main = guide();
		channels(main, 0).performItemClick(null, 4, 0);
		Intent intent = started(main);
		// Built through a controller so the screen can be destroyed here. Destroying it is what
		// writes the set bells to shared preferences.
		ActivityController<ProgramDetailsActivity> controller = Robolectric.buildActivity(ProgramDetailsActivity.class, intent).setup();
		waitForNetwork();
		ListView shows = shows(controller.get());
		List<View> rows = rows(shows);
		long now = System.currentTimeMillis();
		for (int i = 0; i < rows.size(); i++) {
			// A bell shows exactly when now is at least five minutes before the show's start.
			assertEquals(now <= time(shows, i) - FIVE_MINUTES,
					rows.get(i).findViewById(R.id.program_details_item_remind).getVisibility() == View.VISIBLE);
		}
		int later = firstWithBell(rows);
		View bell = rows.get(later).findViewById(R.id.program_details_item_remind);
		click(bell);
		// A second tap clears the alarm, and a third sets it again. The bell ends up set.
		click(bell);
		assertNull(reminder(controller.get()));
		click(bell);
		assertNotNull(reminder(controller.get()));
		controller.pause().stop().destroy();
		// After destroy, the "alarms" set holds one entry, "5" followed by the start time of the
		// belled show.
		assertEquals(Collections.singleton("5" + time(shows, later)),
				app().getSharedPreferences("alarmList", 0).getStringSet("alarms", null));

		ProgramDetailsActivity again = start(intent);
		View kept = rows(shows(again)).get(later).findViewById(R.id.program_details_item_remind);
		// A new screen for the same channel reads the saved set back and draws that bell pressed.
		assertEquals(R.drawable.remind_press, shadowOf(kept.getBackground()).getCreatedFromResId());
	}
}
