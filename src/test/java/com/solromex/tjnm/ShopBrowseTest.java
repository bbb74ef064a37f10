/*
 * Tests the goods screens against the fake portal: the shop tab's cash and coin pages with paging,
 * the detail and review screens, the goods lists opened by tag, and the older ShopFragment and
 * GoodsDetailActivity. Paging is driven by loadMore, and failNext makes one portal call fail so a
 * test can check that the failed page is asked for again rather than skipped. Rows are read as the
 * adapter binds them, through row and texts, so header and footer views are left out.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solromex.tjnm.shop.GoodsCommentActivity;
import com.solromex.tjnm.shop.NewShopFragment;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.wxapi.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ShopBrowseTest extends ShopTestBase {

	@Test
	public void shopTabListsCashAndCoinGoodsPageByPage() {
		buyer();
		MainContainerActivity main = start(MainContainerActivity.class);
		// The pager's two pages appear only after the tab is chosen, so the test waits for both
		// child views and then for their first requests.
		click(main, R.id.shop_layout);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_shop);
		waitFor(() -> pager.getChildCount() == 2);
		waitForNetwork();
		AutoListView cash = (AutoListView) pager.getChildAt(0).findViewById(R.id.auto_listview);
		AutoListView coins = (AutoListView) pager.getChildAt(1).findViewById(R.id.auto_listview);
		// First page: 15 cash rows. The failed second page leaves 15, the retry adds 2 for 17, and
		// a further load adds nothing, so 17 is the whole list.
		assertEquals(15, adapter(cash).getCount());
		assertEquals(Arrays.asList("高清机顶盒", "299", "元"), texts(row(cash, 0)));
		portal.failNext("item/cashList");
		loadMore(cash);
		assertEquals(15, adapter(cash).getCount());
		loadMore(cash);
		assertEquals(17, adapter(cash).getCount());
		loadMore(cash);
		assertEquals(17, adapter(cash).getCount());
		assertEquals(3, adapter(coins).getCount());
		assertEquals(Arrays.asList("有线电视定制保温杯", "500", "金币"), texts(row(coins, 0)));

		// Cash row 0 opens its detail, whose stock, review count, three pictures and one preview
		// review come from that goods entry.
		row(cash, 0).performClick();
		ShopDetailActivity detail = start(started(main));
		assertEquals("高清机顶盒", text(detail, R.id.tv_goods_name));
		assertEquals("库存50件", text(detail, R.id.tv_stock_num));
		assertEquals("共有3条评价", text(detail, R.id.tv_total_comments));
		LinearLayout pics = (LinearLayout) detail.findViewById(R.id.layout_detail_pic);
		assertEquals(3, pics.getChildCount());
		ListView preview = (ListView) detail.findViewById(R.id.mylistview);
		assertEquals(1, adapter(preview).getCount());
		assertEquals("画面清楚，安装也快。", texts(row(preview, 0)).get(2));
	}

	@Test
	public void reviewsPageListsTheShownReviews() {
		ShopDetailActivity detail = detail(1, 1);
		click(detail, R.id.layout_goods_comment);
		GoodsCommentActivity reviews = start(started(detail));
		AutoListView list = (AutoListView) reviews.findViewById(R.id.auto_listview);
		// The review screen lists all 3 reviews, while the detail's preview above showed only 1.
		assertEquals(3, adapter(list).getCount());
		assertEquals(Arrays.asList("王阿姨", "02-20 08:30", "送货上门，服务好。"), texts(row(list, 2)));
		// From here the review request returns an empty body; after the refresh the ListView's own
		// count, which includes any header and footer views, is waited on to fall to 2.
		portal.route("item/itemComment", call -> Portal.ok(""));
		list.onRefresh();
		waitFor(() -> list.getCount() == 2);
	}

	@Test
	public void outOfStockShowsNoStockWithBothButtonsOff() {
		// Goods 2 has no stock, so the detail shows 无货 and turns off both buy and add-to-cart.
		ShopDetailActivity detail = detail(2, 1);
		assertEquals("无货", text(detail, R.id.tv_stock_num));
		assertFalse(((Button) detail.findViewById(R.id.btn_buy)).isEnabled());
		assertFalse(((Button) detail.findViewById(R.id.btn_add_shopping_cart)).isEnabled());
	}

	@Test
	public void goodsListOpensEachGoodsAsItsType() {
		// Goods 4 loses its type field; the list must still show it as a coin item and open it as
		// one, with the cart button gone.
		portal.shop.goods(4).remove("type");
		GoodsListActivity list = start(new Intent(app(), GoodsListActivity.class).putExtra("Tag", "more"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		assertEquals(4, adapter(rows).getCount());
		assertEquals(Arrays.asList("有线电视定制保温杯", "500", "金币"), texts(row(rows, 3)));
		// Row 2 binds only name and price, with no unit text.
		assertEquals(Arrays.asList("HDMI高清线1.5米", "25"), texts(row(rows, 2)));
		row(rows, 3).performClick();
		ShopDetailActivity detail = start(started(list));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_add_shopping_cart).getVisibility());
		assertEquals("金币", text(detail, R.id.tv_cost_name));
	}

	@Test
	public void newGoodsListAsksForAFailedPageAgain() {
		GoodsListActivity list = start(new Intent(app(), GoodsListActivity.class).putExtra("Tag", "new"));
		AutoListView rows = (AutoListView) list.findViewById(R.id.list_view);
		// The new-goods list pages through item/newitem: 15 rows, still 15 after the failed page,
		// 20 after the retry.
		assertEquals(15, adapter(rows).getCount());
		portal.failNext("item/newitem");
		loadMore(rows);
		assertEquals(15, adapter(rows).getCount());
		loadMore(rows);
		assertEquals(20, adapter(rows).getCount());
	}

	@Test
	public void shopTabMadeAgainKeepsItsTwoPages() {
		// A bare FragmentActivity hosts the fragment so it runs without the main tabs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewShopFragment shop = new NewShopFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commit();
		waitForNetwork();
		ViewPager first = (ViewPager) host.findViewById(R.id.vp_shop);
		waitFor(() -> first.getChildCount() == 2);
		loadMore((AutoListView) first.getChildAt(0).findViewById(R.id.auto_listview));
		// Detach and attach make the fragment build its view again; the new pager must hold two
		// pages again and the cash page start over at 15 rows rather than keep the rows loaded
		// before.
		host.getSupportFragmentManager().beginTransaction().detach(shop).commit();
		host.getSupportFragmentManager().beginTransaction().attach(shop).commit();
		waitForNetwork();
		// Looked up again because the rebuilt view holds a new ViewPager.
		ViewPager pager = (ViewPager) host.findViewById(R.id.vp_shop);
		waitFor(() -> pager.getChildCount() == 2);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(15, adapter((AutoListView) pager.getChildAt(0).findViewById(R.id.auto_listview)).getCount());
	}

	@Test
	public void olderShopScreensOpen() {
		// Goods 1 and 4 lose their type; the older screens then show an empty unit, checked at
		// grid position 2 and on goods 1's detail.
		portal.shop.goods(4).remove("type");
		portal.shop.goods(1).remove("type");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShopFragment()).commit();
		waitForNetwork();
		GridView recommend = (GridView) host.findViewById(R.id.gridview0);
		assertEquals(4, recommend.getAdapter().getCount());
		assertEquals("", ((TextView) recommend.getAdapter().getView(2, null, recommend).findViewById(R.id.unit)).getText().toString());
		assertEquals(View.GONE, host.findViewById(R.id.load_layout).getVisibility());
		// The click passes a null view, so the grid's listener must work from the position alone.
		recommend.performItemClick(null, 0, 0);
		GoodsDetailActivity old = start(started(host));
		assertEquals("高清机顶盒", text(old, R.id.goods_content));
		assertEquals("", text(old, R.id.money_unit));
		click(old, R.id.buy);
		// Buy on the older detail screen leads to PayActivity.
		assertEquals(PayActivity.class.getName(), start(started(old)).getClass().getName());
	}
}
