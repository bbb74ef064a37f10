/*
 * Robolectric tests of the user's own post list, opened as MyPostListActivity with type 1 and the
 * my-post URL. Each test adds notes through portal.community, opens the list and waits for its
 * data rows with the CommunityTestBase helpers. The tests then check newest-first order,
 * swipe-to-delete, closing of the swiped row, retries of failed requests and minute-precision
 * times.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.widgets.AutoListSwipeView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommunityMyPostsTest extends CommunityTestBase {

	/** My posts as the manager grid's entry 5 opens it. */
	private AutoListSwipeView open() {
		Intent intent = new Intent(app(), MyPostListActivity.class).putExtra("type", 1)
				.putExtra("url", Constant.ServerURL + Constant.MY_POST_LIST);
		return (AutoListSwipeView) start(intent).findViewById(R.id.list_view);
	}

	/** Swipes the row open and taps its delete button. */
	private void delete(AutoListSwipeView list, int position) {
		View row = row(list, position);
		// y is the row's vertical middle, so the whole drag stays on this row. Dragging from 20 px
		// inside the right edge to x = 20 is a left swipe, which must scroll the row by exactly
		// the list's right view width to reveal its delete button.
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, list.getWidth() - 20, y, 20, y);
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		click(row.findViewById(R.id.delete));
	}

	@Test
	public void listsTheUsersPostsAndDeletesOne() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		// The neighbour's note must not appear, so only three rows are expected below.
		portal.community.addNote(portal.accounts.addUser("13800000002", "abc123", "邻居"), "别人的帖子", "不是我的帖子内容", "");
		for (int i = 1; i <= 3; i++) {
			portal.community.addNote(user, "我的帖子" + i, "我的第" + i + "条帖子内容", "");
		}
		AutoListSwipeView list = open();
		waitForRows(list, 3);
		// Row 0 shows 我的帖子3, the note added last, so the list is newest first.
		assertTrue(texts(row(list, 0)).contains("我的帖子3"));
		// Position 1 holds 我的帖子2; after it goes, 3 and 1 remain, so row 1 shows 我的帖子1.
		delete(list, 1);
		waitForRows(list, 2);
		assertTrue(texts(row(list, 1)).contains("我的帖子1"));
		// A freshly opened list counts two non-data rows beside its data rows, so 2 here means the
		// deletion was kept by the portal.
		assertEquals(2, open().getCount() - 2);
	}

	@Test
	public void deletingInAScrolledListClosesTheSwipedRow() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		for (int i = 1; i <= 12; i++) {
			portal.community.addNote(user, "我的帖子" + i, "我的第" + i + "条帖子内容", "");
		}
		AutoListSwipeView list = open();
		// Twelve notes but ten rows, so the first page holds ten.
		waitForRows(list, 10);
		// Position 8 is not on screen at first, so row() scrolls the list before the swipe.
		delete(list, 8);
		waitForRows(list, 9);
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Every visible child has to be back at scrollX 0, which means the swiped row was closed
		// rather than left open on a reused view.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(0, list.getChildAt(i).getScrollX());
		}
		// The rows run 12 down to 3; deleting position 8 (我的帖子4) moves 我的帖子3 up into it.
		assertTrue(texts(row(list, 8)).contains("我的帖子3"));
	}

	@Test
	public void aFailedRefreshOrLoadEndsAndTheLoadIsAskedForAgain() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		for (int i = 1; i <= 12; i++) {
			portal.community.addNote(user, "我的帖子" + i, "我的第" + i + "条帖子内容", "");
		}
		AutoListSwipeView list = open();
		waitForRows(list, 10);
		List<Integer> pages = new ArrayList<>();
		// From here on every list request fails, and its pageNo is recorded.
		portal.route("interceptor/note/showMyNote", call -> {
			pages.add(call.body.getInt("pageNo"));
			throw new IllegalStateException("服务器故障");
		});
		pullDown(list);
		// After the failed refresh, the header goes back to its pull prompt.
		assertEquals("下拉刷新", ((TextView) list.getChildAt(0)).getText().toString());
		for (int i = 0; i < 2; i++) {
			// Each pass scrolls near the end and drags upward to ask for more.
			list.setSelection(list.getCount() - 2);
			drag(list, 50, 400, 50, 20);
		}
		// One refresh for page 1, then page 2 twice: a failed load-more does not advance the page.
		assertEquals(Arrays.asList(1, 2, 2), pages);
	}

	@Test
	public void timesWithMillisecondsShowTheirMinute() throws Exception {
		int noteId = portal.community.addNote(loggedIn("13800000001"), "我的帖子", "我的帖子内容", "");
		// The stored time carries milliseconds, and the row must still show month-day and
		// hour:minute.
		portal.community.dated(noteId, "2015-03-02 10:20:30.123");
		AutoListSwipeView list = open();
		waitForRows(list, 1);
		assertTrue(texts(row(list, 0)).contains("03-02 10:20"));
	}
}
