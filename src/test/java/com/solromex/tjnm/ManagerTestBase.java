package com.solromex.tjnm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solromex.tjnm.widgets.PickerView;

import org.robolectric.shadows.ShadowDialog;

import portal.Accounts;

import static org.junit.Assert.assertEquals;

/** Helpers for the manager-tab, card and program tests. */
public abstract class ManagerTestBase extends AppTestBase {

	/**
	 * The three card numbers differ only in the last digit, so each test can bind several distinct
	 * cards to one user.
	 */
	static final String CARD = "100200300401";
	static final String CARD2 = "100200300402";
	static final String CARD3 = "100200300403";

	/** The main tabs with the manager tab shown. */
	protected MainContainerActivity managerTab() {
		MainContainerActivity main = start(MainContainerActivity.class);
		click(main, R.id.manager_layout);
		return main;
	}

	/** Taps row i of a list (header rows not counted) and lets its requests answer. */
	protected void tapRow(AdapterView<?> list, int i) {
		// ListView header rows take the first adapter positions, so the row index is shifted past
		// them; other AdapterViews have no headers. Example: row 0 under one header is position 1.
		int at = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(null, at, at);
		waitForNetwork();
	}

	/** Clicks the view with this id in the latest dialog. */
	protected void clickInDialog(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	protected String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Asserts the next started screen is cls and returns its intent. */
	protected Intent opened(Activity from, Class<?> cls) {
		Intent next = started(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * On a card list screen with one card bound: the add-card button opens the bind screen, and the
	 * card bound there is listed beside the first when the bind screen answers OK.
	 */
	protected void assertACardBoundFromAddCardIsListed(Class<? extends Activity> screen) throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, CARD, 1);
		Activity cards = start(screen);
		click(cards, R.id.addCard);
		opened(cards, BindMyCardActivity.class);
		portal.boss.bind(user, CARD2, 2);
		answer(cards, Activity.RESULT_OK, null);
		assertEquals(2, ((ListView) cards.findViewById(R.id.mycard_list)).getCount());
	}

	/** Row i of a list (header rows not counted) as the list shows it. */
	protected static View row(ListView list, int i) {
		// getChildAt counts only laid-out children, starting at the first visible position.
		// Example: row 2, one header, first visible 1 gives child 2. A row scrolled off screen
		// gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Drags the picker of the latest dialog from its selected entry to entry index and lets go. */
	protected void pick(int from, int index) {
		PickerView picker = (PickerView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_terminal);
		// This assumes the picker shows five entries at once. getHeight() is an int, so the
		// division truncates before widening: a height of 502 gives 100.
		float rowHeight = picker.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// A positive offset drags the finger down by (from - index) rows. Example: from 3 to index
		// 1 is two rows down.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, (from - index) * rowHeight, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, (from - index) * rowHeight, 0));
		waitForNetwork();
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
