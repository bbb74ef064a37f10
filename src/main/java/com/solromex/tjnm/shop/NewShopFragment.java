/*
 * Shop tab with two swipeable pages, "buy" and "exchange", each a ShopTypeFragment told apart by
 * its typeId argument, plus a shopping-cart link in the top bar. The pages are held in mList,
 * which the child-fragment pager adapter reads directly. Tapping a tab label and swiping both lead
 * to setCurrentItem, which marks the matching label as selected and moves the pager. initView must
 * run before initFragmentData, because the latter notifies mAdapter.
 */
package com.solromex.tjnm.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solromex.tjnm.BaseFragment;
import com.solromex.tjnm.R;
import com.solromex.tjnm.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewShopFragment extends BaseFragment{
	private View mView;
	
	private TextView centerTV,rightTV;
	
	/**
	 * The order matches the page index: index 0 is the buy label and index 1 is the exchange
	 * label.
	 */
	private int[] ids = {R.id.tv_buy,R.id.tv_exchange};
	private ViewPager mViewPager;
	private FragmentAdapter mAdapter;
	private List<Fragment> mList = new ArrayList<Fragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.new_shop_layout, container,false);
		initTop(mView);
		initView(mView);
		initFragmentData();
		return mView;
	}
	
	private void initTop(View view){
		centerTV = (TextView) view.findViewById(R.id.tv_center);
		rightTV = (TextView) view.findViewById(R.id.tv_right);
		centerTV.setText(R.string.shop);
		rightTV.setText(R.string.shopping_cart);
		rightTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					CommonTools.startCommonActivity(getActivity(), ShoppingCartActivity.class);
				}
			}
		});
	}
	
	private void initView(View view){
		view.findViewById(R.id.tv_exchange).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_buy).setOnClickListener(onClickListener);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_shop);
		if(getActivity() != null){
			// Uses getChildFragmentManager(), so the pages are owned by this fragment and come back
			// into the new pager when this fragment's view is made again.
			mAdapter = new FragmentAdapter(getChildFragmentManager(), mList);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(onPageChangeListener);
			// There are only two pages, so a limit of 2 keeps both alive while the user switches
			// between them.
			mViewPager.setOffscreenPageLimit(2);
		}
	}
	
	private void initFragmentData(){
		// onCreateView runs again when the view is made again, so the pages added last time go first.
		mList.clear();
		ShopTypeFragment buyFragment = new ShopTypeFragment();
		Bundle bBundle = new Bundle();
		// The buy page gets typeId 1 and the exchange page gets typeId 0, which is the reverse of
		// their page indexes.
		bBundle.putInt("typeId", 1);
		buyFragment.setArguments(bBundle);
		mList.add(buyFragment);
		
		ShopTypeFragment exchangeFragment = new ShopTypeFragment();
		Bundle eBundle = new Bundle();
		eBundle.putInt("typeId", 0);
		exchangeFragment.setArguments(eBundle);
		mList.add(exchangeFragment);
		// The adapter was attached while mList was empty, so it must be told that the two pages
		// now exist.
		mAdapter.notifyDataSetChanged();
		setCurrentItem(0);
	}
	
	/**
	 * For example, position 1 deselects tv_buy, selects tv_exchange, and shows the exchange page;
	 * onPageSelected calls back into this method, so a swipe updates the labels as well.
	 */
	private void setCurrentItem(int position){
		if(mView != null){
			for(int i = 0; i < ids.length; i++){
				if(position == i){
					mView.findViewById(ids[i]).setSelected(true);
				}else{
					mView.findViewById(ids[i]).setSelected(false);
				}
			}
		}
		mViewPager.setCurrentItem(position);
	}
	
	
	/**
	 * Left empty, because this fragment sends no requests of its own.
	 */
	@Override
	protected void onResultResponse(JSONObject obj) {
		
	}

	@Override
	protected void onError(String message) {
		
	}

	/**
	 * Reads pages from the list passed in, so changes to mList show after notifyDataSetChanged.
	 */
	class FragmentAdapter extends FragmentPagerAdapter{
		List<Fragment> list;
		
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public FragmentAdapter(FragmentManager fm,List<Fragment> list){
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
	}
	
	/**
	 * Maps each tab label to its page index, matching the order in ids.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_buy:
				setCurrentItem(0);
				break;
			case R.id.tv_exchange:
				setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only page selection matters here; it keeps the tab labels in step after a swipe.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			setCurrentItem(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
}
