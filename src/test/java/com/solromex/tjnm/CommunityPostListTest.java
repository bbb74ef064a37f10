package com.solromex.tjnm;

import android.content.Intent;
import android.view.View;

import com.solromex.tjnm.widgets.AutoListView;

import org.json.JSONObject;
import org.junit.Test;

import portal.Accounts;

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
		waitForRows(view, 15);
		assertTrue(texts(row(view, 0)).contains("帖子12"));

		portal.community.addNote(user, "帖子13", "第13条帖子的内容", "");
		pullDown(view);
		waitFor(() -> texts(row(view, 0)).contains("帖子13"));
		assertEquals(15, view.getCount() - 2);
		row(view, 0).performClick();
		Intent detail = started(list);
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("17", detail.getStringExtra("POST_ID"));

		view.setSelection(view.getCount() - 2);
		drag(view, 50, 400, 50, 20);
		waitForRows(view, 17);
		assertEquals("新机顶盒怎么设置", ((JSONObject) view.getItemAtPosition(17)).getString("noteTitle"));
		drag(view, 50, 400, 50, 20);
		waitFor(() -> texts(view.getChildAt(view.getChildCount() - 1)).contains("没有更多了"));
		assertEquals(17, view.getCount() - 2);
	}

	@Test
	public void hotTagFollowsNoteRecommand() {
		loggedIn("13800000001");
		PostListActivity list = start(PostListActivity.class);
		AutoListView view = (AutoListView) list.findViewById(R.id.auto_listview);
		waitForRows(view, 4);
		for (int i = 0; i < 3; i++) {
			boolean hot = i % 2 == 0;
			assertEquals(hot, row(view, i).findViewById(R.id.post_hot_tag).getVisibility() == View.VISIBLE);
		}
		Intent intent = new Intent(app(), PostDetailActivity.class).putExtra("POST_ID", "4");
		assertTrue(start(intent).findViewById(R.id.hot_post_tag).isShown());
		intent.putExtra("POST_ID", "3");
		assertEquals(View.GONE, start(intent).findViewById(R.id.hot_post_tag).getVisibility());
	}
}
