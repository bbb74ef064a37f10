/*
 * Covers the video detail screen against the fake portal: praise toggling, posting comments and
 * replies, paging the comment list, sharing, and handing playback to an outside player. Some tests
 * point Constant.ServerURL at a closed local port for one request and then restore the portal
 * address. This shows how the screen recovers after a failed load. Rows are drawn straight from
 * the list's adapter, with header and footer rows skipped, so only comments are read.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.widgets.AutoListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video details: praise, comments and replies, share, and play in an outside player. */
public class ProgramsVideoTest extends AppTestBase {

	private ProgramDianboDetailsActivity details(int videoId) {
		loggedIn("13800000001");
		// The screen reads the video to show from the "videoId" extra.
		return start(new Intent(app(), ProgramDianboDetailsActivity.class).putExtra("videoId", videoId));
	}

	private void send(ProgramDianboDetailsActivity a, String text) {
		type(a, R.id.replay_content, text);
		click(a, R.id.replay_commit_btn);
	}

	/** The rows of the comment list, drawn by its adapter. */
	private List<View> rows(ProgramDianboDetailsActivity a) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		List<View> rows = new ArrayList<>();
		// Starting after the headers and stopping before the footers leaves only comment rows. Row
		// 0 is then the first comment.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private List<String> comments(ProgramDianboDetailsActivity a) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(a)) {
			texts.addAll(texts(row));
		}
		return texts;
	}

	@Test
	public void praiseCommentReplyAndShare() {
		ProgramDianboDetailsActivity a = details(11);
		assertEquals("最新电影:草原之歌", text(a, R.id.videoName));
		TextView praise = (TextView) a.findViewById(R.id.dianzan_num);
		// Praise toggles: the first tap counts 1 and selects the view, and the second tap undoes
		// both.
		click(praise);
		assertEquals("1", praise.getText().toString());
		assertTrue(praise.isSelected());
		click(praise);
		assertEquals("0", praise.getText().toString());
		assertFalse(praise.isSelected());

		send(a, "很好看");
		assertEquals("评论成功", toast());
		assertTrue(comments(a).containsAll(Arrays.asList("用户0001", "1楼", "很好看")));
		// Tapping reply on a comment aims the next send at its author; the input hint names that
		// author. The reply then shows as its own row under the comment.
		click(rows(a).get(0).findViewById(R.id.discuss_discuss));
		assertEquals("回复用户0001", ((EditText) a.findViewById(R.id.replay_content)).getHint().toString());
		send(a, "同感");
		assertEquals("回复成功", toast());
		assertTrue(texts(rows(a).get(0)).contains("很好看"));
		assertTrue(texts(rows(a).get(1)).contains("同感"));

		click(a, R.id.share);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The share dialog's first entry shares through QQ. The link it shares carries the video
		// id.
		click(((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
		assertEquals(Constant.ServerURL + "share/video?videoId=11",
				ShareSDK.getPlatform(QQ.NAME).getLastShare().getUrl());
	}

	@Test
	public void playAsksForAPlayerOrHandsTheVideoToOne() throws Exception {
		ProgramDianboDetailsActivity a = details(11);
		click(a, R.id.program_play);
		// With nothing able to play video, a toast asks for a player and no activity starts.
		assertEquals("请下载安装一个视频播放器", toast());
		assertNull(started(a));

		installPlayer(a, "video/*");
		click(a, R.id.program_play);
		Intent play = started(a);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://203.0.113.10/vod/11.mp4", play.getDataString());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void missingAddressEmptyCommentFloorsAndAnEarlierPraise() {
		ProgramDianboDetailsActivity a = details(33);
		click(a, R.id.program_play);
		assertEquals("视频不存在", toast());
		// Sending with an empty input adds no comment.
		click(a, R.id.replay_commit_btn);
		assertTrue(rows(a).isEmpty());
		send(a, "第一");
		send(a, "第二");
		// Floors count up from the oldest comment, and the newest comment is listed first.
		assertEquals(Arrays.asList("2楼", "第二", "1楼", "第一"), Arrays.asList(
				text(rows(a).get(0), R.id.discuss_floor), text(rows(a).get(0), R.id.discuss_content),
				text(rows(a).get(1), R.id.discuss_floor), text(rows(a).get(1), R.id.discuss_content)));
		click(a, R.id.dianzan_num);

		// Reopened, the screen shows this user's earlier praise as selected, and a tap then brings
		// the count to 0.
		ProgramDianboDetailsActivity again = start(new Intent(app(), ProgramDianboDetailsActivity.class).putExtra("videoId", 33));
		TextView praise = (TextView) again.findViewById(R.id.dianzan_num);
		assertTrue(praise.isSelected());
		click(praise);
		assertEquals("0", praise.getText().toString());
	}

	@Test
	public void aPraiseAfterTheDetailsFailedIsCounted() {
		loggedIn("13800000001");
		// Port 1 on the local host refuses the connection, so the detail load fails. The address
		// is restored before praising, and the praise still counts from 0 to 1.
		Constant.ServerURL = "http://127.0.0.1:1/nm-portal/";
		ProgramDianboDetailsActivity a = start(new Intent(app(), ProgramDianboDetailsActivity.class).putExtra("videoId", 11));
		Constant.ServerURL = portal.url();
		click(a, R.id.dianzan_num);
		assertEquals("1", text(a, R.id.dianzan_num));
	}

	@Test
	public void aCommentSentAfterLoadingMoreShowsOnAFreshFirstPage() {
		ProgramDianboDetailsActivity a = details(12);
		for (int i = 1; i <= 11; i++) {
			send(a, "评论" + i);
		}
		AutoListView list = (AutoListView) a.findViewById(R.id.list_view);
		// The first load-more fails and the second brings in the 11th comment, so a failed page
		// does not stop later ones.
		Constant.ServerURL = "http://127.0.0.1:1/nm-portal/";
		loadMore(list);
		Constant.ServerURL = portal.url();
		loadMore(list);
		assertEquals(11, rows(a).size());
		// Sending a comment reloads only the first page: 10 rows, with the new comment on top.
		send(a, "评论12");
		assertEquals(10, rows(a).size());
		assertEquals("评论12", text(rows(a).get(0), R.id.discuss_content));
	}

	/** Scrolls to the list's end, where it asks for the next page. */
	private void loadMore(AutoListView list) {
		// A negative offset pushes the list as far down as it goes, so the last row comes into
		// view.
		list.setSelectionFromTop(list.getCount() - 2, -list.getHeight());
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The idle scroll-state callback is called directly, so the list checks for the end of its
		// rows and asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForNetwork();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void playPageOpens() {
		ProgramPlayActivity play = start(ProgramPlayActivity.class);
		assertFalse(play.isFinishing());
		// The play page opens without finishing, and its content view holds a single child.
		assertEquals(1, ((ViewGroup) play.findViewById(android.R.id.content)).getChildCount());
	}
}
