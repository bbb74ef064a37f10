/*
 * Shows the shop tab: a looping banner of ads at the top and two grids of goods, "recommend" and
 * "newitem", below. onCreateView builds the views first, then sends the shop request (answered
 * through onResultResponse) and the banner request (answered through callback). Both requests are
 * tagged with the class name so onDestroy can cancel them. The banner holds each ad plus a copy of
 * the last ad in front and the first ad behind. The page-change listener silently jumps from those
 * copies to the matching real page. The handler advances the banner on a timer that runs between
 * onResume and onPause.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.jazzviewpager.CirclePageIndicator;
import com.solromex.tjnm.widgets.jazzviewpager.JazzyViewPager;
import com.solromex.tjnm.widgets.jazzviewpager.OutlineContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment {

	private JazzyViewPager mViewPager = null;
	/**
	 * Banner pages in pager order, including the two wrap-around copies; the adapter, the handler
	 * and the scroll listener all read its size.
	 */
	private List<View> mPageViews = new ArrayList<View>();
	private CirclePageIndicator mIndicator = null;
	/**
	 * Row of indicator dots, one per entry in mPageViews, so it is rebuilt alongside it.
	 */
	private LinearLayout mmIndicator;
	private ScrollView mScrollView;
	private GridView gridview0 = null, gridview1 = null;
	private ArrayList<JSONObject> listView0Datas = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> listView1Datas = new ArrayList<JSONObject>();

	/**
	 * Banner height as a fraction of screen width; a 1080 px wide screen gives a 486 px tall
	 * banner.
	 */
	private double BANNER_SCALE = 0.45;
	private String[] shopPriceUnit = { "元　", "金币", "积分" };
	private final static int AUTO_CHANGE_VIEWPAGER = 1;

	// loading
	private AnimationDrawable aDrawable;
	private RelativeLayout loadLayout;
	private ImageView loadIV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View shopLayout = inflater.inflate(R.layout.shop_layout, container,
				false);
		// The views must exist before either request is sent, because the banner callback writes
		// into mViewPager and mmIndicator.
		initView(shopLayout);
		initeView2(shopLayout);
		initLoading(shopLayout);

		requestData(new JSONObject(), Constant.ServerURL + Constant.SHOP,
				getClass().getSimpleName());
		initBanner();
		return shopLayout;
	}

	/**
	 * Last page chosen by the user or the timer; the scroll listener reads it once scrolling
	 * stops.
	 */
	protected int mIndex;

	RequestCallBack callback = new RequestCallBack() {
		@Override
		public void onResponse(JSONObject response) {

			LogUtil.LogE(response.toString());
			// Pages and dots are cleared before rebuilding, so a repeated response replaces the
			// banner instead of adding to it.
			mPageViews.clear();
			mmIndicator.removeAllViews();
			try {
				JSONObject ad = JsonUtil.getJSONObject(response, "ad");
				// adContent arrives as a string holding a JSON array, so it is parsed a second
				// time here; if it is not valid array text, the catch logs the error and no pages
				// are built.
				JSONArray array = new JSONArray(JsonUtil.getString(ad,
						"adContent"));
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Builds n+2 pages and n+2 dots; with 3 ads, pages 0 to 4 show ads 2, 0, 1, 2, 0.
				for (int i = 0; i < array.length() + 2; i++) {
					ImageView view = new ImageView(getActivity());
					// the first and last pages repeat the last and first ad so the banner can wrap around
					int index = i == 0 ? array.length() - 1
							: i == array.length() + 1 ? 0 : i - 1;
					String url = JsonUtil.getString(
							JsonUtil.getJSONObject(array, index), "picId");
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					ImgCacheUtil.getInstance().displayImage(
							Constant.ServerURL + "pic/" + url, view);
					mPageViews.add(view);

					ImageView iv = new ImageView(getActivity());
					iv.setClickable(true);
					iv.setImageResource(R.drawable.circle_indicator);
					iv.setPadding(
							CommonTools.dip2px(getActivity(), 1),
							0,
							CommonTools.dip2px(getActivity(),
									1), 0);
					mmIndicator.addView(iv, lp);
				}
				// Starts on page 1, the first real ad, so the user can swipe backwards onto the
				// copy at page 0.
				setCurrentIndicator(1);
				mViewPager.getAdapter().notifyDataSetChanged();
				mViewPager.setCurrentItem(1);
				mIndicator.setRadius(8);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(String errorInfo) {

		}
	};

	private void initBanner() {
		try {
			JSONObject param = new JSONObject();
			param.put("adId", 1);
			requestData(param, Constant.ServerURL + Constant.COMMUNITY_AD,
					getClass().getSimpleName(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initeView2(View shopLayout) {
	}

	/**
	 * Returns the current local time formatted with seconds, for example as year-month-day
	 * hours:minutes:seconds.
	 */
	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return sdf.format(curDate);
	}

	@SuppressWarnings("deprecation")
	private void initView(View shopLayout) {
		int displayWidth = getResources().getDisplayMetrics().widthPixels;

		mViewPager = (JazzyViewPager) shopLayout.findViewById(R.id.mViewPager);
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				displayWidth, (int) (displayWidth * BANNER_SCALE)));
		mIndicator = (CirclePageIndicator) shopLayout
				.findViewById(R.id.main_indicator);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);
		getChildFragmentManager();
		mViewPager.setAdapter(new ViewPagerAdapter());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mmIndicator = (LinearLayout) shopLayout.findViewById(R.id.indicator);
		// No dots exist yet at this point, so this pass changes nothing; dots are added when the
		// banner response arrives.
		setCurrentIndicator(0);
		gridview0 = (GridView) shopLayout.findViewById(R.id.gridview0);
		gridview1 = (GridView) shopLayout.findViewById(R.id.gridview1);
		gridview0.setOnItemClickListener(gridViewOnItemClickListener);
		gridview1.setOnItemClickListener(gridViewOnItemClickListener);

		TextView more1 = (TextView) shopLayout.findViewById(R.id.more1);
		more1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				intent.putExtra("Tag", "recommend");
				startActivity(intent);
			}
		});

		TextView more2 = (TextView) shopLayout.findViewById(R.id.more2);
		more2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				intent.putExtra("Tag", "new");
				startActivity(intent);
			}
		});

	}

	/**
	 * Enables only the dot whose index equals the pager position and hides the first and last
	 * dots, which stand for the copy pages; with 3 ads and position 2, dot 2 is enabled and dots 1
	 * to 3 are visible.
	 */
	private void setCurrentIndicator(int position) {
		for (int i = 0; i < mmIndicator.getChildCount(); i++) {
			mmIndicator.getChildAt(i).setEnabled(position == i);
			if (i == 0) {
				mmIndicator.getChildAt(i).setVisibility(View.GONE);
			} else if (i == mmIndicator.getChildCount() - 1) {
				mmIndicator.getChildAt(i).setVisibility(View.GONE);
			} else {
				mmIndicator.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		if (mViewPager != null) {
			// Returns to the first real ad each time the fragment comes back.
			mViewPager.setCurrentItem(1);
		}
		// Removing any pending tick first keeps a single timer loop running, even when onResume
		// fires more than once.
		mHandler.removeMessages(AUTO_CHANGE_VIEWPAGER);
		mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 3000);
		super.onResume();
	}

	@Override
	public void onPause() {
		mHandler.removeMessages(AUTO_CHANGE_VIEWPAGER);
		super.onPause();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_CHANGE_VIEWPAGER:
				// Each tick moves one page forward and schedules the next tick 5 seconds later. On
				// the last copy page the scroll listener jumps back to page 1, so a jump to 0
				// happens only if the pager sits on the final index when the tick fires.
				int totalcount = mPageViews.size();
				int currentItem = mViewPager.getCurrentItem();
				int i = (currentItem + 1 == totalcount) ? 0 : currentItem + 1;
				mViewPager.setCurrentItem(i, true);
				sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 5000);
				break;
			default:
				break;
			}
		}
	};
	boolean isAutoPlay = false;
	/**
	 * Shared by both grids; the clicked row's JSONObject comes from whichever MyAdapter backs the
	 * grid, and its itemId is passed to the detail screen.
	 */
	private AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent i = new Intent();
			i.setClass(getActivity(), GoodsDetailActivity.class);
			i.putExtra(
					"itemId",
					JsonUtil.getString(
							(JSONObject) parent.getAdapter().getItem(position),
							"itemId"));
			startActivity(i);
		}
	};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Jumps only when scrolling has stopped, so the swap from a copy to its real page is
			// not visible; with 3 ads (size 5), landing on 0 jumps to 3 and landing on 4 jumps to
			// 1.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (mIndex == 0) {
					mIndex = (mPageViews.size() - 2);
					mViewPager.setCurrentItem(mIndex, false);
				} else if (mIndex == mPageViews.size() - 1) {
					mIndex = 1;
					mViewPager.setCurrentItem(mIndex, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			setCurrentIndicator(position);
			mIndex = position;
		}

	};

	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page views are kept in mPageViews and reused. A view can have only one parent, so it
			// is detached from any earlier container before being added again.
			ViewParent vp = mPageViews.get(position).getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(mPageViews.get(position));
			}
			container.addView(mPageViews.get(position),
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mViewPager.setObjectForPosition(mPageViews.get(position), position);
			return mPageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// JazzyViewPager may wrap a page in an OutlineContainer, so the page is matched
			// against the container's first child rather than the container.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

	}

	@Override
	public void onDestroy() {

		((NMApplication) getActivity().getApplication()).getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	/**
	 * 描述：获取数据的异步类.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Sends the same shop and banner requests as onCreateView and returns null, so
		 * onPostExecute receives null.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			//进行网络请求或其它耗时操作获取数据，

			//页面UI更新操作只需要返回数据，然后让onPostExecute的参数值等于返回值列表

			requestData(new JSONObject(), Constant.ServerURL + Constant.SHOP,
					getClass().getSimpleName());
			initBanner();

			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			//进行页面UI更新操作
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResultResponse(JSONObject obj) {
		setLoadingVisibility(false);
		try {
			// Both arrays are read before the lists are cleared. A response missing either key
			// throws here and leaves the previous contents in place.
			JSONArray recommend = obj.getJSONArray("recommend");
			JSONArray newitem = obj.getJSONArray("newitem");
			if (listView0Datas.size() != 0) {
				listView0Datas.clear();
			}
			if (listView1Datas.size() != 0) {
				listView1Datas.clear();
			}
			for (int i = 0; i < recommend.length(); i++) {
				listView0Datas.add(recommend.getJSONObject(i));
			}

			for (int i = 0; i < newitem.length(); i++) {
				listView1Datas.add(newitem.getJSONObject(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// New adapters are set on every response, so the grids always reflect the current list
		// contents.
		gridview0.setAdapter(new MyAdapter(listView0Datas));
		gridview1.setAdapter(new MyAdapter(listView1Datas));

	}

	/**
	 * @param message
	 *            错误信息
	 */
	@Override
	protected void onError(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<JSONObject> datas = null;

		public MyAdapter(ArrayList<JSONObject> arrayList) {
			mInflater = LayoutInflater.from(getActivity());
			datas = arrayList;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycles the row view when the grid supplies one; every field below is set again,
			// because a reused row still shows its old item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shop_list_item, parent,
						false);
			}

			ImageView goods_img = ViewHolder.get(convertView,
					R.id.goods_img);
			TextView integral = ViewHolder.get(convertView,
					R.id.integral);
			TextView goods_name = ViewHolder.get(convertView,
					R.id.goods_name);
			TextView unit = ViewHolder.get(convertView, R.id.unit);

			String itemPic;
			try {
				// Fields are filled in order; if a key is missing, getString throws and the
				// remaining views keep the recycled row's earlier values.
				itemPic = datas.get(position).getString("itemPic");
				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL + "pic/" + itemPic, goods_img);
				integral.setText(datas.get(position).getString(
						"itemCoast"));
				goods_name.setText(datas.get(position).getString(
						"itemTitle"));
				// The "type" field is 1-based and indexes shopPriceUnit, so 1 means yuan, 2 gold
				// coins and 3 points. A missing or other value shows no unit.
				unit.setText(CommonTools.priceUnit(shopPriceUnit, JsonUtil.getInt(datas.get(position), "type")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

}
