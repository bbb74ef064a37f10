package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.widgets.AutoListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import portal.Accounts;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the shop and order tests. */
public abstract class ShopTestBase extends AppTestBase {

	/** A logged-in user whose one delivery address is the default. */
	protected Accounts.User buyer() {
		Accounts.User user = loggedIn("13800000001");
		// As the user's only address, this one is the default.
		portal.shop.addAddress(user, "张三", "13900000001", "天津市和平区南京路1号");
		return user;
	}

	/** The detail screen as a list row opens it: the row's goods object, typeId 1 cash or 0 coins. */
	protected ShopDetailActivity detail(int itemId, int typeId) {
		return start(new Intent(app(), ShopDetailActivity.class)
				.putExtra("jsonStr", portal.shop.goods(itemId).toString()).putExtra("typeId", typeId));
	}

	/** The list's own adapter, without header and footer. */
	protected static Adapter adapter(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Row i of the list, as its adapter binds it. */
	protected static View row(ListView list, int i) {
		// A null convertView gives a new view on each call; read the row again after any change
		// rather than reusing an older view.
		return adapter(list).getView(i, null, list);
	}

	/** Scrolls the list to its end, which asks for the next page, and waits for the page. */
	protected void loadMore(AutoListView list) {
		waitFor(() -> {
			// count − 1 is the footer row, so count − 2 is the last goods row; the looper is run
			// between tries so layout can settle.
			list.setSelectionFromTop(list.getCount() - 2, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		// Stopping the scroll with the footer in view is what asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
		// The footer reads 正在加载… while a page is loading; any other text means the reply, good or
		// failed, has been handled.
		waitFor(() -> !"正在加载…".equals(footer.getText().toString()));
	}

	/** The activity started from the application context (WeChat's answer), or null. */
	protected Intent startedByApp() {
		return shadowOf(NMApplication.getInstance()).getNextStartedActivity();
	}

	/** Confirms the latest AlertDialog. */
	protected void confirmAlert() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE));
	}

	/** The text of the latest custom dialog's title (dialog_lottery). */
	protected static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog is showing, so an already closed dialog's title is never read.
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}
}
