/*
 * Tests of the login screen and of session handling. They cover a registered user reaching the
 * tabs with auto-login stored, a wrong password showing the portal's message, a malformed phone
 * refused before any request, a stored session skipping the login request, and an expired session
 * sending the user back to login. logIn types the phone and password, then taps login.
 */
package com.solromex.tjnm;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

	/**
	 * Returns the login screen so the test can inspect what it started.
	 */
	private LoginActivity logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phonenum, phone);
		type(login, R.id.login_pwd, password);
		click(login, R.id.login_login);
		return login;
	}

	@Test
	public void registeredUserReachesTheTabs() {
		portal.accounts.addUser("13800000001", "abc123", "张三");
		LoginActivity login = logIn("13800000001", "abc123");
		Intent next = started(login);
		assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", NMApplication.getInstance().getCurrentUserName());
		// A successful login stores isAutoLogin as true in the login preferences.
		assertTrue(app().getSharedPreferences("login", 0).getBoolean("isAutoLogin", false));
	}

	@Test
	public void wrongPasswordShowsThePortalsMessage() {
		portal.accounts.addUser("13800000001", "abc123", "张三");
		LoginActivity login = logIn("13800000001", "wrong1");
		assertEquals("手机号或密码错误", toast());
		// No next screen is started after the refusal.
		assertNull(started(login));
	}

	@Test
	public void aPhoneThatIsNoMobileNumberIsRefusedBeforeSending() {
		LoginActivity login = logIn("12345", "abc123");
		assertEquals("请输入手机号码", toast());
		// portal.calls stays empty, so the phone was rejected locally and nothing was sent.
		assertTrue(portal.calls.isEmpty());
		assertNull(started(login));
	}

	@Test
	public void storedSessionLogsInAutomatically() {
		loggedIn("13800000001");
		LoginActivity login = start(LoginActivity.class);
		assertEquals(MainContainerActivity.class.getName(), started(login).getComponent().getClassName());
		// With a stored session the main screen starts without any portal call.
		assertTrue(portal.calls.isEmpty());
	}

	@Test
	public void expiredSessionReturnsToLoginWithAutoLoginOff() {
		loggedIn("13800000001");
		// The portal does not know this id, so the next request is answered as an expired login.
		// That sends the user back to login, turns auto-login off and finishes the screen.
		NMApplication.getInstance().setUuId("unknown");
		RegisterPersonalInfoActivity info = start(new Intent(app(), RegisterPersonalInfoActivity.class)
				.putExtra("phone", "13800000001"));
		type(info, R.id.personalinfo_nick, "张三");
		click(info, R.id.confirm);
		assertEquals("登录已过期，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), started(info).getComponent().getClassName());
		assertFalse(app().getSharedPreferences("login", 0).getBoolean("isAutoLogin", true));
		assertTrue(info.isFinishing());
	}
}
