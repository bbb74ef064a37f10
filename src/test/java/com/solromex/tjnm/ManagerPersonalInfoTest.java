/*
 * Covers the personal info screen and the screens it opens: saving an edited nickname, phone and
 * address, setting or changing the password, checking for an update and logging out. Assertions
 * read the portal's user object directly, so saved or refused edits are seen where the portal
 * keeps them. Both the password change and the log-out button end by handing a LOGOUT intent to a
 * MainContainerActivity that tabs() started before the screen under test. assertLoggedOut then
 * checks that the tabs finish, that login starts without signing in again and that the login
 * preferences are reset.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import im.fir.sdk.FIR;
import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerPersonalInfoTest extends ManagerTestBase {

	@After
	public void noVersion() {
		// The test version JSON is static, so it is cleared after each test to keep a version set
		// in one test out of the next.
		FIR.setTestVersionJson(null);
	}

	@Test
	public void editNamePhoneAndAddressAndSave() {
		Accounts.User user = loggedIn("13800000001");
		// The address is set before the screen starts, so seeing it on screen shows that it is
		// loaded from the portal user.
		user.address = "旧地址";
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		assertEquals("用户0001", text(info, R.id.personalinfo_nick));
		assertEquals("旧地址", text(info, R.id.personalinfo_adress));
		type(info, R.id.personalinfo_nick, "老王");
		type(info, R.id.personalinfo_phonenum, "13900000009");
		type(info, R.id.personalinfo_adress, "河东区十一经路3号");
		click(info, R.id.actionbar_right);
		assertEquals("个人信息已更新", toast());
		assertEquals("老王", user.userName);
		assertEquals("13900000009", user.userPhone);
		assertEquals("河东区十一经路3号", user.address);
		assertTrue(info.isFinishing());
		// The result intent tells the caller through its dosomething extra that the data was
		// saved.
		assertEquals("save", shadowOf(info).getResultIntent().getStringExtra("dosomething"));
	}

	@Test
	public void aBadPhoneAnEmptyNameAndAnEmptyAddressAreRefused() {
		Accounts.User user = loggedIn("13800000001");
		user.address = "旧地址";
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		// Each case is nickname, phone, address and the expected toast. Only one field is bad per
		// case, so each rule is hit alone; for example, a 7-digit phone fails the phone check.
		String[][] cases = {{"老王", "1390000", "新地址", "请输入手机号码"}, {"", "13900000009", "新地址", "请输入昵称"},
				{"老王", "13900000009", "", "请输入地址"}};
		for (String[] c : cases) {
			type(info, R.id.personalinfo_nick, c[0]);
			type(info, R.id.personalinfo_phonenum, c[1]);
			type(info, R.id.personalinfo_adress, c[2]);
			click(info, R.id.actionbar_right);
			assertEquals(c[3], toast());
		}
		assertEquals("旧地址", user.address);
		assertFalse(info.isFinishing());
	}

	@Test
	public void changingThePasswordLogsOut() {
		Accounts.User user = loggedIn("13800000001");
		// The tabs must be running before the password change so that the LOGOUT intent has
		// something to close.
		ActivityController<MainContainerActivity> tabs = tabs();
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		click(info, R.id.personalinfo_modifypwd);
		PersonalInfoModifyPwdActivity pwd = start(opened(info, PersonalInfoModifyPwdActivity.class));
		assertTrue(shown(pwd.findViewById(R.id.mydifypwd_item_oldPwd)));
		type(pwd, R.id.mydifypwd_item_oldPwd_edt, "wrong1");
		type(pwd, R.id.mydifypwd_item_newPwd_edt, "xyz789");
		type(pwd, R.id.mydifypwd_item_confirmPwd_edt, "xyz789");
		click(pwd, R.id.modifypwd_confirm);
		assertEquals("原密码错误", toast());
		// Only the old password is retyped; the new and confirm fields still hold xyz789.
		type(pwd, R.id.mydifypwd_item_oldPwd_edt, "abc123");
		click(pwd, R.id.modifypwd_confirm);
		assertEquals("xyz789", user.password);
		assertTrue(pwd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
		// The personal info screen started the password screen for a result; handing it RESULT_OK
		// makes it open MainContainerActivity with the logout intent.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertLoggedOut(tabs, opened(info, MainContainerActivity.class));
	}

	@Test
	public void aUserWithoutAPasswordSetsOne() {
		Accounts.User user = loggedIn("13800000001");
		user.password = null;
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		click(info, R.id.personalinfo_modifypwd);
		PersonalInfoModifyPwdActivity pwd = start(opened(info, PersonalInfoModifyPwdActivity.class));
		// With no password stored, the old-password row is gone and a new password is set without
		// it.
		assertEquals(View.GONE, pwd.findViewById(R.id.mydifypwd_item_oldPwd).getVisibility());
		type(pwd, R.id.mydifypwd_item_newPwd_edt, "first1");
		type(pwd, R.id.mydifypwd_item_confirmPwd_edt, "first1");
		click(pwd, R.id.modifypwd_confirm);
		assertEquals("first1", user.password);
		assertTrue(pwd.isFinishing());
	}

	@Test
	public void aNewPasswordThatBreaksTheRuleShowsTheRule() {
		Accounts.User user = loggedIn("13800000001");
		start(PersonalInfoActivity.class);
		PersonalInfoModifyPwdActivity pwd = start(PersonalInfoModifyPwdActivity.class);
		type(pwd, R.id.mydifypwd_item_oldPwd_edt, "abc123");
		// The bad values are too short (3), contain a character that is neither letter nor digit,
		// and are too long (17). Each breaks the rule of 6 to 16 letters or digits, which is shown
		// in the tip view rather than in a toast.
		for (String bad : new String[] {"abc", "abc_123", "abcdefghijklmnopq"}) {
			type(pwd, R.id.mydifypwd_item_newPwd_edt, bad);
			type(pwd, R.id.mydifypwd_item_confirmPwd_edt, bad);
			click(pwd, R.id.modifypwd_confirm);
			assertEquals("密码须为6-16位字母或数字", text(pwd, R.id.modifypwd_tip));
			assertTrue(shown(pwd.findViewById(R.id.modifypwd_tip)));
		}
		type(pwd, R.id.mydifypwd_item_newPwd_edt, "xyz789");
		type(pwd, R.id.mydifypwd_item_confirmPwd_edt, "xyz788");
		click(pwd, R.id.modifypwd_confirm);
		assertEquals("新密码和确认密码不一致", text(pwd, R.id.modifypwd_tip));
		// Neither refusal reaches the portal, so the old password stands.
		assertEquals("abc123", user.password);
	}

	@Test
	public void checkForUpdateFailsWithoutAServiceAndOffersANewerVersion() {
		loggedIn("13800000001");
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		click(info, R.id.personalinfo_update);
		assertTrue(ShadowToast.showedToast("检查中..."));
		// With no test version set, the check fails after its progress toast.
		assertEquals("检查更新失败", toast());
		FIR.setTestVersionJson("{\"version\":99,\"versionShort\":\"2.0.1\",\"changelog\":\"修复问题\","
				+ "\"installUrl\":\"http://127.0.0.1:9/app.apk\",\"name\":\"tjnm.apk\"}");
		click(info, R.id.personalinfo_update);
		// The newer version is offered with versionShort, not the numeric version, in its title.
		assertEquals("检测到新版本 v2.0.1", dialogText(R.id.title));
		clickInDialog(R.id.cancel);
	}

	@Test
	public void logOutClosesTheTabsAndOpensLoginWithoutAutoLogin() {
		loggedIn("13800000001");
		ActivityController<MainContainerActivity> tabs = tabs();
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		click(info, R.id.personalinfo_exit_account);
		assertLoggedOut(tabs, opened(info, MainContainerActivity.class));
	}

	private ActivityController<MainContainerActivity> tabs() {
		ActivityController<MainContainerActivity> tabs = Robolectric.buildActivity(MainContainerActivity.class).setup();
		// Waits until the tabs' first loads are answered before the test goes on.
		waitForNetwork();
		return tabs;
	}

	/** Hands the LOGOUT intent to the running tabs: they close, and login opens without auto-login. */
	private void assertLoggedOut(ActivityController<MainContainerActivity> tabs, Intent logout) {
		assertEquals("LOGOUT", logout.getStringExtra("FLAG"));
		tabs.newIntent(logout);
		assertTrue(tabs.get().isFinishing());
		LoginActivity login = start(opened(tabs.get(), LoginActivity.class));
		// Login starts nothing, so it does not sign back in. Both preference checks use defaults
		// that a missing key would fail: true for isAutoLogin and an empty uuid.
		assertNull(started(login));
		assertFalse(app().getSharedPreferences("login", 0).getBoolean("isAutoLogin", true));
		assertEquals("none", app().getSharedPreferences("login", 0).getString("uuid", ""));
	}
}
