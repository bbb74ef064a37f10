package com.solromex.tjnm.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solromex.tjnm.R;

/**
 * 底部导航栏：子视图是各个 tab，在选中的 tab 下方画一条指示条
 */
public class ScrollbarLayout extends LinearLayout {

	private Paint paint = new Paint();
	private int barHeight;
	private int index;
	private int offset;

	public ScrollbarLayout(Context context) {
		this(context, null);
	}

	public ScrollbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
		paint.setColor(a.getColor(R.styleable.Indicator_barcolor, getResources().getColor(R.color.titlebar_blue)));
		a.recycle();
		barHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	/** 把指示条移到第 index 个 tab 下，再向右偏移 offset 像素 */
	public void scroll(int index, int offset) {
		this.index = index;
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			int width = getWidth() / getChildCount();
			int left = index * width + offset;
			canvas.drawRect(left, getHeight() - barHeight, left + width, getHeight(), paint);
		}
	}
}
