package com.solromex.tjnm.widgets.jazzviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 可设置翻页效果的 ViewPager；页面对象需用 setObjectForPosition 按位置登记
 */
public class JazzyViewPager extends ViewPager {

	/** 翻页效果 */
	public enum TransitionEffect {
		Standard, FlipHorizontal
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/** 登记第 position 页的页面对象（页面 View） */
	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// 水平翻转：左页转出，右页转入
		if (effect == TransitionEffect.FlipHorizontal) {
			View left = (View) objects.get(position);
			View right = (View) objects.get(position + 1);
			if (left != null) {
				left.setRotationY(offset * 90);
			}
			if (right != null) {
				right.setRotationY((offset - 1) * 90);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
