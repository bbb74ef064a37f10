package com.solromex.tjnm;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTestBase {

	@Test
	public void registeredUserReachesTheTabs() {
		portal.accounts.addUser("13800000001", "abc123", "张三");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phonenum, "13800000001");
		type(login, R.id.login_pwd, "abc123");
		click(login, R.id.login_login);
		Intent next = started(login);
		assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", NMApplication.getInstance().getCurrentUserName());
	}

	@Test
	public void wrongPasswordShowsThePortalsMessage() {
		portal.accounts.addUser("13800000001", "abc123", "张三");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phonenum, "13800000001");
		type(login, R.id.login_pwd, "wrong1");
		click(login, R.id.login_login);
		assertEquals("手机号或密码错误", toast());
		assertNull(started(login));
	}
}
