package com.solromex.tjnm;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TabsTest extends AppTestBase {

	@Test
	public void communityTabOpens() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		assertTrue(main.findViewById(R.id.hot_content).isShown());
	}
}
