/*
 * Drives the programs tab against the test portal and checks four things: its live and film
 * recommendation areas, the paged lists behind their "more" buttons, how refreshes and page loads
 * behave while the server is unreachable, and how the tab looks after its fragment view is
 * rebuilt. Most tests enter through programsTab. It logs a user in, opens the tab and waits until
 * the film grid has items, so later assertions read loaded data. Unreachable-server cases point
 * Constant.ServerURL at NO_PORTAL before acting, then wait for the failed requests to settle.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.widgets.GridViewFullExpand;
import com.solromex.tjnm.widgets.PullToRefreshView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Programs tab page 0: live and on-demand recommendations, and the paged lists behind "more". */
public class ProgramsVodTest extends AppTestBase {

	/** Nothing answers here: requests made while Constant.ServerURL holds it fail on the network. */
	private static final String NO_PORTAL = "http://127.0.0.1:1/nm-portal/";

	/**
	 * The wait on the film grid's item count lets callers assert on loaded content without waiting
	 * again.
	 */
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

	/**
	 * Both areas use the same inner grid id, so the lookup is scoped to the area view first. A
	 * search from the activity would return whichever grid it met first.
	 */
	private static GridView grid(Activity main, int area) {
		return (GridView) area(main, area).findViewById(R.id.gridview_channel_diaobo);
	}

	/**
	 * Clicks the area's own "more" button, then starts the activity that click launched and
	 * returns that list screen.
	 */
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
		// The portal data used here gives the live area four recommendations.
		assertEquals(4, grid(main, R.id.program_dianbo_channel).getCount());
		assertEquals(View.GONE, main.findViewById(R.id.actionbar_search).getVisibility());

		GridView films = grid(main, R.id.program_dianbo_film);
		// Position 1 is the second film. Its intent must carry that film's id, 12, as the videoId
		// extra, not the position.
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
		// The live list fits on one page of four rows.
		assertEquals(4, count(list(channels)));

		Activity films = more(main, R.id.program_dianbo_film);
		assertEquals("点播推荐列表", text(films, R.id.actionbar_title));
		AutoListView list = list(films);
		// The film list's first page holds ten rows and one film remains, so a single loadMore
		// brings the count to eleven.
		assertEquals(10, count(list));
		loadMore(list);
		assertEquals(11, count(list));
	}

	@Test
	public void afterAFailedRefreshAndLoadTheNextPageStillLoads() {
		Activity films = more(programsTab(), R.id.program_dianbo_film);
		AutoListView list = list(films);
		// With the server unreachable, both this refresh and the following loadMore fail. The test
		// then checks that paging has not stopped: after the real URL is restored, another
		// loadMore still fetches the second page.
		Constant.ServerURL = NO_PORTAL;
		list.onRefresh();
		waitForNetwork();
		loadMore(list);
		Constant.ServerURL = portal.url();
		loadMore(list);
		assertEquals(11, count(list));
	}

	@Test
	public void aFailedPullEndsTheRefresh() {
		MainContainerActivity main = programsTab();
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.refreshable_view);
		Constant.ServerURL = NO_PORTAL;
		// A 400 px downward drag followed by a release starts a pull refresh. When it fails, the
		// header text must return to the idle pull_to_refresh label.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		waitForNetwork();
		assertEquals(main.getString(R.string.pull_to_refresh), ((TextView) pull.getChildAt(0)).getText().toString());
	}

	@Test
	public void theTabShowsItsPagesAgainWhenItsViewIsRebuilt() {
		MainContainerActivity main = programsTab();
		FragmentManager fm = main.getSupportFragmentManager();
		ProgramFragment programs = (ProgramFragment) fm.findFragmentById(R.id.viewpager);
		// Detaching and reattaching ProgramFragment rebuilds its view, and
		// executePendingTransactions applies each step at once. The null check in the wait covers
		// the moment before the new area view exists.
		fm.beginTransaction().detach(programs).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(programs).commit();
		fm.executePendingTransactions();
		waitFor(() -> main.findViewById(R.id.program_dianbo_film) != null
				&& grid(main, R.id.program_dianbo_film).getCount() > 0);
		assertEquals(4, grid(main, R.id.program_dianbo_channel).getCount());
	}

	@Test
	public void aGridSubclassIsSizedToAllItsRows() {
		GridView films = grid(programsTab(), R.id.program_dianbo_film);
		// Gives a GridViewFullExpand the film grid's spacing and adapter, with two columns.
		// setGridViewHeightBasedOnChildren must size it to the same height as the laid-out film
		// grid, so the helper measures a subclass over all its rows.
		GridView grid = new GridViewFullExpand(films.getContext());
		grid.setNumColumns(2);
		grid.setHorizontalSpacing(films.getRequestedHorizontalSpacing());
		grid.setVerticalSpacing(films.getVerticalSpacing());
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		grid.setAdapter(films.getAdapter());
		ProgramDianboAreaFragment.setGridViewHeightBasedOnChildren(grid);
		assertEquals(films.getLayoutParams().height, grid.getLayoutParams().height);
	}

	/** Scrolls to the list's end, where it asks for the next page. */
	private void loadMore(AutoListView list) {
		// Selecting the second-to-last row scrolls near the end. The wait ensures the last row is
		// actually visible before the idle scroll state is reported, since that state at the end
		// is the moment the list asks for the next page.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForNetwork();
	}

	@Test
	public void communityVideoMoreOpensThePromotedList() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		// more3 on the main screen opens the promoted-programs list directly, without visiting the
		// programs tab. The portal data here gives that list three rows.
		click(main, R.id.more3);
		Activity promoted = start(started(main));
		assertEquals("节目推广列表", text(promoted, R.id.actionbar_title));
		assertEquals(3, count(list(promoted)));
		assertTrue(texts(list(promoted)).contains("春节联欢晚会"));
	}

	private static int count(AutoListView list) {
		// The adapter count includes AutoListView's header and footer views, and subtracting them
		// leaves only data rows. For example, 12 adapter entries with one header and one footer
		// give 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
