package com.solromex.tjnm;

import android.content.Intent;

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
}
