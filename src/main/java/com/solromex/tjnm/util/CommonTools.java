/*
 * Stateless helpers shared across screens: unit conversion, money rounding, price-unit lookup,
 * small EditText, TextView and Button tweaks, and activity launches with the extras "itemId",
 * "jsonStr" and "typeId". widthPixels and heightPixels are plain static fields. They read 0 until
 * some screen assigns them.
 */
package com.solromex.tjnm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 常用工具
 */
public class CommonTools {
	/** 轮播图高宽比 */
	public static final double BANNER_SCALE = 0.48;
	/** 屏幕宽度（由界面赋值） */
	public static int widthPixels;
	/** 轮播图高度（由界面赋值） */
	public static int heightPixels;

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 is 4.5, plus 0.5
		// gives 5 instead of the truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 金额保留两位小数（四舍五入）
	 */
	public static double getDoubleFormat(double value) {
		// Going through Double.toString avoids binary artifacts. new BigDecimal(2.675) is slightly
		// below 2.675 and would round to 2.67, while the string "2.675" rounds HALF_UP to 2.68.
		// NaN or infinity throws NumberFormatException.
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * 商品价格单位：type 从 1 起对应 units 的下标；缺少或未知的 type 没有单位
	 */
	public static String priceUnit(String[] units, int type) {
		// Example with three units: type 1 gives units[0], type 3 gives units[2], and type 0 or 4
		// gives "".
		return type >= 1 && type <= units.length ? units[type - 1] : "";
	}

	/**
	 * 输入框去掉首尾空白的内容
	 */
	public static String getETTextStr(EditText editText) {
		return editText.getText().toString().trim();
	}

	/**
	 * 设置文字并把光标移到末尾
	 */
	public static void setETSelection(EditText editText, String text) {
		editText.setText(text);
		// Reading the length after setText places the cursor after the last character; a null text
		// becomes empty, giving position 0.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * 订单状态文字：active 为正常颜色，false（已关闭）为灰色
	 */
	public static void setState(Context context, TextView statusTV, boolean active, int resId) {
		statusTV.setText(resId);
		// Uses the Resources.getColor overload without a theme.
		statusTV.setTextColor(context.getResources().getColor(
				active ? R.color.text_black : R.color.text_gray));
	}

	/**
	 * 按钮显示（VISIBLE）或隐藏（GONE）
	 */
	public static void setButtonVisible(Button button, boolean visible) {
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 用浏览器打开链接
	 */
	public static void hyperlink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A non-Activity context has no task to start into, so the NEW_TASK flag is added. If no
		// app handles the URL, startActivity throws ActivityNotFoundException.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 是否有界面能处理该 Intent（如拍照）
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// Lets callers check before startActivity, which would otherwise throw
		// ActivityNotFoundException. MATCH_DEFAULT_ONLY keeps only activities that accept implicit
		// launches in CATEGORY_DEFAULT.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * 微信已安装且支持支付接口
	 */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		// Short-circuits: the API-support check runs only when the app is installed.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public static void startCommonActivity(Context context, Class<?> cls) {
		// Unlike hyperlink, these overloads add no NEW_TASK flag, so they need an Activity
		// context.
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 带商品 id（"itemId"）打开界面
	 */
	public static void startCommonActivity(Context context, String itemId, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("itemId", itemId);
		context.startActivity(intent);
	}

	/**
	 * 带商品 JSON（"jsonStr"）和类型（"typeId"）打开界面
	 */
	public static void startCommonActivity(Context context, String jsonStr, int typeId, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("jsonStr", jsonStr);
		intent.putExtra("typeId", typeId);
		context.startActivity(intent);
	}
}
