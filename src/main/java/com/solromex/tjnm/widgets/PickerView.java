package com.solromex.tjnm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近的一项并通知监听者；选中项字大，两侧的字小
 */
public class PickerView extends View {

	/** 选中监听 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	/** 同时显示的行数 */
	private static final int VISIBLE_ROWS = 5;

	private List<String> data = new ArrayList<String>();
	private int selected;
	private onSelectListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	/** 拖动中未满一行的偏移 */
	private float moveLen;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		invalidate();
	}

	/** 选中第 selected 项 */
	public void setSelected(int selected) {
		this.selected = selected;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / VISIBLE_ROWS;
		float centerY = getHeight() / 2 + moveLen;
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + (i - selected) * rowHeight;
			if (i == selected) {
				paint.setTextSize(rowHeight * 0.6f);
				paint.setColor(Color.BLACK);
			} else {
				paint.setTextSize(rowHeight * 0.45f);
				paint.setColor(Color.GRAY);
			}
			canvas.drawText(data.get(i), getWidth() / 2, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = getHeight() / VISIBLE_ROWS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveLen += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半行就换到相邻的一项
			while (moveLen > rowHeight / 2 && selected > 0) {
				selected--;
				moveLen -= rowHeight;
			}
			while (moveLen < -rowHeight / 2 && selected < data.size() - 1) {
				selected++;
				moveLen += rowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			moveLen = 0;
			invalidate();
			if (listener != null && !data.isEmpty()) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		return true;
	}
}
