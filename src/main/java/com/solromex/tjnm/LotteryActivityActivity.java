/*
 * Shows the lottery web page in a WebView, with the current user's uuId added as a query
 * parameter, and opens LotteryListActivity from the action bar's right text. Links stay inside the
 * same WebView. The page's JavaScript alert() calls are shown in a non-cancelable custom dialog.
 * "谢谢参与" offers another try; any other message is shown as the prize won. The alert is completed
 * only when the dialog's button is pressed.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.Constant;

public class LotteryActivityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_activity);

		initActionBar();
		initView();
	}

	private void initActionBar() {
		setTitleByStr("抽奖活动");
		setRightTextStr("中奖记录");
	}

	public void clickActionBarRight(View view) {
		Intent intent = new Intent(this, LotteryListActivity.class);
		startActivity(intent);
	}

	private void initView() {
		WebView webView = (WebView) findViewById(R.id.webview);
		String url = Constant.ServerURL + Constant.LOTTERY_ACTIVITY + "?uuId=" + NMApplication.getInstance().getUuId();
		webView.loadUrl(url);

		// 打开网页时不调用系统浏览器， 而是在本WebView中显示
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the URL here keeps navigation in this WebView
				// instead of handing it to another app.
				return true;
			}
		});

		// 让该界面支持js脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条样式
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Java和JavaScript之间通过WebChromeClient类处理对话框，网站图标，网站title，加载进度等
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_lottery, null);

				ImageView img = (ImageView) dialogView.findViewById(R.id.img);
				TextView title = (TextView) dialogView.findViewById(R.id.title);
				Button confirm = (Button) dialogView.findViewById(R.id.confirm);

				// Only this exact message is treated as a no-win result.
				if (message.equals("谢谢参与")) {
					title.setVisibility(View.GONE);
					confirm.setText("再来一次");
				} else {
					title.setVisibility(View.VISIBLE);
					title.setText("获得 ”" + message + "“");

					confirm.setText("确定");
				}

				final Dialog dialog = new Dialog(mContext, R.style.exit_edit_dialog);
				dialog.setContentView(dialogView);
				// The dialog cannot be dismissed by back or an outside tap, so the confirm button
				// is the only path to result.confirm().
				dialog.setCancelable(false);
				dialog.show();

				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Confirming the JsResult ends the alert() call that the page is waiting
						// on.
						result.confirm();
					}
				});

				// Returning true marks the alert as handled, so the WebView shows no default
				// dialog of its own.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
