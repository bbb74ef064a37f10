/*
 * EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * contains text. Releasing a touch over that icon empties the field. Visibility is recomputed from
 * both a text watcher and the control's own focus listener. Because the control registers itself
 * as the OnFocusChangeListener, outside code receives focus changes through
 * setCustomFocusChangeListener, which is called after the icon is updated.
 */
package com.solromex.tjnm.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solromex.tjnm.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击清空
 */
public class AutoClearEditText extends EditText implements View.OnFocusChangeListener {

	/** 焦点变化监听（本控件自己占用了 OnFocusChangeListener） */
	public interface CustomFocusChangeListener {
		void onCustomFocusChangeListener(View v, boolean hasFocus);
	}

	private Drawable clearDrawable;
	private CustomFocusChangeListener customFocusChangeListener;

	public AutoClearEditText(Context context) {
		this(context, null);
	}

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.auto_clear_selector);
		// setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the bounds as given,
		// so the drawable needs bounds before it can be shown.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		// Starts hidden even if the layout supplied text. That text was set in the super
		// constructor before the watcher existed, so the icon first appears on focus.
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The focus check keeps the icon hidden when text is set programmatically on an
				// unfocused field.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Calling setOnFocusChangeListener from outside would replace this and stop focus-driven
		// icon updates.
		setOnFocusChangeListener(this);
	}

	public void setCustomFocusChangeListener(CustomFocusChangeListener listener) {
		this.customFocusChangeListener = listener;
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Only the right slot changes; the left, top and bottom drawables are passed back
		// unchanged.
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起位置落在清除图标上时清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// The right drawable area starts at width minus total right padding. With width 400
			// and 60 px of right padding, a release past x = 340 clears the field. setText("")
			// fires the watcher, which hides the icon, and the event still reaches super.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
		if (customFocusChangeListener != null) {
			customFocusChangeListener.onCustomFocusChangeListener(v, hasFocus);
		}
	}
}
