/*
 * Extends AutoListView by routing touch events to a RowSwiper created with this list and its
 * layout attributes. Each intercept and touch event is offered to the swiper first. The inherited
 * pull-to-refresh and list handling run only when the swiper returns false.
 */
package com.solromex.tjnm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带下拉刷新、自动加载更多，且行可左滑露出右侧视图（如删除按钮）的列表
 */
public class AutoListSwipeView extends AutoListView {

	/** 刷新与加载监听 */
	public interface OnRefreshListener extends AutoListView.OnRefreshListener {
	}

	private RowSwiper swiper;

	public AutoListSwipeView(Context context) {
		this(context, null);
	}

	public AutoListSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		swiper = new RowSwiper(this, attrs);
	}

	/** 右侧视图的宽度（像素） */
	public int getRightViewWidth() {
		// Reads the value straight from the swiper's field.
		return swiper.rightViewWidth;
	}

	/** 收起被删除的行 */
	public void deleteItem(View rowView) {
		swiper.close(rowView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The swiper is offered the event first; the inherited handling runs only if it returns
		// false.
		return swiper.intercept(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swiper.touch(ev) || super.onTouchEvent(ev);
	}
}
