/*
 * Tests of the post detail screen, opened with a POST_ID extra after logging in. They cover
 * toggling a praise, sending comments and replies through the reply box, floor numbers, reloading
 * after paging, and sharing to WeChat from the collect button. Notes 1 and 2 exist in the portal
 * beforehand; note 2 starts with 8 praises and the title 春节晚会重播时间.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.widgets.AutoListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CommunityPostDetailTest extends CommunityTestBase {

	private PostDetailActivity open(String noteId) {
		return start(new Intent(app(), PostDetailActivity.class).putExtra("POST_ID", noteId));
	}

	/** Types the text and sends it as a comment, or as a reply after a comment's 评论 was tapped. */
	private void send(PostDetailActivity detail, String text, int rows) {
		// rows is the data row count the list must reach after sending; 0 is used when nothing
		// should be added.
		type(detail, R.id.replay_content, text);
		click(detail, R.id.replay_commit_btn);
		waitForRows(list(detail), rows);
	}

	private static AutoListView list(PostDetailActivity detail) {
		return (AutoListView) detail.findViewById(R.id.list_view);
	}

	@Test
	public void praiseAndTakeItBack() {
		loggedIn("13800000001");
		PostDetailActivity detail = open("2");
		assertEquals("8", text(detail, R.id.dianzan_num));
		click(detail, R.id.dianzan_num);
		assertEquals("9", text(detail, R.id.dianzan_num));
		assertEquals("点赞成功", toast());

		// A second screen on the same note shows 9, so the praise is kept by the portal, and
		// tapping again withdraws it.
		PostDetailActivity again = open("2");
		assertEquals("9", text(again, R.id.dianzan_num));
		click(again, R.id.dianzan_num);
		assertEquals("8", text(again, R.id.dianzan_num));
		assertEquals("已取消点赞", toast());
	}

	@Test
	public void commentReplyAndShare() {
		loggedIn("13800000001");
		PostDetailActivity detail = open("2");
		send(detail, "重播时间记下了", 1);
		assertEquals("评论成功", toast());
		send(detail, "谢谢分享", 2);
		// Comments are newest first, so row 1 is 重播时间记下了. Tapping its 评论 button makes the next
		// send a reply to it, which then shows at row 2, just below it.
		row(list(detail), 1).findViewById(R.id.discuss_discuss).performClick();
		send(detail, "不客气", 3);
		assertEquals("回复成功", toast());
		// A reply row starts with the replier's name, followed by the text after a colon.
		assertEquals(Arrays.asList("用户0001", ":不客气"), texts(row(list(detail), 2)).subList(0, 2));

		click(detail, R.id.collect);
		Dialog share = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getLastShare();
		assertEquals("春节晚会重播时间", shared.getTitle());
		assertEquals(Constant.ServerURL + "share/note?noteId=2", shared.getUrl());
	}

	@Test
	public void floorsCountDownAndRepliesStayUnderTheirComment() {
		loggedIn("13800000001");
		PostDetailActivity detail = open("1");
		// Empty text is neither sent nor answered with a toast.
		send(detail, "", 0);
		assertNull(toast());
		send(detail, "甲", 1);
		send(detail, "乙", 2);
		send(detail, "丙", 3);
		// Rows are now 丙, 乙, 甲, so row 2 is 甲.
		row(list(detail), 2).findViewById(R.id.discuss_discuss).performClick();
		send(detail, "回甲", 4);
		row(list(detail), 0).findViewById(R.id.discuss_discuss).performClick();
		send(detail, "回丙", 5);
		// Expected order: comments newest first with floors counting down, each reply directly
		// under its comment.
		String[][] rows = { { "丙", "3楼" }, { ":回丙" }, { "乙", "2楼" }, { "甲", "1楼" }, { ":回甲" } };
		for (int i = 0; i < rows.length; i++) {
			for (String text : rows[i]) {
				assertEquals(true, texts(row(list(detail), i)).contains(text));
			}
		}
	}

	@Test
	public void aCommentSentFromTheSecondPageShowsTheFirstPageAgain() {
		loggedIn("13800000001");
		PostDetailActivity detail = open("1");
		for (int i = 1; i <= 11; i++) {
			// The first page shows at most ten comments, so after the tenth the row count stays at
			// 10.
			send(detail, "评论" + i, Math.min(i, 10));
		}
		AutoListView list = list(detail);
		// Scrolling to the end and dragging up loads page two, which brings the eleventh comment.
		list.setSelection(list.getCount() - 2);
		drag(list, 50, 300, 50, 20);
		waitForRows(list, 11);
		// Sending from page two reloads the first page: ten rows again, with 评论12 at floor 12 on
		// top.
		send(detail, "评论12", 10);
		assertEquals(true, texts(row(list, 0)).containsAll(Arrays.asList("评论12", "12楼")));
	}
}
