/*
 * Handles push-service callbacks. After a successful bind, onBind posts the app's uuId with the
 * push user and channel ids to the server through the shared Volley queue, and only logs the
 * outcome. onNotificationClicked turns the notification's custom JSON into intent extras and
 * starts MainContainerActivity in a new task.
 */
package com.solromex.tjnm.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.solromex.tjnm.MainContainerActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.datastructs.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送回调：绑定成功后把推送 id 上传服务器；点击通知时由 MainContainerActivity 打开对应页面
 */
public class PushReceiver extends PushMessageReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A non-zero code means the bind failed, and nothing is uploaded.
		if (errorCode != 0) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			// uuId may still be null here. In org.json, put with a null value removes the key, so
			// the request then carries no uuId.
			params.put("uuId", NMApplication.getInstance().getUuId());
			params.put("userId", userId);
			params.put("channelId", channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent without retry handling of its own. Both success and failure are only
		// logged.
		NMApplication.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST,
				Constant.ServerURL + Constant.PUSH_UPLOAD_USERINFO, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "upload push ids: " + error);
					}
				}));
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		// 自定义内容：FLAG 为 PUSH_LOTTERY 或 PUSH_WORKORDER，工单另带 orderId
		Intent intent = new Intent(context, MainContainerActivity.class);
		// The receiver's context is not an activity, so starting an activity from it needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			JSONObject custom = new JSONObject(customContentString);
			intent.putExtra("FLAG", custom.optString("FLAG"));
			// Passing null as the default keeps orderId null when absent, so the activity can tell
			// it apart from an empty value. FLAG falls back to "". If the custom content is not
			// valid JSON, the activity still starts, just without these extras.
			intent.putExtra("orderId", custom.optString("orderId", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.startActivity(intent);
	}
}
