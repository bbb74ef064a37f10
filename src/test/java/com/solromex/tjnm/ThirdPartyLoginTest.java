/*
 * Robolectric tests of signing in through QQ and WeChat from LoginActivity. The ShareSDK test
 * account set in each test decides whether authorisation succeeds, and the portal's
 * login/checkOther and login/otherLogin routes decide whether the identity already has a phone
 * bound. The tests follow the path from the login screen through BindActivity to
 * MainContainerActivity. Along the way they check toasts, started intents and the users the portal
 * stores.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ThirdPartyLoginTest extends AppTestBase {

	@After
	public void signOut() {
		// With no QQ account set, QQ authorisation is expected to end as cancelled, so an account
		// left over from another test would break that expectation.
		for (String name : new String[] {QQ.NAME, Wechat.NAME}) {
			ShareSDK.setTestAccount(name, null, null);
			ShareSDK.getPlatform(name).removeAccount();
		}
	}

	/** Opens the third-party row and taps its child (0 QQ, 1 WeChat, 2 Weibo). */
	private LoginActivity signIn(int child) {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.third_login_title);
		click(((ViewGroup) login.findViewById(R.id.third_login)).getChildAt(child));
		waitForNetwork();
		return login;
	}

	@Test
	public void cancelledAuthorisationStaysOnTheLoginScreen() {
		LoginActivity login = signIn(0);
		assertEquals("授权操作已取消", toast());
		assertNull(started(login));
	}

	@Test
	public void anUnboundAccountIsBoundToAPhoneThenSignsInDirectly() {
		ShareSDK.setTestAccount(Wechat.NAME, "wx-openid-1", "微信用户");
		// The openid has no binding yet, so sign-in leads to BindActivity; WeChat, child 1,
		// carries markSource 2, while QQ uses 1.
		Intent bind = started(signIn(1));
		assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(2, bind.getIntExtra("markSource", 0));

		BindActivity activity = start(bind);
		type(activity, R.id.register_edttxt_phonenum, "13700000003");
		// Confirming before any code is typed is refused on the screen with a prompt.
		click(activity, R.id.register_confirm);
		assertEquals("请输入验证码", toast());
		click(activity, R.id.register_erificationcode_get);
		assertEquals("", text(activity, R.id.register_edttxt_erificationcode));
		assertEquals("验证码已发送", toast());
		// The code is read from the portal's stored SMS codes, and otherLogin uses it up.
		type(activity, R.id.register_edttxt_erificationcode, portal.accounts.code("13700000003"));
		click(activity, R.id.register_confirm);
		assertEquals(MainContainerActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals("微信用户", portal.accounts.user("13700000003").userName);
		// otherLogin made a new user with the third-party name and no password.
		assertNull(portal.accounts.user("13700000003").password);

		// The identity is bound now, so checkOther succeeds and no bind screen comes between.
		LoginActivity again = signIn(1);
		assertEquals(MainContainerActivity.class.getName(), started(again).getComponent().getClassName());
		assertEquals("13700000003", NMApplication.getInstance().getCurrentUserName());
	}

	@Test
	public void aBadPhoneIsRefusedOnTheBindScreen() {
		BindActivity activity = start(new Intent(app(), BindActivity.class)
				.putExtra("identityMark", "qq-1").putExtra("markSource", 1).putExtra("userName", "Q"));
		type(activity, R.id.register_edttxt_phonenum, "1370000");
		type(activity, R.id.register_edttxt_erificationcode, "123456");
		click(activity, R.id.register_confirm);
		assertEquals("请输入手机号码", toast());
		// A seven-digit phone is refused in the app before any request reaches the portal.
		assertTrue(portal.calls.isEmpty());
	}

	@Test
	public void aFailedBindCheckTakesTheProgressAway() {
		ShareSDK.setTestAccount(QQ.NAME, "qq-openid-2", "QQ用户");
		// The route now throws, so the bind check fails as a service error.
		portal.route("login/checkOther", call -> {
			throw new IllegalStateException("portal down");
		});
		LoginActivity login = signIn(0);
		assertEquals("服务无响应", toast());
		// The latest dialog is the progress dialog shown during the check, and it must be
		// dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started(login));
	}
}
