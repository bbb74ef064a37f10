/*
 * Wraps Volley so subclasses can send JSON POST requests, and adds helpers for opening screens,
 * setting action-bar text and showing a loading dialog. A subclass must call addNetworkFonction
 * before requestData, because requestData does nothing while the queue field is still null. Each
 * request carries a tag chosen by the caller, and cancelRequest passes that tag to the queue to
 * drop the requests still pending under it. Results come back through RequestCallBack: the parsed
 * JSONObject on success, or a short message from getErrorInfo on failure.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity {
	public final static int PAGE_SIZE = 15;
	public int pageNo = 1;

	protected Context mContext;

	private Dialog mProgressDialog;
	private ProgressDialog mProgress;
	private RequestQueue mVolleyQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * Takes the request queue held by the application object; until this runs, requestData and
	 * cancelRequest do nothing.
	 */
	protected void addNetworkFonction() {
		NMApplication app = (NMApplication) getApplication();
		mVolleyQueue = app.getRequestQueue();
	}

	/**
	 * Sends params as the JSON body of a POST to url, and turns any failure into text with
	 * getErrorInfo before calling the callback.
	 */
	public void requestData(JSONObject params, String url, String Tag, final RequestCallBack callback) {
		if (mVolleyQueue != null) {
			final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					callback.onResponse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					callback.onErrorResponse(getErrorInfo(volleyError));
				}
			});
			// The first attempt times out after 5000 ms and one retry is allowed; with a
			// multiplier of 1.0, Volley adds the current timeout times the multiplier, so the
			// retry waits 10000 ms, for at most two attempts in all.
			request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
			request.setTag(Tag);
			mVolleyQueue.add(request);
		}
	};

	protected void cancelRequest(Object Tag) {
		if (mVolleyQueue != null) {
			mVolleyQueue.cancelAll(Tag);
		}
	}

	protected String getErrorInfo(VolleyError volleyError) {
		// This text is kept for error classes not matched below; in Volley ClientError subclasses
		// ServerError, so the ClientError test has to stay ahead of the ServerError test.
		String errorInfo = volleyError.toString();
		// NoConnectionError is a NetworkError, so it is tested first.
		if (volleyError instanceof NoConnectionError) {
			errorInfo = "无连接";
		} else if (volleyError instanceof NetworkError) {
			errorInfo = "网络错误";
		} else if (volleyError instanceof ClientError) {
			errorInfo = "客户端异常";
		} else if (volleyError instanceof ServerError) {
			errorInfo = "服务无响应";
		} else if (volleyError instanceof AuthFailureError) {
			errorInfo = "认证失败";
		} else if (volleyError instanceof ParseError) {
			errorInfo = "解析错误";
		} else if (volleyError instanceof TimeoutError) {
			errorInfo = "连接超时";
		}
		return errorInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 启动一个activity
	protected void openActivity(Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		startActivity(intent);
	}

	// 启动一个activity，并关闭当前activity
	protected void openActivityFinish(Class<?> pClass) {
		// finish runs after startActivity, so this activity leaves the back stack and back from
		// the new screen does not return here.
		openActivity(pClass);
		finish();
	}

	// 给控件添加监听器
	protected void addOnClickListener(View.OnClickListener listener, int... resIds) {
		// Each id must exist in the current content view, otherwise findViewById returns null and
		// the call throws.
		for (int resId : resIds) {
			findViewById(resId).setOnClickListener(listener);
		}
	}

	// 隐藏控件
	protected void hideView(int id) {
		findViewById(id).setVisibility(View.GONE);
	}

	// 设置标题
	protected void setTitleById(int id) {
		((TextView) findViewById(R.id.actionbar_title)).setText(id);
	}

	protected void setTitleByStr(String title) {
		((TextView) findViewById(R.id.actionbar_title)).setText(title);
	}

	// 设置右侧文字
	protected void setRightTextById(int id) {
		((TextView) findViewById(R.id.actionbar_right)).setText(id);
	}

	protected void setRightTextStr(String str) {
		((TextView) findViewById(R.id.actionbar_right)).setText(str);
	}

	/**
	 * Public, with a single View parameter, which is the signature an android:onClick layout
	 * attribute needs.
	 */
	public void clickActionBarBack(View v) {
		finish();
	}

	// 提示进度条
	public void showProgress() {
		// Each call inflates a new view and starts its animation, but only the first call's view
		// becomes the dialog content; later calls show the same dialog again.
		View v = LayoutInflater.from(this).inflate(R.layout.custom_loading, null);
		TextView view = (TextView) v.findViewById(R.id.text);
		ImageView iView = (ImageView) v.findViewById(R.id.loadIV);
		AnimationDrawable aDrawable = (AnimationDrawable) iView.getDrawable();
		aDrawable.start();
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.loading_dialog);
			mProgressDialog.setContentView(v);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	public void stopProgress() {
		// Does nothing if showProgress was never called.
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Used by requestData: onResponse receives the response body, and onErrorResponse the text
	 * from getErrorInfo.
	 */
	public interface RequestCallBack {
		public void onResponse(JSONObject response);

		public void onErrorResponse(String errorInfo);
	}
}
