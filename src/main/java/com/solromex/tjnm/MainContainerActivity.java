/*
 * Hosts the app's four main tabs as fragments in one container, switches between them from four
 * bottom buttons, and sends push-driven intents on to other screens. initFragments adds only the
 * first fragment. onClick then maps the tapped button to an index, assembleFragment adds or
 * resumes that fragment and pauses the previous one, showTab hides all the others, and
 * setCurrentSelectedItem highlights the matching nav icon and label. A weak-reference handler
 * registered with NMApplication receives send results and exit commands until onDestroy clears it.
 * initialize starts the Baidu push service, and a second back press within two seconds clears the
 * stored uuid and ends the process.
 */
package com.solromex.tjnm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.solromex.tjnm.datastructs.MessageInfoBean;
import com.solromex.tjnm.datastructs.UICommands;
import com.solromex.tjnm.push.Utils;
import com.solromex.tjnm.shop.NewShopFragment;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.WeakReferenceHandler;
import com.solromex.tjnm.widgets.ScrollbarLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainContainerActivity extends FragmentActivity implements
		View.OnClickListener, WeakReferenceHandler.HandlerInterface {

	private static final int CANCEL_TIPS = 0;
	private static final String TAG = "MainContainerActivity";
	/**
	 * Shared by every showNotification call; each call overwrites its icons and title before
	 * building.
	 */
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private WeakReferenceHandler<Context> mHandler;
	private ViewPager vp;
	private ArrayList<Fragment> fragments;
	private ScrollbarLayout mLayout;
	/**
	 * Index of the visible fragment, or -1 before any tab has been tapped; assembleFragment reads
	 * it to pause the previous tab.
	 */
	private int selectedId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_container);
		initialize();
		processIntent();
	}

	private void initialize() {
		initFragments();
		findViewById(R.id.community_layout).setOnClickListener(this);
		findViewById(R.id.program_layout).setOnClickListener(this);
		findViewById(R.id.shop_layout).setOnClickListener(this);
		findViewById(R.id.manager_layout).setOnClickListener(this);
		mHandler = new WeakReferenceHandler<Context>(this);
		mHandler.setHandler(this);
		// Handing the handler to the application lets other components post UICommands messages to
		// this screen; onDestroy sets it back to null.
		NMApplication.getInstance().setHandler(mHandler);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());
		addBaiduPush(this);
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new CommunityFragment());
		fragments.add(new ProgramFragment());
		fragments.add(new NewShopFragment());
		fragments.add(new ManagerFragment());
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Only the first fragment is added at start; assembleFragment adds each of the others the
		// first time its tab is tapped.
		fragmentTransaction.add(R.id.viewpager, fragments.get(0));
		fragmentTransaction.commit();
		mLayout = (ScrollbarLayout) findViewById(R.id.indicator);

	}

	private void setCurrentSelectedItem(int index) {
		TypedArray views = getResources().obtainTypedArray(R.array.nav_views);
		TypedArray texts = getResources().obtainTypedArray(R.array.nav_texts);
		// nav_views and nav_texts must list the icon and label ids in the same tab order as
		// fragments, because one index selects both. For index 2, the third icon and third label
		// are selected and all others are cleared.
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
		// Both TypedArrays are recycled once the loop is done with them.
		views.recycle();
		texts.recycle();
		// Moves the indicator bar under the chosen tab.
		mLayout.scroll(index, 0);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Any id other than the four buttons keeps index 0, the first tab.
		int index = 0;
		switch (v.getId()) {
		case R.id.community_layout:
			index = 0;
			break;
		case R.id.program_layout:
			index = 1;
			break;
		case R.id.shop_layout:
			index = 2;
			break;
		case R.id.manager_layout:
			index = 3;
			break;
		default:
			break;
		}
		assembleFragment(fragmentTransaction, index);
		setCurrentSelectedItem(index);
		selectedId = index;
	}

	private void assembleFragment(FragmentTransaction fragmentTransaction,int index) {
		Fragment fragment = fragments.get(index);
		// onPause is called directly on the outgoing fragment, not through the fragment manager.
		if (selectedId != -1 && fragments.get(selectedId) != null) {
			fragments.get(selectedId).onPause();
		}
		// A fragment tapped for the first time is added to the container; one that is already
		// added only has onResume called.
		if (fragment != null && fragment.isAdded() == false) {
			fragmentTransaction.add(R.id.viewpager, fragment);
		} else if (fragment.isAdded()) {
			fragment.onResume();
		}
		// showTab commits its own transactions before this outer one, which carries any add, is
		// committed.
		showTab(index);
		fragmentTransaction.commit();
	}

	private void showTab(int position) {
		// Each fragment gets its own show or hide transaction, so after the loop only the fragment
		// at position is shown.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (position == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		selectedId = position;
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
					// Notification id 1 is reused, so a newer notice replaces the old one. A
					// CANCEL_TIPS message removes it about a second later.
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
		// arg1 carries the notification id sent by showNotification.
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

		// The cancel message carries the same id in arg1 and goes through this screen's handler,
		// so handleMessage removes the notice after 1000 ms.
		Message msg = Message.obtain();
		msg.what = CANCEL_TIPS;
		msg.arg1 = notifyID;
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
		// The LOGOUT case needs the flags to equal FLAG_ACTIVITY_NEW_TASK exactly, while both push
		// cases only test that this bit is set among others.
		int intentflag = intent.getFlags();
		String stringextra = intent.getStringExtra("FLAG");
		if ((intentflag == Intent.FLAG_ACTIVITY_NEW_TASK)
				&& "LOGOUT".equalsIgnoreCase(stringextra)) {
			LogUtil.LogE("LOGOUT====================");
			startActivity(new Intent(MainContainerActivity.this,
					LoginActivity.class));
			finish();
		} else if ((intentflag & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK
				&& "PUSH_LOTTERY".equalsIgnoreCase(stringextra)) {
			// The target screen opens only when a non-empty uuId marks a signed-in user; otherwise
			// the intent is ignored.
			String uuid = NMApplication.getInstance().getUuId();
			if (uuid != null && !uuid.equals("")) {
				startActivity(new Intent(MainContainerActivity.this,
						LotteryListActivity.class));
			}
		} else if ((intentflag & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK
				&& "PUSH_WORKORDER".equalsIgnoreCase(stringextra)) {
			String uuid = NMApplication.getInstance().getUuId();
			if (uuid != null && !uuid.equals("")) {
				Intent i = new Intent(MainContainerActivity.this, WorkOrderDetailsActivity.class);
				Log.e(TAG, "orderId: " + intent.getStringExtra("orderId"));
				// The orderId extra is passed on unchanged, null included.
				i.putExtra("orderId", intent.getStringExtra("orderId"));
				startActivity(i);
			}
		}
	}

	// 点击两次才退出
	long waitTime = 2000;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// A first press at 5000 ms gives 5000 - 0 >= 2000, so the hint shows and touchTime
			// becomes 5000. A second press at 6500 gives 1500 < 2000 and exits, while a press at
			// 7500 would show the hint again.
			if ((currentTime - touchTime) >= waitTime) {
				ToastUtil.showShort(MainContainerActivity.this, "再按一次退出");
				touchTime = currentTime;
			} else {
				// 清除sp 防止进程杀死之后后面再登陆出现bug
				SharedPreferences sharedPreferences = getSharedPreferences("login",
						MODE_PRIVATE);
				// commit writes the value synchronously, so it is saved before System.exit ends
				// the process.
				sharedPreferences.edit().putString("uuid", "none").commit();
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
		// Clears the handler registered in initialize, so application messages are no longer
		// routed to this destroyed screen.
		NMApplication.getInstance().setHandler(null);
		super.onDestroy();
	}

	private void addBaiduPush(Context context) {

		// Loads the push log text into Utils before the push service is started.
		Utils.logStringCache = Utils.getLogText(getApplicationContext());

		// 以apikey的方式登录，apikey存放于manifest文件中

		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
		// 自定义通知布局
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder",
						"layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// The layout and its icon, title and text views are found by resource name at run time; a
		// renamed resource yields id 0 instead of a compile error.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		// 指定最顶层状态栏小图标
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		// 设置通知栏样式
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));

		// The sound is passed as a string URI into the internal audio store.
		cBuilder.setNotificationSound(Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		// Registers the custom builder with the push service under id 1.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

}
