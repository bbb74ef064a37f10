package com.solromex.tjnm.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solromex.tjnm.R;

/**
 * 带下拉刷新、自动加载更多，且行可左滑露出右侧视图（如删除按钮）的列表
 */
public class AutoListSwipeView extends AutoListView {

	/** 刷新与加载监听 */
	public interface OnRefreshListener extends AutoListView.OnRefreshListener {
	}

	private int rightViewWidth;
	private int touchSlop;
	private float downX;
	private float downY;
	private int downScrollX;
	/** 按下时手指下的行 */
	private View touchedRow;
	/** 当前展开的行 */
	private View openRow;
	private boolean swiping;

	public AutoListSwipeView(Context context) {
		this(context, null);
	}

	public AutoListSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		rightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_right_width,
				getResources().getDimensionPixelSize(R.dimen.swipe_right_view_width));
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 右侧视图的宽度（像素） */
	public int getRightViewWidth() {
		return rightViewWidth;
	}

	/** 收起被删除的行 */
	public void deleteItem(View rowView) {
		if (rowView != null) {
			rowView.scrollTo(0, 0);
		}
		if (openRow == rowView) {
			openRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchedRow = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			if (openRow != null && openRow != touchedRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			downScrollX = touchedRow == null ? 0 : touchedRow.getScrollX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (swiping || isHorizontalMove(ev)) {
				swiping = true;
				int x = downScrollX + (int) (downX - ev.getX());
				touchedRow.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// 超过一半就展开，否则收起
				if (touchedRow.getScrollX() > rightViewWidth / 2) {
					touchedRow.scrollTo(rightViewWidth, 0);
					openRow = touchedRow;
				} else {
					touchedRow.scrollTo(0, 0);
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalMove(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return touchedRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}
}
