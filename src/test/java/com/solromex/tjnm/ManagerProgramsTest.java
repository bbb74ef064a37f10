/*
 * Tests the My programs screen that manager grid entry 4 opens for the default card. Its pager
 * holds the selected terminal's ordered programs on page 0 and the orderable catalogue on page 1,
 * which loads a page at a time. Ordering goes from a catalogue row to the detail screen and a
 * confirmation dialog; unsubscribing goes from an ordered row's button through another dialog. The
 * portal's boss fake keeps each terminal's ordered list, which the tests read after ordering or
 * unsubscribing.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.widgets.AutoListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerProgramsTest extends ManagerTestBase {

	/** My programs (grid entry 4) for a user whose default card is cardId. */
	private MyCardDetailsProgramActivity programs(String cardId) throws Exception {
		Accounts.User user = loggedIn("13800000001");
		portal.boss.bind(user, cardId, 1);
		MainContainerActivity main = managerTab();
		tapRow((GridView) main.findViewById(R.id.grid_manager), 4);
		return start(opened(main, MyCardDetailsProgramActivity.class));
	}

	/** The list of page 0 (ordered) or 1 (orderable). */
	private static ListView list(MyCardDetailsProgramActivity programs, int page) {
		// Pager fragments are tagged android:switcher:<pager id>:<position>, so a page is found
		// only after the pager has created it.
		return (ListView) programs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.order_content + ":" + page).getView().findViewById(R.id.list_view);
	}

	private static int rows(ListView list) {
		// The count includes the list's header and footer views; subtracting them leaves only the
		// data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void loadMore(ListView list) {
		// Selects the second-to-last item, lets the layout run on the main looper, then reports an
		// idle scroll, which asks for the next page; waitForNetwork lets the answer arrive.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		((AutoListView) list).onScrollStateChanged(list, 0);
		waitForNetwork();
	}

	/** Opens orderable row i, taps 立即订购 and confirms; returns the detail screen. */
	private MyCardDetailsProgramActivityOrderableProgramDetailsActivity order(MyCardDetailsProgramActivity programs, int i) {
		tapRow(list(programs, 1), i);
		MyCardDetailsProgramActivityOrderableProgramDetailsActivity details =
				start(opened(programs, MyCardDetailsProgramActivityOrderableProgramDetailsActivity.class));
		click(details, R.id.buy);
		assertEquals("确认要订购吗？", dialogText(R.id.title));
		clickInDialog(R.id.confirm);
		return details;
	}

	private void unsubscribeRow(MyCardDetailsProgramActivity programs, int i) {
		click(row(list(programs, 0), i).findViewById(R.id.cancel_order));
		assertEquals("确认要退订节目吗？", dialogText(R.id.title));
		clickInDialog(R.id.confirm);
	}

	@Test
	public void myProgramsShowTheTerminalsOrderedProgramsAndTheCataloguePageByPage() throws Exception {
		MyCardDetailsProgramActivity programs = programs(CARD);
		assertEquals("切换终端", text(programs, R.id.actionbar_right));
		ListView ordered = list(programs, 0);
		assertEquals("[P1002, 央视高清, ￥10.00, 租赁, 频道, 高清包, 2015-01-01-2015-12-31, 退订]", texts(row(ordered, 0)).toString());
		// Picking the second terminal replaces the list with that terminal's single ordered
		// program.
		pick(0, 1);
		assertEquals("P1003", texts(row(ordered, 0)).get(0));
		assertEquals(1, rows(ordered));

		click(programs, R.id.orderable);
		assertTrue(programs.findViewById(R.id.orderable).isSelected());
		ListView orderable = list(programs, 1);
		assertEquals(10, rows(orderable));
		assertEquals("[高清频道包, 30.00]", texts(row(orderable, 0)).toString());
		loadMore(orderable);
		// The catalogue has 12 programs: page one gives 10, the next load adds the last 2, and a
		// further load adds none.
		assertEquals(12, rows(orderable));
		loadMore(orderable);
		assertEquals(12, rows(orderable));
	}

	@Test
	public void orderAProgramAfterConfirmingAndUnsubscribeAnOrderedOne() throws Exception {
		MyCardDetailsProgramActivity programs = programs(CARD);
		click(programs, R.id.orderable);
		tapRow(list(programs, 1), 2);
		Intent open = opened(programs, MyCardDetailsProgramActivityOrderableProgramDetailsActivity.class);
		assertEquals("2003", open.getStringExtra("productId"));
		// The detail intent names the product and the selected terminal's subscriber id.
		assertEquals("91002", open.getStringExtra("subscriberId"));
		MyCardDetailsProgramActivityOrderableProgramDetailsActivity details = start(open);
		assertEquals("卫视高清", text(details, R.id.videoName));
		assertEquals("10.00", text(details, R.id.price));
		assertEquals(portal.params.values.getString("reminder"), text(details, R.id.tip));
		click(details, R.id.buy);
		// Cancelling the confirmation leaves the detail screen open and orders nothing.
		clickInDialog(R.id.cancel);
		assertFalse(details.isFinishing());

		details = order(programs, 2);
		assertEquals("订购成功", toast());
		assertTrue(details.isFinishing());
		// After RESULT_OK is passed back, the catalogue no longer holds the ordered program and
		// falls from 10 to 9 rows.
		answer(programs, Activity.RESULT_OK, null);
		assertEquals(9, rows(list(programs, 1)));
		assertEquals("影视大片", ((JSONObject) list(programs, 1).getItemAtPosition(5)).getString("productName"));
		click(programs, R.id.actionbar_right);
		// Back on the first terminal, its ordered list now holds two programs, with the new one
		// second.
		pick(0, 0);
		ListView ordered = list(programs, 0);
		assertEquals(2, rows(ordered));
		assertEquals("卫视高清", texts(row(ordered, 1)).get(1));

		unsubscribeRow(programs, 0);
		assertEquals("退订成功", toast());
		assertEquals(1, rows(ordered));
		// After P1002 is unsubscribed, the portal keeps only P1003 for that terminal.
		JSONArray left = portal.boss.terminal(portal.boss.customer(CARD), "subscriberId", "91002").getJSONArray("ordered");
		assertEquals(1, left.length());
		assertEquals("P1003", left.getJSONObject(0).getString("productCode"));
	}

	@Test
	public void aTerminalThatIsNotValidCannotOrderOrUnsubscribe() throws Exception {
		MyCardDetailsProgramActivity programs = programs(CARD);
		// The second terminal is not valid, so both unsubscribing and ordering are refused and its
		// one ordered program remains.
		pick(0, 1);
		unsubscribeRow(programs, 0);
		assertEquals("不可以退订", toast());
		assertEquals(1, rows(list(programs, 0)));
		click(programs, R.id.orderable);
		MyCardDetailsProgramActivityOrderableProgramDetailsActivity details = order(programs, 0);
		assertEquals("不可以订购", toast());
		assertFalse(details.isFinishing());
		assertEquals(1, portal.boss.terminal(portal.boss.customer(CARD), "subscriberId", "91003").getJSONArray("ordered").length());
	}

	@Test
	public void aCataloguePageThatFailedToLoadIsAskedForAgain() throws Exception {
		MyCardDetailsProgramActivity programs = programs(CARD);
		click(programs, R.id.orderable);
		ListView orderable = list(programs, 1);
		// Nothing answers on port 1, so this load fails. The static URL is restored before the
		// retry, which still gets page two and brings the total to 12.
		Constant.ServerURL = "http://127.0.0.1:1/nm-portal/";
		loadMore(orderable);
		Constant.ServerURL = portal.url();
		loadMore(orderable);
		assertEquals(12, rows(orderable));
	}

	@Test
	public void playHandsTheProgramVideoToAnMp4Player() throws Exception {
		MyCardDetailsProgramActivity programs = programs(CARD);
		click(programs, R.id.orderable);
		tapRow(list(programs, 1), 0);
		MyCardDetailsProgramActivityOrderableProgramDetailsActivity details =
				start(opened(programs, MyCardDetailsProgramActivityOrderableProgramDetailsActivity.class));
		installPlayer(details, "video/mp4");
		// With activity checking on, starting an activity that nothing handles throws, so the play
		// click must resolve to the player installed for video/mp4.
		shadowOf(details.getApplication()).checkActivities(true);
		click(details, R.id.program_play);
		assertEquals("video/mp4", started(details).getType());
	}

	@Test
	public void withNoOtherTerminalNothingCanBeOrdered() throws Exception {
		MyCardDetailsProgramActivity programs = programs(CARD2);
		// CARD2 offers no terminal: the screen toasts on open, hides the switch button and lists
		// no ordered programs. Both the catalogue tab and the buy button then refuse with the
		// no-set-top-box message.
		assertEquals("没有终端可以选择", toast());
		assertFalse(shown(programs.findViewById(R.id.actionbar_right)));
		assertEquals(0, rows(list(programs, 0)));
		click(programs, R.id.orderable);
		assertEquals("您还未绑定机顶盒，无法订购节目", toast());
		tapRow(list(programs, 1), 0);
		click(start(opened(programs, MyCardDetailsProgramActivityOrderableProgramDetailsActivity.class)), R.id.buy);
		assertEquals("您还未绑定机顶盒，无法订购节目", toast());
	}
}
