package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.solromex.tjnm.widgets.AutoListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Programs tab page 0: live and on-demand recommendations, and the paged lists behind "more". */
public class ProgramsVodTest extends AppTestBase {

	private MainContainerActivity programsTab() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		click(main, R.id.program_layout);
		waitFor(() -> grid(main, R.id.program_dianbo_film).getCount() > 0);
		return main;
	}

	private static View area(Activity main, int id) {
		return main.findViewById(id);
	}

	private static GridView grid(Activity main, int area) {
		return (GridView) area(main, area).findViewById(R.id.gridview_channel_diaobo);
	}

	private Activity more(MainContainerActivity main, int area) {
		click(area(main, area).findViewById(R.id.channel_dianbo_more));
		return start(started(main));
	}

	private static AutoListView list(Activity activity) {
		return (AutoListView) activity.findViewById(R.id.list_view);
	}

	@Test
	public void tabShowsRecommendationsAndOpensAVideo() {
		MainContainerActivity main = programsTab();
		assertTrue(texts(area(main, R.id.program_dianbo_channel)).containsAll(
				java.util.Arrays.asList("直播推荐", "新闻综合:本地新闻", "播放：1520次")));
		assertEquals("点播推荐", texts(area(main, R.id.program_dianbo_film)).get(0));
		assertEquals(4, grid(main, R.id.program_dianbo_channel).getCount());
		assertEquals(View.GONE, main.findViewById(R.id.actionbar_search).getVisibility());

		GridView films = grid(main, R.id.program_dianbo_film);
		films.performItemClick(films.getChildAt(1), 1, 1);
		Intent details = started(main);
		assertEquals(ProgramDianboDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(12, details.getIntExtra("videoId", 0));
	}

	@Test
	public void moreOpensThePagedListOfEachArea() {
		MainContainerActivity main = programsTab();
		Activity channels = more(main, R.id.program_dianbo_channel);
		assertEquals("直播推荐列表", text(channels, R.id.actionbar_title));
		assertEquals(4, count(list(channels)));

		Activity films = more(main, R.id.program_dianbo_film);
		assertEquals("点播推荐列表", text(films, R.id.actionbar_title));
		AutoListView list = list(films);
		assertEquals(10, count(list));
		list.setSelection(list.getCount() - 2);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForNetwork();
		assertEquals(11, count(list));
	}

	@Test
	public void communityVideoMoreOpensThePromotedList() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		click(main, R.id.more3);
		Activity promoted = start(started(main));
		assertEquals("节目推广列表", text(promoted, R.id.actionbar_title));
		assertEquals(3, count(list(promoted)));
		assertTrue(texts(list(promoted)).contains("春节联欢晚会"));
	}

	private static int count(AutoListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
