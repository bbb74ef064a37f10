/*
 * Covers sign-up, profile completion and password reset against the portal double.
 * RegisterActivity checks the phone, code and passwords on screen before anything is sent, and on
 * success hands the phone to RegisterPersonalInfoActivity. That screen saves a nickname, address
 * and optional avatar. fillIn follows the usual form order: phone, request a code, type the code
 * the portal issued for that phone, then both passwords. This lets each rule test change only the
 * field it checks. The avatar tests answer the gallery, camera and crop requests by hand, one of
 * them across an activity recreation.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.solromex.tjnm.datastructs.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

	private RegisterActivity fillIn(String phone, String pwd, String pwdConfirm) {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.register_edttxt_phonenum, phone);
		click(register, R.id.register_erificationcode_get);
		// Reads the code from the portal's account store, so the test never needs the SMS itself.
		type(register, R.id.register_edttxt_erificationcode, portal.accounts.code(phone));
		type(register, R.id.register_pwd, pwd);
		type(register, R.id.register_pwd_confirm, pwdConfirm);
		return register;
	}

	@Test
	public void registerWithTheSmsCodeThenCompleteTheProfile() {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.register_edttxt_phonenum, "13900000002");
		click(register, R.id.register_erificationcode_get);
		// Requesting a code leaves the code field empty, so the user still has to type it.
		assertEquals("", text(register, R.id.register_edttxt_erificationcode));
		assertEquals("验证码已发送", toast());
		type(register, R.id.register_edttxt_erificationcode, portal.accounts.code("13900000002"));
		type(register, R.id.register_pwd, "abc123");
		type(register, R.id.register_pwd_confirm, "abc123");
		click(register, R.id.register_confirm);

		// The result is set to RESULT_OK, and the profile screen is started with the same phone
		// under "phone".
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		Intent profile = started(register);
		assertEquals("13900000002", profile.getStringExtra("phone"));
		RegisterPersonalInfoActivity info = start(profile);
		type(info, R.id.personalinfo_nick, "李四");
		type(info, R.id.personalinfo_adress, "南开区");
		click(info, R.id.confirm);

		Accounts.User user = portal.accounts.user("13900000002");
		assertEquals("李四", user.userName);
		assertEquals("南开区", user.address);
		// With no avatar chosen, the profile is saved with userPic "0".
		assertEquals("0", user.userPic);
		assertTrue(info.isFinishing());
	}

	@Test
	public void completeTheProfileWithAnAvatarFromTheGallery() {
		loggedIn("13900000002");
		RegisterPersonalInfoActivity info = start(new Intent(app(), RegisterPersonalInfoActivity.class)
				.putExtra("phone", "13900000002"));
		click(info, R.id.personalinfo_head);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.choice_photo).performClick();
		// The first answer stands in for the gallery returning an image URI. The second stands in
		// for the crop returning an 8x8 bitmap under the "data" extra.
		answer(info, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		answer(info, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		type(info, R.id.personalinfo_nick, "李四");
		click(info, R.id.confirm);

		String picture = portal.accounts.user("13900000002").userPic;
		// The picture id stored on the account must name an upload the portal received.
		assertNotNull(portal.pictures.upload(picture));
	}

	@Test
	public void mismatchedPasswordsAndAnEmptyCodeAreRefusedOnTheScreen() {
		RegisterActivity register = fillIn("13900000002", "abc123", "abc124");
		click(register, R.id.register_confirm);
		// Each refused attempt shows its own toast, and neither creates the account checked at the
		// end.
		assertEquals("密码和确认密码不一样", toast());

		type(register, R.id.register_pwd_confirm, "abc123");
		type(register, R.id.register_edttxt_erificationcode, "");
		click(register, R.id.register_confirm);
		assertEquals("请输入验证码", toast());
		assertNull(portal.accounts.user("13900000002"));
	}

	@Test
	public void phoneAndPasswordRules() {
		// A four-character password and a six-character one containing a punctuation mark are both
		// refused with pwd_error.
		RegisterActivity register = fillIn("13900000002", "ab12", "ab12");
		click(register, R.id.register_confirm);
		assertEquals(register.getString(R.string.pwd_error), toast());

		type(register, R.id.register_pwd, "abc12!");
		click(register, R.id.register_confirm);
		assertEquals(register.getString(R.string.pwd_error), toast());

		View phone = register.findViewById(R.id.register_edttxt_phonenum);
		// The phone check result is shown once focus moves from the phone field to the password
		// field. A ten-digit number starting with 2 is reported as illegal, and an empty field as
		// null.
		phone.requestFocus();
		type(register, R.id.register_edttxt_phonenum, "2390000000");
		register.findViewById(R.id.register_pwd).requestFocus();
		assertEquals(register.getString(R.string.register_checkresult_illegal),
				text(register, R.id.register_phonenum_checkresult));
		type(register, R.id.register_edttxt_phonenum, "");
		phone.requestFocus();
		register.findViewById(R.id.register_pwd).requestFocus();
		assertEquals(register.getString(R.string.register_checkresult_null),
				text(register, R.id.register_phonenum_checkresult));

		// Confirming with an empty phone is refused by a toast.
		click(register, R.id.register_confirm);
		assertEquals("请输入手机号码", toast());
	}

	@Test
	public void theTermsOpenTheAgreement() {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.register_terms);
		AgreementActivity agreement = start(started(register));
		assertTrue(text(agreement, R.id.content).startsWith("用户协议"));
		assertEquals(agreement.getString(R.string.agreement_tip), text(agreement, R.id.actionbar_title));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() {
		// Seeds an existing account whose password is then reset.
		portal.accounts.addUser("13900000002", "abc123", "李四");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		type(forget, R.id.register_edttxt_phonenum, "13900000002");
		click(forget, R.id.register_erificationcode_get);
		assertEquals("", text(forget, R.id.register_edttxt_erificationcode));
		assertEquals("验证码已发送", toast());
		type(forget, R.id.register_edttxt_erificationcode, portal.accounts.code("13900000002"));
		type(forget, R.id.register_pwd, "xyz789");
		type(forget, R.id.register_pwd_confirm, "xyz789");
		click(forget, R.id.register_confirm);
		assertEquals("重置密码成功", toast());

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phonenum, "13900000002");
		type(login, R.id.login_pwd, "xyz789");
		click(login, R.id.login_login);
		// Logging in with the new password reaches MainContainerActivity, which shows the portal
		// stored it.
		assertEquals(MainContainerActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void aPhotoTakenWhileTheProfileScreenWasRecreatedIsCroppedAndACropWithoutAPictureSendsNothing() {
		Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "camera.example";
		app.activityInfo.name = "Camera";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(camera, app);
		ActivityController<RegisterPersonalInfoActivity> controller = Robolectric.buildActivity(RegisterPersonalInfoActivity.class,
				new Intent(app(), RegisterPersonalInfoActivity.class).putExtra("phone", "13900000002")).setup();
		click(controller.get(), R.id.personalinfo_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The output URI is read before recreation. The recreated screen must crop that same file,
		// so it has to keep the URI across recreate.
		Uri photo = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		RegisterPersonalInfoActivity info = controller.recreate().get();
		// The camera returns RESULT_OK with null data, leaving the picture only at the output URI.
		shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
		assertNotNull(photo);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(photo, crop.getData());
		// The crop result carries only an "output" URI and no bitmap, and no image upload may
		// reach the portal.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", photo));
		assertFalse(portal.calls.contains(Constant.IMG_UPLOAD));
	}
}
