package com.solromex.tjnm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.solromex.tjnm.datastructs.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import portal.Accounts;
import portal.Portal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh replacement portal (stubs/portal) on 127.0.0.1,
 * reached through the app's own setting Constant.ServerURL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Portal portal;

	@Before
	public void startPortal() throws Exception {
		portal = new Portal().start();
		Constant.ServerURL = portal.url();
	}

	@After
	public void stopPortal() {
		NMApplication.getInstance().getRequestQueue().stop();
		portal.stop();
	}

	protected Context app() {
		return NMApplication.getInstance();
	}

	/** A registered user with a session, logged in as LoginActivity leaves it. */
	protected Accounts.User loggedIn(String phone) {
		Accounts.User user = portal.accounts.addUser(phone, "abc123", "用户" + phone.substring(7));
		String uuId = portal.accounts.login(user);
		NMApplication.getInstance().setUuId(uuId);
		NMApplication.getInstance().setCurrentUserName(phone);
		app().getSharedPreferences("login", 0).edit().putString("uname", phone)
				.putString("uuid", uuId).putBoolean("isAutoLogin", true).commit();
		return user;
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(app(), cls));
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			waitForNetwork();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected void waitFor(Callable<Boolean> condition) {
		try {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		fail("condition not met in time");
	}

	/** Runs the main looper until no Volley request is pending. */
	protected void waitForNetwork() {
		final RequestQueue queue = NMApplication.getInstance().getRequestQueue();
		waitFor(() -> pending(queue) == 0);
	}

	private static int pending(RequestQueue queue) {
		final int[] count = {0};
		queue.cancelAll(request -> {
			count[0]++;
			return false;
		});
		return count[0];
	}

	/** Answers the activity's last started-for-result screen with the result and data. */
	protected void answer(Activity activity, int resultCode, Intent data) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, resultCode, data);
		waitForNetwork();
	}

	/** Runs the main looper, its clock moving, until the image view shows a picture (Volley's ImageLoader delivers in batches). */
	protected void waitForImage(ImageView view) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return view.getDrawable() != null;
		});
	}

	/** Clicks the view and lets the answers of the requests it starts arrive. */
	protected void click(View view) {
		view.performClick();
		waitForNetwork();
	}

	protected void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the given one started last, or null. */
	protected Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Installs a player app whose activity views http data of the MIME type (a pattern such as "video/*" too). */
	protected static void installPlayer(Activity activity, String type) throws Exception {
		ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataType(type);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
	}

	/** The texts of the visible TextViews under the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
