package com.solromex.tjnm;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.widgets.AutoListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommunityHomeTest extends CommunityTestBase {

	@Test
	public void tabShowsBannerPostsVideosGoodsAndOpensAPost() throws Exception {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		ViewPager banner = (ViewPager) main.findViewById(R.id.mViewPager);
		assertEquals(5, banner.getAdapter().getCount());
		LinearLayout posts = (LinearLayout) main.findViewById(R.id.hot_content);
		assertEquals(6, posts.getChildCount());
		assertTrue(texts(row(posts, 0)).contains("推荐几部好看的纪录片"));
		assertTrue(texts((View) main.findViewById(R.id.video_content)).contains("春节联欢晚会"));
		assertTrue(texts((View) main.findViewById(R.id.recommend_content)).contains("有线电视定制保温杯"));

		row(posts, 1).performClick();
		Intent post = started(main);
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("3", post.getStringExtra("POST_ID"));
		PostDetailActivity detail = start(post);
		assertEquals("家里信号不好", text(detail, R.id.post_title));
	}

	@Test
	public void bannerVideoAndGoodsRowsOpenTheirScreens() throws Exception {
		loggedIn("13800000001");
		portal.shop.goods(21).remove("type");
		MainContainerActivity main = start(MainContainerActivity.class);
		ViewPager banner = (ViewPager) main.findViewById(R.id.mViewPager);
		((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		assertEquals("2", started(main).getStringExtra("POST_ID"));

		row((LinearLayout) main.findViewById(R.id.video_content), 0).performClick();
		Intent video = started(main);
		assertEquals(ProgramDianboDetailsActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(31, video.getIntExtra("videoId", 0));

		row((LinearLayout) main.findViewById(R.id.recommend_content), 1).performClick();
		Intent goods = started(main);
		assertEquals(ShopDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(0, goods.getIntExtra("typeId", -1));
		assertEquals("定制雨伞", new JSONObject(goods.getStringExtra("jsonStr")).getString("itemTitle"));
	}

	@Test
	public void pullToRefreshShowsANewPost() throws Exception {
		portal.community.addNote(loggedIn("13800000001"), "今晚有球赛", "今晚八点体育频道直播足球比赛", "");
		MainContainerActivity main = start(MainContainerActivity.class);
		LinearLayout posts = (LinearLayout) main.findViewById(R.id.hot_content);
		assertTrue(texts(row(posts, 0)).contains("今晚有球赛"));
		portal.community.addNote(portal.accounts.user("13800000001"), "明天停电通知", "明天上午九点到十一点停电检修", "");
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		assertTrue(texts(row(posts, 0)).contains("明天停电通知"));
		assertEquals(6, posts.getChildCount());
	}

	@Test
	public void hotTagsShowForHotPostsVideosAndGoods() {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		assertEquals(Arrays.asList(true, false, true), hot(main.findViewById(R.id.hot_content), R.id.post_hot_tag));
		assertEquals(Arrays.asList(true, false, false), hot(main.findViewById(R.id.video_content), R.id.video_hot_tag));
		assertEquals(Arrays.asList(false, false, true), hot(main.findViewById(R.id.recommend_content), R.id.goods_hot_tag));

		AutoListView list = (AutoListView) start(PostListActivity.class).findViewById(R.id.auto_listview);
		waitForRows(list, 4);
		for (int i = 0; i < 3; i++) {
			assertEquals(i % 2 == 0, row(list, i).findViewById(R.id.post_hot_tag).getVisibility() == View.VISIBLE);
		}
		Intent intent = new Intent(app(), PostDetailActivity.class).putExtra("POST_ID", "4");
		assertTrue(start(intent).findViewById(R.id.hot_post_tag).isShown());
		intent.putExtra("POST_ID", "3");
		assertEquals(View.GONE, start(intent).findViewById(R.id.hot_post_tag).getVisibility());
	}

	/** Whether each row of a section shows its hot tag. */
	private static List<Boolean> hot(View section, int tag) {
		List<Boolean> hot = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			hot.add(row((ViewGroup) section, i).findViewById(tag).getVisibility() == View.VISIBLE);
		}
		return hot;
	}

	@Test
	public void pullToRefreshShowsNewBanners() throws Exception {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		portal.route("ad/query", call -> Portal.ok("").put("ad",
				new JSONObject().put("adContent", "[{\"picId\":201,\"picUrl\":\"4\"}]")));
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		ViewPager banner = (ViewPager) main.findViewById(R.id.mViewPager);
		assertEquals(3, banner.getAdapter().getCount());
		View shown = null;
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == banner.getWidth() * banner.getCurrentItem()) {
				shown = banner.getChildAt(i);
			}
		}
		shown.performClick();
		assertEquals("4", started(main).getStringExtra("POST_ID"));
	}

	@Test
	public void aLoadThatFailsEndsItsSpinners() {
		loggedIn("13800000001");
		Constant.ServerURL = "http://127.0.0.1:1/nm-portal/";
		MainContainerActivity main = start(MainContainerActivity.class);
		ViewGroup pull = (ViewGroup) main.findViewById(R.id.pull_refresh_scrollview);
		View tab = (View) pull.getParent().getParent();
		assertEquals(View.GONE, tab.findViewById(R.id.load_layout).getVisibility());
		pullDown(pull);
		assertEquals("下拉刷新", ((TextView) pull.getChildAt(0)).getText().toString());
	}
}
