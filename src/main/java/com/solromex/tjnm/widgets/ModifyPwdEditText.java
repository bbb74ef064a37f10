package com.solromex.tjnm.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.solromex.tjnm.R;

/**
 * 密码输入框：内容变化或失去焦点时交给监听者检查，并在右侧显示正确/错误标记
 */
public class ModifyPwdEditText extends EditText implements View.OnFocusChangeListener {

	/** 检查结果：0 为空，1 合法，2 不合法 */
	public interface OnCheckResultListener {
		int OnCheckResult(String text);
	}

	private Drawable correct;
	private Drawable error;
	private OnCheckResultListener listener;

	public ModifyPwdEditText(Context context) {
		this(context, null);
	}

	public ModifyPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ModifyPwd);
		correct = a.getDrawable(R.styleable.ModifyPwd_correct);
		error = a.getDrawable(R.styleable.ModifyPwd_error);
		a.recycle();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				check();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		setOnFocusChangeListener(this);
	}

	public void setOnCheckResultListener(OnCheckResultListener listener) {
		this.listener = listener;
	}

	private void check() {
		if (listener == null) {
			return;
		}
		int result = listener.OnCheckResult(getText().toString());
		Drawable mark = result == 1 ? correct : result == 2 ? error : null;
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], mark, d[3]);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			check();
		}
	}
}
