/*
 * Tests the tab hosts: MainContainerActivity's four tabs, each showing only its own page and
 * selecting only its own image, and the older MainTabActivity with a ViewPager of four pages. The
 * last test checks that the manager tab's request still reaches the portal when its answer comes
 * after the host has been destroyed.
 */
package com.solromex.tjnm;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TabsTest extends AppTestBase {

	/**
	 * TABS, IMAGES and PAGES line up by index: entry i of each belongs to the same tab.
	 */
	private static final int[] TABS = {R.id.community_layout, R.id.program_layout, R.id.shop_layout, R.id.manager_layout};
	private static final int[] IMAGES = {R.id.community_image, R.id.program_image, R.id.shop_image, R.id.manager_image};
	/** A view that only the tab's own page holds. */
	private static final int[] PAGES = {R.id.hot_content, R.id.program_content, R.id.vp_shop, R.id.grid_manager};

	@Test
	public void switchBetweenTheFourTabs() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		assertTrue(main.findViewById(R.id.hot_content).isShown());
		// Goes from the last tab down so the first tab, shown at start, is also reached by a
		// click.
		for (int tab = 3; tab >= 0; tab--) {
			click(main, TABS[tab]);
			for (int other = 0; other < TABS.length; other++) {
				// A page not yet built has no view, which counts as not shown.
				assertEquals(other == tab, main.findViewById(PAGES[other]) != null && main.findViewById(PAGES[other]).isShown());
				assertEquals(other == tab, main.findViewById(IMAGES[other]).isSelected());
			}
		}
	}

	@Test
	public void theOlderPagerHostShowsItsFourPages() {
		loggedIn("13800000001");
		MainTabActivity tabs = start(MainTabActivity.class);
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(tabs.findViewById(R.id.community_image).isSelected());
		click(tabs, R.id.manager_layout);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tabs.findViewById(R.id.manager_image).isSelected());
		assertFalse(tabs.findViewById(R.id.community_image).isSelected());
	}

	@Test
	public void anExpiredSessionAnsweredAfterTheTabsCloseIsDropped() {
		loggedIn("13800000001");
		ActivityController<MainContainerActivity> main = Robolectric.buildActivity(MainContainerActivity.class).setup();
		waitForNetwork();
		// The session id is replaced before the manager tab's request goes out.
		NMApplication.getInstance().setUuId("expired");
		// The portal answers the manager tab's request only after the screen has gone.
		synchronized (portal) {
			main.get().findViewById(R.id.manager_layout).performClick();
			// Pause, stop and destroy run in lifecycle order while the monitor on portal is still
			// held.
			main.pause().stop().destroy();
		}
		waitForNetwork();
		// Proves the request was sent; the test passes only if handling the late answer threw
		// nothing.
		assertTrue(portal.calls.contains("interceptor/cablebutler/index"));
	}
}
