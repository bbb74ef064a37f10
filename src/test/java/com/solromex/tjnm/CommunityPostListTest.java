/*
 * Tests of PostListActivity's AutoListView: page-by-page browsing, pull-to-refresh, opening a
 * post, retrying a failed load-more, ending a refresh that gets an error answer, and time display.
 * Four notes exist before any test adds its own, as the four rows of
 * aRefreshAnsweredWithoutPostsEnds show. A page holds fifteen posts, newest first.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.widget.TextView;

import com.solromex.tjnm.widgets.AutoListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.Accounts;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommunityPostListTest extends CommunityTestBase {

	@Test
	public void browsesPageByPage() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		for (int i = 1; i <= 12; i++) {
			portal.community.addNote(user, "帖子" + i, "第" + i + "条帖子的内容", "");
		}
		PostListActivity list = start(PostListActivity.class);
		AutoListView view = (AutoListView) list.findViewById(R.id.auto_listview);
		// 12 added plus 4 existing makes 16, of which the first page shows 15.
		waitForRows(view, 15);
		assertTrue(texts(row(view, 0)).contains("帖子12"));

		portal.community.addNote(user, "帖子13", "第13条帖子的内容", "");
		pullDown(view);
		waitFor(() -> texts(row(view, 0)).contains("帖子13"));
		// The refresh still yields one page of 15, now led by 帖子13.
		assertEquals(15, view.getCount() - 2);
		row(view, 0).performClick();
		Intent detail = started(list);
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped row's note id travels as a string extra.
		assertEquals("17", detail.getStringExtra("POST_ID"));

		view.setSelection(view.getCount() - 2);
		drag(view, 50, 400, 50, 20);
		waitForRows(view, 17);
		// getItemAtPosition counts the header, so adapter position 17 is data row 16, the last of
		// 17, which is one of the notes present from the start.
		assertEquals("新机顶盒怎么设置", ((JSONObject) view.getItemAtPosition(17)).getString("noteTitle"));
		drag(view, 50, 400, 50, 20);
		// A further pull shows 没有更多了 in the footer, and the count stays at 17.
		waitFor(() -> texts(view.getChildAt(view.getChildCount() - 1)).contains("没有更多了"));
		assertEquals(17, view.getCount() - 2);
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgain() throws Exception {
		Accounts.User user = loggedIn("13800000001");
		for (int i = 1; i <= 12; i++) {
			portal.community.addNote(user, "帖子" + i, "第" + i + "条帖子的内容", "");
		}
		AutoListView view = (AutoListView) start(PostListActivity.class).findViewById(R.id.auto_listview);
		waitForRows(view, 15);
		List<Integer> pages = new ArrayList<>();
		// Requests now fail by throwing, and each pageNo is recorded.
		portal.route("interceptor/note/noteList", call -> {
			pages.add(call.body.getInt("pageNo"));
			throw new IllegalStateException("服务器故障");
		});
		// The footer is the adapter's last position; its text returning to 加载更多 marks the end of
		// each failed load.
		TextView footer = (TextView) view.getAdapter().getView(view.getCount() - 1, null, view);
		for (int i = 0; i < 2; i++) {
			view.setSelection(view.getCount() - 2);
			drag(view, 50, 400, 50, 20);
			waitFor(() -> "加载更多".equals(footer.getText().toString()));
		}
		// Both attempts asked for page 2, so a failure does not move the page on.
		assertEquals(Arrays.asList(2, 2), pages);
	}

	@Test
	public void aRefreshAnsweredWithoutPostsEnds() {
		loggedIn("13800000001");
		AutoListView view = (AutoListView) start(PostListActivity.class).findViewById(R.id.auto_listview);
		waitForRows(view, 4);
		// Portal.fail answers with an error message rather than throwing; the refresh must still
		// end with the header back at its pull prompt.
		portal.route("interceptor/note/noteList", call -> Portal.fail("系统繁忙"));
		pullDown(view);
		waitFor(() -> "下拉刷新".equals(((TextView) view.getChildAt(0)).getText().toString()));
	}

	@Test
	public void timesWithMillisecondsShowTheirMinute() throws Exception {
		loggedIn("13800000001");
		portal.community.dated(2, "2015-03-02 10:20:30.123");
		AutoListView view = (AutoListView) start(PostListActivity.class).findViewById(R.id.auto_listview);
		waitForRows(view, 4);
		// The list row shows only the time, while the detail screen adds month and day.
		assertTrue(texts(row(view, 2)).contains("10:20"));
		PostDetailActivity detail = start(new Intent(app(), PostDetailActivity.class).putExtra("POST_ID", "2"));
		assertEquals("03-02 10:20", text(detail, R.id.time));
	}
}
