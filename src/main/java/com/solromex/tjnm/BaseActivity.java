/*
 * Base activity that gives subclasses networking, action bar helpers and loading indicators.
 * addNetworkFonction must be called before requestData or requestGetData, because both do nothing
 * while the Volley queue is unset. POST responses are first checked for a re-login message in msg.
 * If one is found, the auto-login flag is cleared, LoginActivity is opened and this activity
 * finishes, without calling the callback. GET responses and all errors go straight to the
 * callback, with errors turned into short messages.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	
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
     * Set by initLoading, from the loadIV view in the current layout.
     */
    public ImageView loadIV;
    /**
     * The loading animation started by initLoading. showProgress uses its own local of the same
     * name instead.
     */
    public AnimationDrawable aDrawable;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request listeners use mContext for the toast and the login Intent, so subclasses
		// must call super.onCreate before making requests.
		mContext = this;
	}

	/** ------------ 网络访问接口 ------------ */
	private RequestQueue mVolleyQueue;

	/** 网络访问接口回调 */
	public interface RequestCallBack {
		void onResponse(JSONObject response);
		void onErrorResponse(String errorString);
	}

	/** 初始化网络访问 */
	protected void addNetworkFonction() {
		// The queue belongs to the application and is shared by every screen, which is why
		// requests are tagged and cancelled by tag.
		NMApplication application = (NMApplication) getApplication();
		mVolleyQueue = application.getRequestQueue();
	}

	/** 发起网络访问 */
	public void requestData(JSONObject params, String url, String Tag,
			final RequestCallBack callback) {
		// Without addNetworkFonction no request is made and the callback is never called.
		if (mVolleyQueue != null) {
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							String result = JsonUtil.getString(response, "msg");
							// A msg containing the re-login text is handled here instead of by the
							// callback. An empty or missing msg always reaches the callback.
							if (!TextUtils.isEmpty(result)&&result.contains("重新登录")) {
								ToastUtil.showShort(mContext,result);
								// Mode 0 is MODE_PRIVATE. commit writes the flag synchronously,
								// before LoginActivity starts.
								SharedPreferences sp = getSharedPreferences("login", 0);
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("isAutoLogin", false);
								editor.commit();
								//返回到登录  
								Intent intent = new Intent(mContext, LoginActivity.class);
								startActivity(intent);
								finish();
							}else {
								callback.onResponse(response);
							}
								
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							callback.onErrorResponse(getErrorInfo(error));
						}
					});

			// Each attempt first waits 5000 ms, using Volley's default retry count and backoff
			// multiplier.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The tag is what cancelRequest matches against.
			jsonRequest.setTag(Tag);
			
			mVolleyQueue.add(jsonRequest);
		}
	}
	
	public void requestGetData(String url, String Tag,
			final RequestCallBack callback) {
		// The GET variant sends no body and skips the re-login check, so every response reaches
		// the callback.
		if (mVolleyQueue != null) {
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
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
	}

	/** 取消网络访问 */
	protected void cancelRequest(Object tag) {
		// Does nothing if the queue was never fetched.
		if (mVolleyQueue != null)
			mVolleyQueue.cancelAll(tag);
	}

	/** 获取错误信息 */
	protected String getErrorInfo(VolleyError error) {
		// Types not tested below keep the error's toString text.
		String errorInfo = error.toString();
		error.printStackTrace();

		// NoConnectionError is a NetworkError, so it is tested first.
		if (error instanceof NoConnectionError) {
			errorInfo = "无连接";
		} else if (error instanceof NetworkError) {
			errorInfo = "网络错误";
		} else if (error instanceof ClientError) {
			errorInfo = "客户端异常";
		} else if (error instanceof ServerError) {
			errorInfo = "服务无响应";
		} else if (error instanceof AuthFailureError) {
			errorInfo = "认证失败";
		} else if (error instanceof ParseError) {
			errorInfo = "解析错误";
		} else if (error instanceof TimeoutError) {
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

	/** 打开Activity */
	protected void openActivity(Class<?> pClass) {
		Intent _intent=new Intent(this, pClass);
		
      
		startActivity(_intent);
	}

	/** 打开Activity并关闭当前页面 */
	protected void openActivityFinish(Class<?> pClass) {
		// The new activity is started before this one finishes.
		openActivity(pClass);
		finish();
	}
	
	/** 添加view的点击事件 */
	protected void addOnClickListener(View.OnClickListener pOnClickListener,int...pViewIds) {
		// Every id must exist in the current layout; otherwise findViewById returns null and
		// setOnClickListener throws.
		for (int _ViewId : pViewIds) {
			findViewById(_ViewId).setOnClickListener(pOnClickListener);
		}
	}
	
	/** 隐藏某个view */
	protected void hideView(int pViewId){
		// GONE also removes the view's space from the layout, not just its drawing.
		findViewById(pViewId).setVisibility(View.GONE);
	}
	
	/** 设置标题 */
	protected void setTitleById(int pResId){
		((TextView)findViewById(R.id.actionbar_title)).setText(pResId);
	}
	
	/** 设置标题 */
	protected void setTitleByStr(String pResStr){
		((TextView)findViewById(R.id.actionbar_title)).setText(pResStr);
	}
	
	/** 设置右侧按钮 */
	protected void setRightTextById(int pResId){
		((TextView)findViewById(R.id.actionbar_right)).setText(pResId);
	}
	/** 设置右侧按钮 */
	protected void setRightTextStr(String pResStr){
		((TextView)findViewById(R.id.actionbar_right)).setText(pResStr);
	}
	
	/**
	 * Back button handler: it only finishes this activity.
	 */
	public void clickActionBarBack(View v) {
		finish();
	}
	
	private Dialog mProgressDialog;
	public void showProgress() {
		// A new view is inflated and its animation started on each call. Only the view from the
		// call that creates the dialog becomes its content.
		View v = LayoutInflater.from(this).inflate(R.layout.custom_loading,
				null);
		TextView view=(TextView) v.findViewById(R.id.text);
		ImageView iView=(ImageView) v.findViewById(R.id.loadIV);
		AnimationDrawable	aDrawable = (AnimationDrawable) iView.getDrawable();
		aDrawable.start();
		// The dialog is created once and then reused by later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.loading_dialog);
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
	
	private ProgressDialog mProgress;

	/**
	 * Assigned in onCreate.
	 */
	protected Context mContext;
	
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * 初始化loading
	 */
	public void initLoading()
	{
		// The current layout must contain load_layout and loadIV. This method must run before
		// setLoadingVisibility, which dereferences loadLayout.
		loadLayout=(RelativeLayout) findViewById(R.id.load_layout);
		loadIV=(ImageView) findViewById(R.id.loadIV);
		// The loading drawable must be an AnimationDrawable, or the cast below throws.
		loadIV.setImageResource(R.drawable.loading);
		aDrawable= (AnimationDrawable) loadIV.getDrawable();
		aDrawable.start();
		// The overlay starts out visible, and the caller hides it when its data arrives.
		setLoadingVisibility(true);
	}
	
	/**
	 * 设置loading显示隐藏
	 * @param flag
	 */
	public void setLoadingVisibility(boolean flag)
	{
		if (flag) {
			loadLayout.setVisibility(View.VISIBLE);
		}else {
			loadLayout.setVisibility(View.GONE);
		}
	}
	
	


	
}
