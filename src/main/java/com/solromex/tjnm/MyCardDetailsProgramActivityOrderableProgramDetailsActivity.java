/*
 * Shows one orderable program's details and lets the user play its video or order it. onCreate
 * sends two requests: the details by the "productId" intent extra, and a tip looked up with the
 * key "reminder". Both requests are tagged with the class's simple name so that onDestroy can
 * cancel them together. The details reply fills the views and stores the video path in mVideoUrl,
 * which the play button reads. Ordering goes from onClick through confirmOrder's dialog to
 * doOrder, whose success reply sets RESULT_OK and closes the screen.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 节目点播业务界面
 */
public class MyCardDetailsProgramActivityOrderableProgramDetailsActivity
		extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null until the details reply arrives; the play button treats null or blank as no
	 * video.
	 */
	private String mVideoUrl;
	/**
	 * Pixel width and height of the program picture (100 by 67 dp), appended to the picture URL as
	 * "/width/height".
	 */
	private int[] imgWH = new int[2];

	/**
	 * Shows the server's "msg" whatever the outcome; a "result" of "0" is the only value taken as
	 * success.
	 */
	private RequestCallBack doOrderCallback = new RequestCallBack() {

		@Override
		public void onResponse(JSONObject response) {
			Toast.makeText(mContext, JsonUtil.getString(response, "msg"),
					Toast.LENGTH_LONG).show();
			if (JsonUtil.getString(response, "result")
					.equals("0")) {
				// The result code lets the launching screen know that an order went through before
				// this screen closes.
				setResult(RESULT_OK);
				finish();
			}
		}
		@Override
		public void onErrorResponse(String errorInfo) {
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_LONG)
			.show();
		}
	};

	/**
	 * Puts the reply's "value" into the tip view under the details.
	 */
	private RequestCallBack doGetTipCallback = new RequestCallBack() {

		@Override
		public void onResponse(JSONObject response) {
			TextView tip = (TextView) findViewById(R.id.tip);
			tip.setText(JsonUtil.getString(response, "value"));
		}

		@Override
		public void onErrorResponse(String errorInfo) {
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_LONG)
		.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_orderable_details);
		initActionBar();
		initView();
		addNetworkFonction();
		requestData();
		doGetTip();
		// These sizes are set only after the details request has been sent, and the picture URL
		// built in its reply reads them.
		imgWH[0] = CommonTools.dip2px(this, 100);
		imgWH[1] = CommonTools.dip2px(this, 67);

	}

	@Override
	public void onDestroy() {
		stopProgress();
		// Drops every pending request tagged with this class name, so no callback runs against a
		// destroyed screen.
		NMApplication.getInstance().getRequestQueue()
				.cancelAll(this.getClass().getSimpleName());
		super.onDestroy();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);// 右侧的View
		setTitleByStr("节目详情");
	}

	private void initView() {
		Button buy=(Button) findViewById(R.id.buy);
		buy.setOnClickListener(this);
		
		// Current type 3 disables ordering; doOrder repeats the same check in case it is reached
		// another way.
		buy.setEnabled(NMApplication.getInstance().getCurrentType() != 3);
		
		findViewById(R.id.program_play).setOnClickListener(this);
	}

	private void requestData() {
		JSONObject params = new JSONObject();

		try {
			params.put("productId", getIntent().getStringExtra("productId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(params, Constant.ServerURL
				+ Constant.MYCARD_DETAILS_ORDERABLE_PROGRAM_DETAILS,
				this.getClass().getSimpleName(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("response" + response);

						JSONArray jsons = JsonUtil
								.getJSONArray(response, "productDetails");
						// Only the first element of "productDetails" is shown.
						JSONObject json = JsonUtil.getJSONObject(jsons,
								0);

						ImageView videoPic = (ImageView) findViewById(R.id.videoPic);
						TextView videoName = (TextView) findViewById(R.id.videoName);
						TextView price = (TextView) findViewById(R.id.price);
						TextView programdec = (TextView) findViewById(R.id.programdec);

						ImgCacheUtil
								.getInstance()
								.displayImage(
										Constant.ServerURL
												+ Constant.PIC
												+ JsonUtil.getString(
														json, "productPic")
												+ "/" + imgWH[0] + "/"
												+ imgWH[1], videoPic);
						videoName.setText(JsonUtil.getString(json,
								"productName"));

						String pricePlandes = JsonUtil
								.getString(json, "pricePlandes");
						// Keeps only the text after the first "￥": "包月￥5.00" becomes "5.00". With
						// no "￥", indexOf gives -1, so the start index is 0 and the whole string
						// is shown.
						price.setText(pricePlandes.substring(pricePlandes
								.indexOf("￥") + 1));

						programdec.setText(JsonUtil.getString(json,
								"productDec"));
						mVideoUrl = JsonUtil.getString(json, "videoUrl");

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						Toast.makeText(MyCardDetailsProgramActivityOrderableProgramDetailsActivity.this,
								errorInfo, Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buy) {
			// A missing extra defaults to 0, which is read as no set-top box bound.
			int boxNumber = getIntent().getIntExtra("boxNumber", 0);
			if (boxNumber==0) {
				ToastUtil.show(mContext, "您还未绑定机顶盒，无法订购节目", Toast.LENGTH_SHORT);
			}else {
				confirmOrder();
			}
		}else if (v.getId()==R.id.program_play) {
			// Prefixes a fixed host to the stored path and hands an ACTION_VIEW intent typed
			// video/mp4 to another installed player.
			if (mVideoUrl!=null&&!mVideoUrl.trim().equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);   
				String type = "video/mp4";   
				LogUtil.LogD("url"+"\n"+"http://203.0.113.10/" + mVideoUrl);
				Uri uri = Uri.parse("http://203.0.113.10/"+mVideoUrl);
				intent.setDataAndType(uri, type);   
				startActivity(intent);   
			} else {
				Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
			}
		}else {
			// Only the buy and play views are registered with this listener; any other click shows
			// the missing-video message.
			Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
		}
	}

	// 立即订购
	private void doOrder() {
		// Type 3 is refused here, matching the disabled buy button.
		if (NMApplication.getInstance().getCurrentType() == 3) {// 没有权限订购
			Toast.makeText(this, "没有权限订购", Toast.LENGTH_SHORT).show();
			return;
		}

		// 在用户“有效”,订户“有效”的情况下可以订购
		String cusState = getIntent().getStringExtra("cusState");
		String subscriberState = getIntent().getStringExtra("subscriberState");
		// Orders only when the customer state is "EXISTING" and the subscriber state is "VALID".
		// The null checks keep subscriberState.equals from throwing.
		if (cusState != null
				&& subscriberState != null
				&& ("EXISTING".equals(cusState) && subscriberState
						.equals("VALID"))) {
			JSONObject params = new JSONObject();
			try {
				params.put("productCode",
						getIntent().getStringExtra("productCode"));
				params.put("subscriberId",
						getIntent().getStringExtra("subscriberId"));
				params.put("cusId", getIntent().getStringExtra("cusId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply goes to doOrderCallback, which closes the screen on success.
			requestData(params, Constant.ServerURL + Constant.MY_PROGRAM_ORDER,
					this.getClass().getSimpleName(), doOrderCallback);
		} else {
			Toast.makeText(this, "不可以订购", Toast.LENGTH_SHORT).show();
		}

	}

	private void doGetTip() {
		JSONObject params = new JSONObject();
		try {
			params.put("key", "reminder");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shares the class tag with the other requests, so onDestroy cancels it as well.
		requestData(params, Constant.ServerURL
				+ Constant.MYCARD_DETAILS_ORDERABLE_PROGRAM_DETAILS_TIP,
				this.getClass().getSimpleName(), doGetTipCallback);
	}
	/**
	 * Shows a confirmation dialog that cannot be dismissed by back or an outside tap; only its
	 * confirm button leads to doOrder.
	 */
	private void confirmOrder() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_exit_edit, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("确认要订购吗？");

		final Dialog dialog = new Dialog(this, R.style.exit_edit_dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

		View v_confirm = view.findViewById(R.id.confirm);
		v_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					// The dialog is closed before ordering, so a refusal toast from doOrder shows
					// on the plain screen.
					dialog.dismiss();
				}
				doOrder();
			}
		});
		View v_cancel = view.findViewById(R.id.cancel);
		v_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
