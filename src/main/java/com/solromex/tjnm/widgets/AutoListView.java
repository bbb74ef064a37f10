/*
 * ListView with a text header that grows while the user drags down from the top, and a text footer
 * used for paging. A drag starts only when a touch goes down with the first row visible,
 * refreshing enabled and no refresh running. The header follows half the finger distance, and
 * releasing at or beyond refreshHeight calls onRefresh. Coming to rest with the last row visible
 * calls onLoad. Until the owner calls onRefreshComplete and onLoadComplete, the refreshing and
 * loading flags stay set and block further pulls and loads.
 */
package com.solromex.tjnm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solromex.tjnm.R;

/**
 * 下拉刷新、滑到底部自动加载更多的列表
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载监听 */
	public interface OnRefreshListener {
		void onRefresh();

		void onLoad();
	}

	private TextView header;
	private TextView footer;
	private OnRefreshListener listener;
	/** 松手即刷新的下拉高度，也是刷新中头部的高度 */
	private int refreshHeight;
	private float startY;
	private boolean pulling;
	private boolean refreshing;
	private boolean loading;
	private boolean noMore;
	private boolean refreshAble = true;

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels; for example, 180 px at density 3.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = (TextView) inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = (TextView) inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		header.setText(R.string.pull_to_refresh);
		footer.setText("加载更多");
		setHeaderHeight(0);
		// Passing false makes the header and footer unselectable. They count as list rows, so
		// getCount is items plus 2, and click positions are shifted by one.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** false 时不能下拉刷新，只能加载更多 */
	public void setIsRefreshAble(boolean refreshAble) {
		this.refreshAble = refreshAble;
	}

	/** 显示刷新中的头部并通知监听者刷新 */
	public void onRefresh() {
		refreshing = true;
		setHeaderHeight(refreshHeight);
		header.setText(R.string.refreshing);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** 第一页加载完，收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		// A refresh starts again from the first page, so any earlier "no more" state is cleared.
		noMore = false;
		setHeaderHeight(0);
		header.setText(R.string.pull_to_refresh);
		footer.setText("加载更多");
	}

	/** 一页加载完；noMore 为 true 时不再自动加载 */
	public void onLoadComplete(boolean noMore) {
		loading = false;
		this.noMore = noMore;
		footer.setText(noMore ? "没有更多了" : "加载更多");
	}

	private void setHeaderHeight(int height) {
		// 列表把高度 0 当作按内容量，要用最大高度收起；收起时留 1 像素，头部仍是列表第一行，下拉才能开始
		int h = Math.max(height, 1);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = h;
		header.setLayoutParams(lp);
		header.setMaxHeight(h);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			// Decided once per gesture, on ACTION_DOWN. It is set here because a ViewGroup's
			// onInterceptTouchEvent receives DOWN events.
			pulling = refreshAble && !refreshing && getFirstVisiblePosition() == 0;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Halving gives resistance: a 300 px drag makes a 150 px header, which with
				// refreshHeight 180 still shows the pull text. Dragging upward clamps to 0, which
				// setHeaderHeight turns into 1.
				int height = Math.max(0, (int) (ev.getY() - startY) / 2);
				setHeaderHeight(height);
				header.setText(height >= refreshHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				// Reads back the height set by the last MOVE. A CANCEL past the threshold also
				// refreshes.
				if (header.getLayoutParams().height >= refreshHeight) {
					onRefresh();
				} else {
					setHeaderHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行（底部）时自动加载下一页；刷新中不加载
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& !loading && !noMore && !refreshing && listener != null) {
			// Set before calling onLoad, so further idle states during the request do not trigger
			// another load.
			loading = true;
			footer.setText("正在加载…");
			listener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
