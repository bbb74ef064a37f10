/*
 * Fetches the share text from the server and stores it in the application-wide shareStr field.
 * Every start command takes the shared Volley queue from the application, then posts a JSON
 * request with a fixed key; the reply's "value" string becomes the stored text. Requests carry the
 * class tag, so destroying the service cancels any that are still pending.
 */
package com.solromex.tjnm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.datastructs.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化分享语数据
 */
public class InitShareDataService extends Service {
	private static final String TAG = InitShareDataService.class
			.getSimpleName();
	private RequestQueue mVolleyQueue;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Must run before initData, which sends nothing while mVolleyQueue is still null.
		addNetworkFonction();
		initData();
		return super.onStartCommand(intent, flags, startId);
	}

	protected void addNetworkFonction() {
		NMApplication app = (NMApplication) getApplication();
		mVolleyQueue = app.getRequestQueue();
	}

	private void initData() {
		JSONObject params = new JSONObject();
		try {
			params.put("key", "sharefenxiang");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mVolleyQueue != null) {
			JsonObjectRequest mJsonObjectRequestPost = new JsonObjectRequest(
					Method.POST, Constant.ServerURL
							+ Constant.MYCARD_DETAILS_ORDERABLE_PROGRAM_DETAILS_TIP,
					params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d(TAG, "response:" + response.toString());
							try {
								// A reply without a "value" entry throws here and leaves the
								// previous shareStr in place.
								NMApplication.getInstance().shareStr = response.getString("value");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// Network failures are dropped silently, so shareStr keeps whatever it
						// held before.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			// Each attempt times out after 5000 ms; the retry count and backoff multiplier are
			// Volley's defaults.
			mJsonObjectRequestPost.setRetryPolicy(new DefaultRetryPolicy(5000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mJsonObjectRequestPost.setTag(TAG);
			mVolleyQueue.add(mJsonObjectRequestPost);
		}
	}

	protected void cancelRequest(Object tag) {
		if (mVolleyQueue != null) {
			mVolleyQueue.cancelAll(tag);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRequest(TAG);
	}
}
