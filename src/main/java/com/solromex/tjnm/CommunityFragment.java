/*
 * Shows a community screen: a looping image banner at the top and three lists below it (posts,
 * videos and goods), all filled from server JSON. onCreateView wires the views, then sends two
 * requests. onResultResponse rebuilds the three lists from the "note", "video" and "item" arrays,
 * and `callback` rebuilds the banner pages. The banner holds one extra copy of the last ad in
 * front and one of the first ad at the end, so the page listener can jump silently and make
 * swiping loop. mHandler advances the banner between onResume and onPause, and pull-to-refresh
 * sends both requests again.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.widgets.PullToRefreshView;
import com.solromex.tjnm.widgets.jazzviewpager.OutlineContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends BaseFragment {

	protected static final String TAG = "CommunityFragment";

	/**
	 * Message code for the banner auto-advance chain; onResume starts the chain and onPause
	 * removes it.
	 */
	private static final int AUTO_CHANGE_VIEWPAGER = 1;

	/**
	 * Unit labels that CommonTools.priceUnit picks from, using each goods item's "type" field.
	 */
	private String shopPriceUnit[] = { "元　", "金币", "积分" };

	/**
	 * Banner height as a fraction of screen width; a 1080 px wide screen gives (int)(1080 * 0.48)
	 * = 518 px.
	 */
	private double BANNER_SCALE = 0.48;

	private ViewPager mViewPager = null;

	/**
	 * Banner pages including the two wrap-around copies; the adapter, mHandler, the page listener
	 * and setCurrentIndicator all read this list.
	 */
	private List<View> mPageViews = new ArrayList<View>();

	private LinearLayout mIndicator;

	private PullToRefreshView mPullRefreshScrollView;

	private int widthPixels;

	private int heightPixels;

	private LinearLayout hotContentLayout;

	private LinearLayout videoContentLayout;

	private LinearLayout recommendContentLayout;

	private static final int SEND_POST_FOR_RESULT = 10;

	/**
	 * Goods objects from the latest response; ItemOnclickListener searches it by itemId to hand
	 * the whole object to the detail screen.
	 */
	private List<JSONObject> goodsList = new ArrayList<JSONObject>();

	private List<JSONObject> bannerList = new ArrayList<JSONObject>();

	/**
	 * Last selected banner page, read when a scroll settles to decide whether to jump off a copy
	 * page.
	 */
	protected int mIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View communityLayout = inflater.inflate(R.layout.community_layout,
				container, false);

		// initView must run first: it sets the fields both response handlers use and
		// widthPixels/heightPixels, which go into banner image URLs.
		initView(communityLayout);

		initLoading(communityLayout);

		initDataList();

		initBanner();

		return communityLayout;

	}

	private void initDataList() {
		JSONObject params = new JSONObject();
		try {
			// The request body carries only the device uuId from NMApplication.
			params.put("uuId", NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request tag is the class's simple name, the same tag onDestroy cancels by.
		requestData(params, Constant.ServerURL + Constant.COMMUNITY,
				getClass().getSimpleName());
	}

	private void initBanner() {
		try {
			JSONObject param = new JSONObject();
			// Asks for the ad with adId 1; the reply arrives at `callback`, not at
			// onResultResponse.
			param.put("adId", 1);
			requestData(param, Constant.ServerURL + Constant.COMMUNITY_AD,
					getClass().getSimpleName(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	BaseFragment.RequestCallBack callback = new RequestCallBack() {

		@Override
		public void onResponse(JSONObject response) {
			/*
			 * 图片
			 */
			Log.d(TAG, "banner:" + response.toString());
			// Either request may finish last, so each response ends the pull-to-refresh state.
			mPullRefreshScrollView.onRefreshComplete();
			// Pages and dots are cleared together so the number of dots stays equal to the number
			// of pages.
			mPageViews.clear();
			mIndicator.removeAllViews();
			// "adContent" is a string holding a JSON array, so it is parsed again with
			// JsonUtil.fromArray.
			JSONArray array = JsonUtil.fromArray(JsonUtil.getString(
					JsonUtil.getJSONObject(response, "ad"), "adContent"));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (array != null) {
				// Builds n + 2 pages for n ads: page 0 copies the last ad, pages 1..n are the ads
				// in order, page n + 1 copies the first. With n = 3 the ad indices are 2, 0, 1, 2,
				// 0.
				for (int i = 0; i < array.length() + 2; i++) {
					ImageView view = new ImageView(getActivity());
					int index = 0;
					if (i == 0) {
						index = array.length() - 1;
					} else if (i == array.length() + 1) {
						index = 0;
					} else {
						index = (i - 1);
					}

					try {
						bannerList.add(array.getJSONObject(index));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String url = JsonUtil.getString(
							JsonUtil.getJSONObject(array, index), "picId");
					// Image URL is the PIC path plus picId, then the pager width and height as
					// path segments, so the server can size the image to the banner.
					String browserUrlStr = Constant.ServerURL + Constant.PIC
							+ url + File.separator + widthPixels
							+ File.separator + heightPixels;

					LogUtil.LogE("BANNER URL " + browserUrlStr);
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					final String picUrl = JsonUtil.getString(
							JsonUtil.getJSONObject(array, index), "picUrl");
					LogUtil.LogE("[picUrl] " + picUrl);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.e(TAG, "[onclick]");
							// A picUrl starting with a digit is treated as a post id and opens
							// PostDetailActivity; any other text goes to CommonTools.hyperlink; an
							// empty one makes the page ignore taps.
							if (!TextUtils.isEmpty(picUrl)) {
								if (Character.isDigit(picUrl.charAt(0))) {
									Intent intent = new Intent(
											getActivity(),
											PostDetailActivity.class);
									intent.putExtra("POST_ID", picUrl);
									startActivity(intent);
								} else {
									CommonTools.hyperlink(getActivity(), picUrl);
								}
							}
						}
					});
					ImgCacheUtil.getInstance().displayImage(
							Constant.ServerURL + Constant.PIC + url
									+ File.separator + widthPixels
									+ File.separator + heightPixels, view);
					mPageViews.add(view);
					// 轮播圆点点
					ImageView iv = new ImageView(getActivity());
					iv.setImageResource(R.drawable.circle_indicator);
					iv.setPadding(CommonTools.dip2px(getActivity(), 1), 0, CommonTools.dip2px(getActivity(), 1), 0);
					mIndicator.addView(iv, lp);
				}
			}
			// Starts on page 1, the first real ad, so a backward swipe still has the copy at page
			// 0 to land on.
			setCurrentIndicator(1);
			// Because getItemPosition returns POSITION_NONE, this makes the pager drop its old
			// pages and ask for every page again.
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.setCurrentItem(1);
		}

		@Override
		public void onErrorResponse(String errorInfo) {
		}
	};

	/**
	 * 初始化控件
	 * 
	 * @param communityLayout
	 */
	private void initView(View communityLayout) {
		ImageView img = (ImageView) communityLayout
				.findViewById(R.id.wirte_post_btn);

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PublishPostActivity.class);
				// Opens the post editor for a result, keyed by SEND_POST_FOR_RESULT.
				startActivityForResult(intent, SEND_POST_FOR_RESULT);
			}
		});

		widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Pager size is fixed from the screen width before any banner loads; the banner URLs reuse
		// both values.
		heightPixels = (int) (widthPixels * BANNER_SCALE);

		mViewPager = (ViewPager) communityLayout.findViewById(R.id.mViewPager);
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(widthPixels, heightPixels));
		getChildFragmentManager();
		mViewPager.setAdapter(new ViewPagerAdapter());
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		mIndicator = (LinearLayout) communityLayout
				.findViewById(R.id.indicator);
		mPullRefreshScrollView = (PullToRefreshView) communityLayout
				.findViewById(R.id.pull_refresh_scrollview);
		// A pull sends both requests again; each response handler ends the refresh.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						initDataList();
						initBanner();
					}
				});

		// 精彩贴子
		TextView morePosts = (TextView) communityLayout.findViewById(R.id.more1);
		morePosts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PostListActivity.class);
				startActivity(intent);
			}
		});

		// 新品上架
		TextView moreGoods = (TextView) communityLayout.findViewById(R.id.more2);
		moreGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				intent.putExtra("Tag", "more");
				startActivity(intent);
			}
		});

		// 期望最高
		TextView moreVideos = (TextView) communityLayout.findViewById(R.id.more3);
		moreVideos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProgramDianboListActivity.class);
				intent.putExtra("dianboType", 2);
				startActivity(intent);
			}
		});

		hotContentLayout = (LinearLayout) communityLayout
				.findViewById(R.id.hot_content);

		videoContentLayout = (LinearLayout) communityLayout
				.findViewById(R.id.video_content);

		recommendContentLayout = (LinearLayout) communityLayout
				.findViewById(R.id.recommend_content);

	}

	/**
	 * 加载帖子列表数据
	 * 
	 * @param layout
	 * @param data
	 */
	private void addPostView(LinearLayout layout, JSONArray data) {
		// Adds one row and a 1 px divider per note. A JSONException on any required field ends the
		// loop, and the rows already added stay in place.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		try {
			for (int position = 0; position < data.length(); position++) {

				JSONObject obj = data.getJSONObject(position);
				View view = inflater.inflate(R.layout.post_list_item, null);

				view.setOnClickListener(new ItemOnclickListener("post", obj
						.getString("noteId")));

				ImageView img = (ImageView) view.findViewById(R.id.imageView);

				TextView sharedName = (TextView) view
						.findViewById(R.id.shared_by_name);
				TextView sharedTime = (TextView) view
						.findViewById(R.id.shared_time);
				TextView title = (TextView) view
						.findViewById(R.id.content_layout2);
				TextView discuss = (TextView) view.findViewById(R.id.discuss);
				TextView dianzan = (TextView) view.findViewById(R.id.dianzan);
				TextView hotTV = (TextView) view.findViewById(R.id.tv_hot);
				ImageView postHotTagIV = (ImageView) view.findViewById(R.id.post_hot_tag);

				String noteImage = obj.getString("imageId");
				String noteRecommandStr = obj.getString("noteRecommand");

				// An imageId of "0" means the post has no picture, so the thumbnail is hidden.
				if ("0".equals(noteImage)) {
					img.setVisibility(View.GONE);
				} else {
					img.setVisibility(View.VISIBLE);
					ImgCacheUtil.getInstance().displayImage(
							Constant.ServerURL + Constant.PIC + noteImage
									+ Constant.PIC_SIZE_100_80, img);
				}
				StringBuilder sb = new StringBuilder();
				sb = sb.append("来自").append(obj.getString("userName"))
						.append("的分享");
				SpannableStringBuilder style = new SpannableStringBuilder(sb);
				// Colors only the user name: "来自" is 2 characters and "的分享" is 3, so the span runs
				// from 2 to length - 3. For the name "abc" the text is 8 characters long and the
				// span covers 2 to 5.
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.titlebar_blue)), 2,
						sb.length() - 3,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				sharedName.setText(style);
				// Parses the server's millisecond timestamp and shows only hours and minutes.
				sharedTime
						.setText(DateUtil.formatDateStr(
								obj.getString("noteCreateTime"),
								"yyyy-MM-dd HH:mm:ss.SSS", "HH:mm"));
				title.setText(obj.getString("noteTitle"));
				discuss.setText(obj.getString("noteComment"));
				dianzan.setText(obj.getString("noteUp"));

				/*
				 * 热门贴子0代表热门
				 */
				if ("0".equals(noteRecommandStr)) {
					postHotTagIV.setVisibility(View.VISIBLE);
				} else {
					postHotTagIV.setVisibility(View.GONE);
				}

				layout.addView(view);
				// The divider is 1 px high and is added after every row, including the last.
				View bottomDivider = new View(getActivity());
				bottomDivider.setBackgroundResource(R.drawable.bottom_divider);
				layout.addView(bottomDivider, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载新视频数据
	 * 
	 * @param layout
	 * @param data
	 */
	private void addVideoView(LinearLayout layout, JSONArray data) {
		// Builds video rows the same way as posts. Only "videoId" is read with a throwing getter;
		// the other fields go through JsonUtil.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		try {
			for (int position = 0; position < data.length(); position++) {
				JSONObject obj = data.getJSONObject(position);

				View view = inflater.inflate(
						R.layout.activity_program_dianbo_list_item, null);

				view.setOnClickListener(new ItemOnclickListener("video",
						obj.getString("videoId")));

				ImageView img = (ImageView) view.findViewById(R.id.img);
				TextView time = (TextView) view.findViewById(R.id.time);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView play_count = (TextView) view
						.findViewById(R.id.play_count);
				TextView dianzan = (TextView) view.findViewById(R.id.dianzan);
				TextView discuss = (TextView) view.findViewById(R.id.discuss);

				ImageView videoHotTagIV = (ImageView) view
						.findViewById(R.id.video_hot_tag);

				String videoRecommend = JsonUtil.getString(obj,
						"videoRecommend");

				// Videos mark "hot" with "1", while posts use "0" for the same tag.
				if (videoRecommend.equalsIgnoreCase("1")) {
					videoHotTagIV.setVisibility(View.VISIBLE);
				} else {
					videoHotTagIV.setVisibility(View.GONE);
				}

				discuss.setText(JsonUtil.getString(obj, "videoComment"));
				dianzan.setText(JsonUtil.getString(obj, "videoUp"));

				// The video picture id is read as an int before it goes into the thumbnail URL.
				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL
								+ Constant.PIC
								+ JsonUtil
										.getInt(obj, "videoPic")
								+ Constant.PIC_SIZE_100_80, img);
				// The creation time is turned into display text by DateUtil.getTimeLevelStr rather
				// than a fixed format.
				time.setText(DateUtil.getTimeLevelStr(JsonUtil.getString(obj,
						"videoCreatetime")));
				title.setText(JsonUtil.getString(obj, "videoName"));
				play_count.setText(""
						+ JsonUtil.getString(obj, "videoNumber"));

				layout.addView(view);
				View bottomDivider = new View(getActivity());
				bottomDivider.setBackgroundResource(R.drawable.bottom_divider);
				layout.addView(bottomDivider, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载商品列表数据
	 * 
	 * @param layout
	 * @param data
	 */
	private void addGoodsView(LinearLayout layout, JSONArray data) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// goodsList is reset so it holds only this response's items, the ones the new rows'
		// listeners will search.
		if (goodsList.size() != 0) {
			goodsList.clear();
		}
		try {
			for (int position = 0; position < data.length(); position++) {
				JSONObject obj = data.getJSONObject(position);
				// The item is stored before its row is built, so an item whose later field throws
				// still stays in goodsList.
				goodsList.add(obj);
				View view = inflater.inflate(R.layout.goods_list_item, null);

				view.setOnClickListener(new ItemOnclickListener("goods", obj
						.getString("itemId")));

				ImageView img = (ImageView) view.findViewById(R.id.imageView);
				TextView content_text = (TextView) view
						.findViewById(R.id.content_text);
				TextView content_integral = (TextView) view
						.findViewById(R.id.content_integral);
				TextView content_integral_title = (TextView) view
						.findViewById(R.id.content_integral_title);
				ImageView hotTag = (ImageView) view
						.findViewById(R.id.goods_hot_tag);

				String hotRecommend = JsonUtil.getString(obj, "itemRecommend");
				if (hotRecommend.equalsIgnoreCase("1")) {
					hotTag.setVisibility(View.VISIBLE);
				} else {
					hotTag.setVisibility(View.GONE);
				}

				String itemPic = obj.getString("itemPic");

				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL + Constant.PIC + itemPic
								+ Constant.PIC_SIZE_100_80, img);
				content_text.setText(obj.getString("itemTitle"));

				content_integral.setText(obj.getString("itemCoast"));
				// The price label comes from shopPriceUnit, chosen by the item's integer "type".
				content_integral_title
						.setText(CommonTools.priceUnit(shopPriceUnit, JsonUtil.getInt(obj, "type")));

				layout.addView(view);
				View bottomDivider = new View(getActivity());
				bottomDivider.setBackgroundResource(R.drawable.bottom_divider);
				layout.addView(bottomDivider, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serves the views in mPageViews directly, with no copying or recycling.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		// 这个方法用来实例化页卡
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page view may still sit in another container (the pager of an earlier view of this
			// fragment), so it is detached first; adding a view that already has a parent throws.
			ViewParent vp = mPageViews.get(position).getParent();

			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(mPageViews.get(position));
			}
			container.addView(mPageViews.get(position),
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return mPageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// A new banner list replaces every page, so the pager drops the pages it holds.
			return POSITION_NONE;
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page may be wrapped in an OutlineContainer; the wrapper then matches when its
			// first child is the page view.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == (obj);
			} else {
				return view == obj;
			}
		}
	}

	/**
	 * Moves the banner forward one page and schedules itself again, so the chain keeps running
	 * until a removeMessages call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_CHANGE_VIEWPAGER:
				int totalcount = mPageViews.size();
				int currentItem = mViewPager.getCurrentItem();
				// Wraps to 0 only when the current page is the last one. Normally the listener has
				// already moved off that copy page, so a step from the last real ad lands on the
				// first-ad copy, which then becomes page 1.
				currentItem = (currentItem + 1 == totalcount) ? 0
						: (currentItem + 1);
				mViewPager.setCurrentItem(currentItem, true);
				// Later steps come every 5 s; the first one comes after the 3 s delay set in
				// onResume.
				sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 5000);
				return;
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once a swipe settles on a copy page, this jumps without animation to the real page
			// it duplicates. With 5 pages (3 ads), page 0 goes to 3 and page 4 goes to 1.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (mIndex == 0) {
					mIndex = mPageViews.size() - 2;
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
			// Dot index equals page index because each page has its own dot.
			setCurrentIndicator(position);
			mIndex = position;
		}

	};

	/**
	 * Enables only the selected dot. On a copy page the selected dot is one of the hidden end
	 * dots, so no dot shows enabled until the jump happens.
	 */
	private void setCurrentIndicator(int selectedIndex) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			mIndicator.getChildAt(i).setEnabled(selectedIndex == i);
			if (i == 0) {
				mIndicator.getChildAt(i).setVisibility(View.GONE);
			} else if (i == mIndicator.getChildCount() - 1) {
				mIndicator.getChildAt(i).setVisibility(View.GONE);
			} else {
				mIndicator.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		// Each resume goes back to the first real ad.
		if (mViewPager != null) {
			mViewPager.setCurrentItem(1);
		}
		// Old messages are removed first so a repeated resume does not start a second advance
		// chain.
		mHandler.removeMessages(AUTO_CHANGE_VIEWPAGER);
		mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 3000);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops the advance chain while the fragment is not in the foreground.
		mHandler.removeMessages(AUTO_CHANGE_VIEWPAGER);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		((NMApplication) getActivity().getApplication()).getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	protected void onResultResponse(JSONObject obj) {
		Log.d(TAG, "response:" + obj.toString());
		setLoadingVisibility(false);
		// Each array may be missing. A missing array leaves its section empty, because all three
		// layouts are cleared first.
		JSONArray note = JsonUtil.getJSONArray(obj, "note");
		JSONArray item = JsonUtil.getJSONArray(obj, "item");
		JSONArray video = JsonUtil.getJSONArray(obj, "video");
		hotContentLayout.removeAllViews();
		videoContentLayout.removeAllViews();
		recommendContentLayout.removeAllViews();
		if (note != null) {
			addPostView(hotContentLayout, note);
		}

		if (video != null) {
			addVideoView(videoContentLayout, video);
		}

		if (item != null) {
			addGoodsView(recommendContentLayout, item);
		}
		mPullRefreshScrollView.onRefreshComplete();
	}

	@Override
	protected void onError(String errorMessage) {
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		// A failed load ends the loading and pull-to-refresh states too; the banner's own failure
		// leaves them to this one.
		setLoadingVisibility(false);
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Remembers the kind of row ("goods", "post" or "video") and its id; onClick picks the target
	 * screen from the kind.
	 */
	private class ItemOnclickListener implements View.OnClickListener {
		private String itemTag;
		private String itemId;

		public ItemOnclickListener(String itemTag, String itemId) {
			this.itemTag = itemTag;
			this.itemId = itemId;
		}

		@Override
		public void onClick(View v) {
			String jsonStr = null;
			int typeId = -1;
			if (itemTag.equals("goods")) {
				// Scans every goods item without stopping, so if an id repeats, the last match
				// sets jsonStr and typeId.
				for (int i = 0; i < goodsList.size(); i++) {
					try {
						if (itemId.equals(goodsList.get(i).getString("itemId"))) {
							jsonStr = goodsList.get(i).toString();

							String typeStr = goodsList.get(i)
									.getString("type");
							// typeStr "1" gives typeId 1, "2" gives 0, and anything else leaves
							// -1.
							if ("1".equals(typeStr)) {
								typeId = 1;
							} else if ("2".equals(typeStr)) {
								typeId = 0;
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				// If no item matched, jsonStr is still null when it is put in the intent.
				intent.putExtra("jsonStr", jsonStr);
				intent.putExtra("typeId", typeId);
				startActivity(intent);
			} else if (itemTag.equals("post")) {
				Intent intent = new Intent(getActivity(),
						PostDetailActivity.class);
				intent.putExtra("POST_ID", itemId);
				startActivity(intent);
			} else if (itemTag.equals("video")) {
				Intent intent = new Intent(getActivity(),
						ProgramDianboDetailsActivity.class);
				// The video id must be a decimal integer; Integer.parseInt throws
				// NumberFormatException otherwise.
				intent.putExtra("videoId", Integer.parseInt(itemId));
				startActivity(intent);
			}

		}

	}
}
