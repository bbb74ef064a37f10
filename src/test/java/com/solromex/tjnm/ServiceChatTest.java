/*
 * Tests the customer-service chat on the Easemob client. A typed message is sent to the portal,
 * clears the input and shows as the first bubble. An agent's reply delivered through EMChatManager
 * appears as a second row with a different view type. An empty message is refused without reaching
 * the list or the portal. freshChatClient runs before each test so the ClientServer singleton
 * works against the current test's application.
 */
package com.solromex.tjnm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.solromex.tjnm.hx.ClientServer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ServiceChatTest extends AppTestBase {

	/**
	 * ClientServer is a process-wide singleton that NMApplication initialises once; Robolectric makes a
	 * new Application per test, so when it still holds an earlier test's application it is replaced by
	 * a fresh instance initialised as the app does.
	 */
	@Before
	public void freshChatClient() throws Exception {
		// Reads the private context field by reflection. If it is not the current application, the
		// private instance field is cleared so getInstance builds a new singleton, which is then
		// initialised with this application.
		Field context = ClientServer.class.getDeclaredField("mApplicationContext");
		context.setAccessible(true);
		if (context.get(ClientServer.getInstance()) != app()) {
			Field instance = ClientServer.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			ClientServer.getInstance().init(app());
		}
	}

	private String bubble(ChatActivity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Builds the row view straight from the adapter, so the text check does not depend on the
		// list having laid out.
		return text(list.getAdapter().getView(i, null, list));
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.chat_sendinfo_text)).getText().toString();
	}

	@Test
	public void messageGoesToThePortalAndRepliesShow() {
		loggedIn("13800000001");
		ChatActivity chat = start(ChatActivity.class);
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
		type(chat, R.id.msgText, "电视没有信号");
		click(chat, R.id.replay_commit_btn);
		assertEquals(Collections.singletonList("电视没有信号"), portal.service.messages("13800000001"));
		// The input field is cleared after a successful send.
		assertEquals("", text(chat, R.id.msgText));
		assertEquals("电视没有信号", bubble(chat, 0));

		EMChatManager.getInstance().deliverMessage("service_agent01", "您好，请重启机顶盒");
		waitFor(() -> ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount() == 2);
		ListView list = (ListView) chat.findViewById(R.id.list);
		// View type 0 is the sent message and 1 the received reply, so each bubble uses its own
		// layout.
		assertEquals(Arrays.asList(0, 1), Arrays.asList(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(1)));
		assertEquals("您好，请重启机顶盒", bubble(chat, 1));
	}

	@Test
	public void emptyMessageIsRefused() {
		loggedIn("13800000001");
		ChatActivity chat = start(ChatActivity.class);
		click(chat, R.id.replay_commit_btn);
		assertEquals("不可以发送空消息", toast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(0, portal.service.messages("13800000001").size());
	}
}
