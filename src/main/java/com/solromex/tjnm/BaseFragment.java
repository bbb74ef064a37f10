/*
 * Base fragment that fetches the shared Volley queue in onCreate and sends tagged POST requests
 * with a 5000 ms first-attempt timeout. The form without a callback drops answers once the
 * fragment has no host activity. It handles a re-login msg by clearing auto-login, opening
 * LoginActivity and finishing the host. Other answers go to the abstract onResultResponse and
 * onError that subclasses implement. The form with a callback skips both checks. The class also
 * manages a progress dialog and an inline loading overlay.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

	/** 每页记录数： */
	public static final int PAGE_SIZE = 15;

	/**
	 * 当前页码 默认1 开始
	 */
	public int pageNo = 1;
	/**
	 * 加载框
	 */
	public RelativeLayout loadLayout;
	/**
	 * Set by initLoading.
	 */
	public ImageView loadIV;
	/**
	 * The loading animation started by initLoading.
	 */
	public AnimationDrawable aDrawable;

	/** ------------ 网络访问接口 ------------ */
	private RequestQueue mVolleyQueue;

	/** 网络访问接口回调 */
	public interface RequestCallBack {
		void onResponse(JSONObject response);
		void onErrorResponse(String errorInfo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 初始网络访问
		NMApplication application = (NMApplication) this.getActivity()
				.getApplication();
		// requestData is only usable after this runs, because both variants add to the queue
		// without a null check.
		mVolleyQueue = application.getRequestQueue();
	}

	/** 网络返回处理 */
	protected abstract void onResultResponse(JSONObject jsonObj);

	/** 网络返回处理 */
	protected abstract void onError(String errorStr);

	/** 发起网络访问 */
	public void requestData(JSONObject params, String url,final String Tag) {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The full response is logged before any checks.
						LogUtil.LogE("[base reponse]" + response);
						// Answers that arrive after the fragment is detached (no host activity) are dropped.
						if (getActivity() == null) {
							return;
						}
						
						//用于统一SESSION过期的统一处理
						String result = JsonUtil.getString(response, "msg");
						if (!TextUtils.isEmpty(result)&&result.contains("重新登录")) {
							ToastUtil.showShort(getActivity(),result);
							// Mode 0 is MODE_PRIVATE. The flag is committed before the login
							// screen opens.
							SharedPreferences sp =getActivity().getSharedPreferences("login", 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("isAutoLogin", false);
							editor.commit();
							//返回到登录  
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							// The host activity finishes, not just this fragment.
							getActivity().finish();
						}else {
							// Subclasses get only answers that passed both the detach check and
							// the re-login check.
							onResultResponse(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors arriving after the fragment is detached are dropped as well.
						if (getActivity() == null) {
							return;
						}
						onError(getErrorInfo(error));
					}
				});

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonRequest.setTag(Tag);
		mVolleyQueue.add(jsonRequest);
	}

	/** 发起网络访问 */
	public void requestData(JSONObject params, String url,final String Tag,final RequestCallBack callback) {
		// This variant calls the callback even when the fragment is detached, and it never checks
		// for re-login.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.POST,  url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						callback.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onErrorResponse(getErrorInfo(error));
					}
				});
		
		 jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonRequest.setTag(Tag);
		mVolleyQueue.add(jsonRequest);
	}

	/** 获取错误信息 */
	protected String getErrorInfo(VolleyError error) {
		// Types whose branch is empty, and any type not tested, give an empty string to onError.
		String errorInfo = "";

		// NoConnectionError is a NetworkError, so it is tested first.
		if (error instanceof NoConnectionError) {
			errorInfo = "无连接";
		} else if (error instanceof NetworkError) {
			errorInfo = "网络错误";
		} else if (error instanceof ClientError) {
		} else if (error instanceof ServerError) {
			errorInfo = "服务无响应";
		} else if (error instanceof AuthFailureError) {
		} else if (error instanceof ParseError) {
		} else if (error instanceof TimeoutError) {
			errorInfo = "连接超时";
		}
		return errorInfo;
	}

	private Dialog mProgressDialog;
	private ProgressDialog mProgress;

	public void showProgress() {
		// The inflated view is used only when the dialog is first created; later calls reuse that
		// dialog.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_loading, null);
		TextView view = (TextView) v.findViewById(R.id.text);
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(getActivity(), R.style.loading_dialog);
			mProgressDialog.setContentView(v);
			// Cancelable, so the back key dismisses it.
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	public void stopProgress() {
		// Does nothing if showProgress was never called.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 初始化loading
	 */
	public void initLoading(View view) {
		// view must be a root containing load_layout and loadIV. This must run before
		// setLoadingVisibility.
		loadLayout = (RelativeLayout) view
				.findViewById(R.id.load_layout);
		loadIV = (ImageView) view
				.findViewById(R.id.loadIV);
		// The loading drawable must be an AnimationDrawable for the cast to succeed.
		loadIV.setImageResource(R.drawable.loading);
		aDrawable = (AnimationDrawable) loadIV.getDrawable();
		aDrawable.start();
		// The overlay starts out visible until the subclass hides it.
		setLoadingVisibility(true);
	}

	/**
	 * 设置loading显示隐藏
	 * 
	 * @param flag
	 */
	public void setLoadingVisibility(boolean flag) {
		// GONE removes the overlay from layout entirely, not just from view.
		if (flag) {
			loadLayout.setVisibility(View.VISIBLE);
		} else {
			loadLayout.setVisibility(View.GONE);
		}
	}

}
