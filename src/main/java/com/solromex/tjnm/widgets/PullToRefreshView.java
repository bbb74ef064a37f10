package com.solromex.tjnm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solromex.tjnm.R;

/**
 * 下拉刷新容器：在布局中的子视图（通常是一个 ScrollView）上方加一个刷新头部
 */
public class PullToRefreshView extends LinearLayout {

	/** 刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private TextView header;
	private OnRefreshListener listener;
	/** 松手即刷新的下拉高度，也是刷新中头部的高度 */
	private int refreshHeight;
	private int touchSlop;
	private float startY;
	private boolean refreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		header.setText(R.string.pull_to_refresh);
		addView(header);
		setHeaderHeight(0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
		header.setText(R.string.pull_to_refresh);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 内容已在顶部且向下拉时接管触摸
			return !refreshing && ev.getY() - startY > touchSlop && !getChildAt(1).canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int height = Math.max(0, (int) (ev.getY() - startY) / 2);
			setHeaderHeight(height);
			header.setText(height >= refreshHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (header.getLayoutParams().height >= refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				header.setText(R.string.refreshing);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}
}
