/*
 * Interface helpers for showing or hiding the soft keyboard, showing a short Toast and opening
 * AgreementActivity.
 */
package com.solromex.tjnm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solromex.tjnm.AgreementActivity;

/**
 * 界面相关
 */
public class UIUtil {

	/**
	 * 显示（true）或隐藏（false）软键盘
	 */
	public static void showSoftInput(Activity activity, boolean show) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// When nothing has focus, the decor view still supplies a window token, so hiding the
		// keyboard has a token to use.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (show) {
			// SHOW_IMPLICIT is a request that the system may decline.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开用户协议
	 */
	public static void toAgreementActivity(Context context) {
		// No NEW_TASK flag is added, so the context must be an Activity.
		context.startActivity(new Intent(context, AgreementActivity.class));
	}
}
