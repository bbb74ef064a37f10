/*
 * Serves fragments from a fixed list to a ViewPager and also listens to that pager's page changes.
 * When a page is selected, the ScrollbarLayout indicator is moved to that index first, and then
 * the optional onChange listener is told.
 */
package com.solromex.tjnm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solromex.tjnm.widgets.ScrollbarLayout;

import java.util.List;

/**
 * ViewPager 的页面适配器，翻页时移动指示条并通知监听者
 */
public class FragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	/** 页面切换监听 */
	public interface onViewPagerChangeListener {
		void onChange(int index);
	}

	/**
	 * Held by reference, and getCount reads its size on each call. Changing the list therefore
	 * needs notifyDataSetChanged.
	 */
	private List<Fragment> fragments;
	private ScrollbarLayout indicator;
	private onViewPagerChangeListener listener;

	public FragmentAdapter(FragmentManager fm, ViewPager vp, ScrollbarLayout indicator, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		this.indicator = indicator;
		// The single-listener setter replaces any listener the pager already had.
		vp.setOnPageChangeListener(this);
	}

	public void setListener(onViewPagerChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator is updated before the listener runs, so a listener sees the indicator
		// already at the new index.
		indicator.scroll(position, 0);
		if (listener != null) {
			listener.onChange(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
