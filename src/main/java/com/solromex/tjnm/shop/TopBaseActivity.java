/*
 * Gives screens a top bar made of three text views looked up by fixed ids, with helpers that set
 * their text and a left icon. initTopBar must run after setContentView and before the other
 * helpers, since they use the fields it fills.
 */
package com.solromex.tjnm.shop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.R;

/**
 * Description	: 顶部
 */

public class TopBaseActivity extends BaseActivity {
	public TextView leftTV, centerTV, rightTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化
	 */
	public void initTopBar() {
		leftTV = (TextView) findViewById(R.id.tv_left);
		centerTV = (TextView) findViewById(R.id.tv_center);
		rightTV = (TextView) findViewById(R.id.tv_right);
	}

	public void setTVText(TextView view, String str) {
		view.setText(str);
	}
	
	public void setTVText(TextView view, int id) {
		view.setText(id);
	}

	/**
	 * 设置左侧图标，为空时使用返回图标
	 */
	public void setLeftIcon(TextView view, Drawable drawable) {
		if (drawable != null) {
			view.setCompoundDrawables(setDrawable(drawable), null, null, null);
		} else {
			// With no drawable given, the bar's back icon is used.
			drawable = getResources().getDrawable(R.drawable.back);
			view.setCompoundDrawables(setDrawable(drawable), null, null, null);
		}
	}

	/**
	 * The bounds are set to the drawable's minimum size, since setCompoundDrawables does not draw
	 * a drawable without bounds.
	 */
	private Drawable setDrawable(Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}
}
