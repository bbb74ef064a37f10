/*
 * Holds the app-wide state that other code reads through the static getInstance. onCreate builds
 * the single Volley request queue, creates and registers the payment API object with its app id,
 * initialises the map SDK and ClientServer, and schedules an hourly broadcast to
 * InitShareDataReceiver. The login id, user name, card type and handler live only in memory. They
 * come back empty (null or 0) whenever the process restarts, until their setters run again.
 */
package com.solromex.tjnm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.solromex.tjnm.hx.ClientServer;
import com.solromex.tjnm.receiver.InitShareDataReceiver;
import com.solromex.tjnm.wxapi.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 应用全局状态：网络队列、登录信息、当前用户卡类型、全局Handler、微信支付对象。
 */
public class NMApplication extends Application {

	/**
	 * Assigned at the start of onCreate. getInstance returns null before that point.
	 */
	private static NMApplication instance;

	private RequestQueue mRequestQueue;
	/**
	 * Null until setHandler is called. Only the most recently set handler is kept, because each
	 * call replaces the previous one.
	 */
	private Handler mHandler;
	private String uuId;
	private String currentUserName;
	/**
	 * Defaults to 0 until setCurrentType is called.
	 */
	private int currentType;

	/** 账号是否设置了密码 */
	public boolean hasPwd;
	/** 头像图片id */
	public String headPicId;
	/** 分享语 */
	public String shareStr;

	/** 微信支付 */
	public IWXAPI mIwxapi;
	public PayReq mPayReq;
	public String outTradeNoStr;
	public String totalMoneyStr;
	/** 0 商城订单，1 充值 */
	public int tradeType;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the SDK and ClientServer setup, so any code those steps run can already reach
		// this object through getInstance.
		instance = this;
		mRequestQueue = Volley.newRequestQueue(this);

		mIwxapi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// Registered with the same app id the API object was created with.
		mIwxapi.registerApp(Constants.APP_ID);
		// One PayReq instance is kept for the whole process, alongside outTradeNoStr,
		// totalMoneyStr and tradeType.
		mPayReq = new PayReq();

		SDKInitializer.initialize(this);
		ClientServer.getInstance().init(this);
		// Runs on every process start. The PendingIntent uses the same request code 0 and an equal
		// intent each time, so setRepeating replaces the earlier alarm instead of adding another.
		startShareDataAlarm();
	}

	/** 定时广播 tjnm.alerm.action，由 InitShareDataReceiver 启动分享语服务 */
	private void startShareDataAlarm() {
		Intent intent = new Intent(this, InitShareDataReceiver.class);
		intent.setAction("tjnm.alerm.action");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so a due broadcast waits until the device is
		// awake. The first alarm fires now, then about hourly; from API 19, repeating alarms are
		// inexact.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				AlarmManager.INTERVAL_HOUR, pi);
	}

	public static NMApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String userName) {
		currentUserName = userName;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int type) {
		currentType = type;
	}
}
