package com.solromex.tjnm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行可左滑露出右侧视图（如删除按钮）的列表；行布局的右侧视图宽度取 getRightViewWidth()
 */
public class SwipeListView extends ListView {

	private RowSwiper swiper;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		swiper = new RowSwiper(this, attrs);
	}

	/** 右侧视图的宽度（像素） */
	public int getRightViewWidth() {
		return swiper.rightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swiper.intercept(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swiper.touch(ev) || super.onTouchEvent(ev);
	}
}
