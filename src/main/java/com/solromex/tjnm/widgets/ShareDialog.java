package com.solromex.tjnm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 分享弹框：选择 QQ、微信或微博后通过 ShareSDK 分享
 */
public class ShareDialog {

	/** 与 dialog_share 中三个选项的顺序一致 */
	private static final String[] PLATFORMS = { QQ.NAME, Wechat.NAME, SinaWeibo.NAME };

	private static ShareDialog instance;

	public static ShareDialog getInstance() {
		if (instance == null) {
			instance = new ShareDialog();
		}
		return instance;
	}

	/** 显示分享弹框 */
	public void showShare(final Context context, final String title, final String imgUrl, final String text,
			final String url) {
		final Dialog dialog = new Dialog(context, R.style.share_style);
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		for (int i = 0; i < PLATFORMS.length; i++) {
			final String name = PLATFORMS[i];
			view.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(context, name, title, imgUrl, text, url);
					dialog.dismiss();
				}
			});
		}
		dialog.setContentView(view);
		dialog.show();
	}

	private void share(final Context context, String name, String title, String imgUrl, String text, String url) {
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(context, R.string.share_completed);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(context, R.string.share_failed);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				toast(context, R.string.share_canceled);
			}
		});
		// 服务器下发的分享文字接在描述后面
		String shareStr = NMApplication.getInstance().shareStr;
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(TextUtils.isEmpty(shareStr) ? text : text + shareStr);
		sp.setImageUrl(imgUrl);
		sp.setUrl(url);
		platform.share(sp);
	}

	/** 回调可能不在主线程，提示放到主线程 */
	private void toast(final Context context, final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
