/*
 * Exercises the prize draw and what follows it. LotteryActivityActivity loads the portal's draw
 * page for the app's uuId, and the page's alert text is handed to its WebChromeClient, which shows
 * a prize dialog. Won prizes are listed in LotteryListActivity, where a physical prize opens
 * AddAddressActivity to take a delivery address. draw fetches the page over HTTP itself, and each
 * call moves through the portal's sequence of outcomes. onlyPhysicalPrizesOpenTheAddressScreen
 * shows this: three calls give a physical prize, no prize and phone credit, in that order.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceLotteryTest extends AppTestBase {

	private String url;

	@Before
	public void logIn() {
		loggedIn("13800000001");
		// Builds the same URL the lottery WebView is expected to load, from the logged-in app's
		// uuId.
		url = portal.url() + "winPrize/html?uuId=" + NMApplication.getInstance().getUuId();
	}

	/** Fetches the lottery page as the WebView would and returns the text of its alert. */
	private String draw() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\A" delimiter makes the scanner return the whole body as one token, and the
			// pattern captures the quoted argument of the page's alert call.
			Matcher alert = Pattern.compile("alert\\(\"(.*)\"\\)").matcher(in.useDelimiter("\\A").next());
			assertTrue(alert.find());
			return alert.group(1);
		}
	}

	/** Hands the alert to the page's WebChromeClient; returns the dialog it opens. */
	private Dialog alert(WebView webView, String text, boolean[] confirmed) {
		// Confirming the result sets confirmed[0], so a test can check that the dialog's button
		// confirms the page's JsResult.
		JsResult result = new JsResult(r -> confirmed[0] = true);
		// onJsAlert must return true, which means the client shows its own dialog in place of the
		// default alert.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, text, result));
		return ShadowDialog.getLatestDialog();
	}

	private LotteryListActivity records() {
		return start(LotteryListActivity.class);
	}

	private String row(LotteryListActivity list, int i) {
		ListView view = (ListView) list.findViewById(R.id.list_view);
		return String.join(" ", texts(view.getAdapter().getView(i, null, view)));
	}

	/** Taps prize row i; returns the intent it started, or null. */
	private Intent tap(LotteryListActivity list, int i) {
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, i, i);
		return started(list);
	}

	@Test
	public void pageAlertOpensThePrizeDialog() throws Exception {
		LotteryActivityActivity lottery = start(LotteryActivityActivity.class);
		WebView webView = (WebView) lottery.findViewById(R.id.webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		boolean[] confirmed = {false};
		Dialog dialog = alert(webView, draw(), confirmed);
		assertEquals("获得 ”高清机顶盒“", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		click(dialog.findViewById(R.id.confirm));
		assertTrue(confirmed[0]);
		assertFalse(dialog.isShowing());

		// The second draw wins nothing. Its dialog hides the title and offers a retry label on the
		// confirm button.
		dialog = alert(webView, draw(), confirmed);
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
		assertEquals("再来一次", ((TextView) dialog.findViewById(R.id.confirm)).getText().toString());

		click(lottery, R.id.actionbar_right);
		LotteryListActivity list = start(started(lottery));
		// Only one record exists, because the second draw won nothing.
		assertEquals(1, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
		assertTrue(row(list, 0), row(list, 0).startsWith("大转盘 中奖时间：") && row(list, 0).contains("高清机顶盒"));
	}

	@Test
	public void physicalPrizeTakesAnAddressOnce() throws Exception {
		draw();
		LotteryListActivity list = records();
		Intent intent = tap(list, 0);
		AddAddressActivity add = start(intent);
		assertEquals("保存", text(add, R.id.actionbar_right));
		type(add, R.id.content_consignee, "张三");
		type(add, R.id.content_phone, "13900000002");
		type(add, R.id.content_adress, "幸福路2号");
		click(add, R.id.actionbar_right);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("收货信息已提交", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// The add-address result is passed back by hand so the list reloads. The row then ends
		// with the consignee and address just saved.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
		waitForNetwork();
		assertTrue(row(list, 0), row(list, 0).endsWith("收货人： 张三 收货地址： 幸福路2号"));
		add = start(tap(list, 0));
		// Once an address is on record, the form is read-only and the save action is disabled with
		// an empty label.
		assertFalse(add.findViewById(R.id.content_adress).isEnabled());
		assertFalse(add.findViewById(R.id.actionbar_right).isEnabled());
		assertEquals("", text(add, R.id.actionbar_right));
	}

	@Test
	public void addressFormRefusesBadEntries() throws Exception {
		draw();
		AddAddressActivity add = start(tap(records(), 0));
		// Each row holds consignee, phone, address and the expected toast: a seven-digit phone, an
		// empty consignee and an empty address. None may open the confirm dialog.
		String[][] cases = {{"张三", "1390000", "幸福路2号", "请输入手机号码"}, {"", "13900000002", "幸福路2号", "收货人不能为空"},
				{"张三", "13900000002", "", "收货地址不能为空"}};
		for (String[] c : cases) {
			type(add, R.id.content_consignee, c[0]);
			type(add, R.id.content_phone, c[1]);
			type(add, R.id.content_adress, c[2]);
			click(add, R.id.actionbar_right);
			assertEquals(c[3], toast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void onlyPhysicalPrizesOpenTheAddressScreen() throws Exception {
		assertEquals("高清机顶盒", draw());
		assertEquals("谢谢参与", draw());
		assertEquals("10元话费", draw());
		LotteryListActivity list = records();
		assertEquals(2, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
		assertTrue(row(list, 1), row(list, 1).endsWith("10元话费"));
		// The phone-credit prize in row 1 starts nothing, while the physical prize in row 0 opens
		// the address screen.
		assertNull(tap(list, 1));
		assertEquals(AddAddressActivity.class.getName(), tap(list, 0).getComponent().getClassName());
	}
}
