/*
 * Hosts the four main tabs in a ViewPager through FragmentAdapter; the class is marked deprecated.
 * Tapping a bottom button moves the pager, and the adapter's onChange callback highlights the
 * matching nav icon and label, so swipes and taps both keep the bar in step. A weak-reference
 * handler registered with NMApplication receives send results and exit commands until onDestroy
 * clears it. processIntent acts only on a LOGOUT intent, and exiting on a double back press leaves
 * stored login data untouched.
 */
package com.solromex.tjnm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.adapter.FragmentAdapter;
import com.solromex.tjnm.datastructs.MessageInfoBean;
import com.solromex.tjnm.datastructs.UICommands;
import com.solromex.tjnm.shop.NewShopFragment;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.WeakReferenceHandler;
import com.solromex.tjnm.widgets.ScrollbarLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MainTabActivity extends FragmentActivity implements
		View.OnClickListener, FragmentAdapter.onViewPagerChangeListener,
		WeakReferenceHandler.HandlerInterface {

	private static final int CANCEL_TIPS = 0;
	private static final String TAG = "MainTabActivity";
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private WeakReferenceHandler<Context> mHandler;
    private ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// initialize runs first and highlights tab 0 itself, because the adapter's listener is
		// attached only later, in initFragments.
		initialize();
		initFragments();
		processIntent();
	}

	private void initFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new CommunityFragment());
		fragments.add(new ProgramFragment());
		fragments.add(new NewShopFragment());
		fragments.add(new ManagerFragment());
		ScrollbarLayout indicator = (ScrollbarLayout) findViewById(R.id.indicator);
		vp = (ViewPager) findViewById(R.id.viewpager);
		// The adapter is given the pager, the indicator and the fragment list; setListener then
		// makes this activity the receiver of its onChange calls.
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager(), vp, indicator, fragments);
		adapter.setListener(this);
		vp.setAdapter(adapter);
	}

	private void initialize() {
		findViewById(R.id.community_layout).setOnClickListener(this);
		findViewById(R.id.program_layout).setOnClickListener(this);
		findViewById(R.id.shop_layout).setOnClickListener(this);
		findViewById(R.id.manager_layout).setOnClickListener(this);
		// Highlights the first tab at launch, matching the pager's first page.
		setCurrentSelectedItem(0);
		mHandler = new WeakReferenceHandler<Context>(this);
		mHandler.setHandler(this);
		NMApplication.getInstance().setHandler(mHandler);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());
	}

	private void setCurrentSelectedItem(int index) {
		TypedArray views = getResources().obtainTypedArray(R.array.nav_views);
		TypedArray texts = getResources().obtainTypedArray(R.array.nav_texts);
		for (int i = 0; i < views.length(); i++) {
			ImageView iv = (ImageView) findViewById(views.getResourceId(i, 0));
			TextView tv = (TextView) findViewById(texts.getResourceId(i, 0));
			if (i == index) {
				iv.setSelected(true);
				tv.setSelected(true);
			} else {
				iv.setSelected(false);
				tv.setSelected(false);
			}
		}
		views.recycle();
		texts.recycle();
	}

	@Override
	public void onChange(int index) {
		setCurrentSelectedItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_layout:
			// Only the pager is moved here; the highlight is updated in onChange, not in this
			// handler.
			vp.setCurrentItem(0);
			break;
		case R.id.program_layout:
			vp.setCurrentItem(1);
			break;
		case R.id.shop_layout:
			vp.setCurrentItem(2);
			break;
		case R.id.manager_layout:
			vp.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// The cast runs for every message; a CANCEL_TIPS message carries no obj, so info is null
		// there and goes unused.
		MessageInfoBean info = (MessageInfoBean) msg.obj;
		switch (msg.what) {
		case UICommands.ON_SEND_RESPONSE:
			JSONObject jobj = info.getJsonObject();
			try {
				String result = jobj.getString("result");
				String msgStr = jobj.getString("msg");
				// A result of "0" means the send succeeded; any other value only shows the
				// server's msg.
				if (result.equals("0")) {
					Toast.makeText(getApplicationContext(), msgStr,
							Toast.LENGTH_LONG).show();
					// Uses notification id 1. A CANCEL_TIPS message removes it about a second later.
					showNotification(1, "发送成功");
				} else {
					Toast.makeText(getApplicationContext(), msgStr,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case UICommands.EXIT:
			finish();
			break;
		case CANCEL_TIPS:
			notificationManager.cancel(msg.arg1);
			break;
		default:
			break;
		}
	}

	private void showNotification(int notifyID, String title) {

		// 1、创建一个通知
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher));
		notificationBuilder.setContentTitle(title);

		Notification notification = notificationBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 当用户单击此通知后，自动移除
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;// 这里显示的就是通知标题

		// 2、通知管理器显示通知
		notificationManager.notify(notifyID, notification);

		Message msg = Message.obtain();
		msg.what = CANCEL_TIPS;
		msg.arg1 = notifyID;
		// Carries the id in arg1 so that handleMessage's CANCEL_TIPS case removes this notice
		// after 1000 ms.
		mHandler.sendMessageDelayed(msg, 1000);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 处理Intent数据
		processIntent();
	}

	private void processIntent() {
		Intent intent = getIntent();
		int intentflag = intent.getFlags();
		String stringextra = intent
				.getStringExtra("FLAG");
		// Only flags equal to FLAG_ACTIVITY_NEW_TASK together with a FLAG extra of LOGOUT go to
		// the login screen; every other intent is ignored.
		if ((intentflag == Intent.FLAG_ACTIVITY_NEW_TASK)
				&& "LOGOUT"
						.equalsIgnoreCase(stringextra)) {
			startActivity(new Intent(MainTabActivity.this, LoginActivity.class));
			finish();
		}
	}

	// 点击两次才退出
	long waitTime = 2000;
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// With the same 2000 ms window, a second press inside it finishes the activity and
			// calls System.exit; a slower press shows the hint again and starts a new window.
			if ((currentTime - touchTime) >= waitTime) {
				ToastUtil.showShort(MainTabActivity.this, "再按一次退出");
				touchTime = currentTime;
			} else {
				finish();
				System.exit(0);
			}
			// 不管哪份情况都需要拦截返回键
            flag = true;
		} else {
			// 如果是其他按钮则传递给系统进行相应事件的处理
            flag = super.onKeyDown(keyCode, event);
		}
        return flag;
	}

	@Override
	protected void onDestroy() {
		// Removes the handler from NMApplication, so messages are no longer routed to this
		// destroyed screen.
		NMApplication.getInstance().setHandler(null);
		super.onDestroy();
	}

}
