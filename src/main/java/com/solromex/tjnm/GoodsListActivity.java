/*
 * Shows a paged list of goods fetched as JSON from the server, using the new-goods list when the
 * "Tag" extra is "new" and the recommended list for any other tag. getIntentData runs before
 * initView, so requestTag and mUrl are set before initView's closing listView.onRefresh() call.
 * The list's refresh and load callbacks set pageNo and call requestData, whose response handler
 * appends rows to dataList. The adapter holds that same list, so new rows appear after
 * notifyDataSetChanged. Tapping a row opens ShopDetailActivity with that row's JSON and a type id
 * derived from its "type" field.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.ShopDetailActivity;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.widgets.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity {

	private ListAdapter mAdapter;

	private List<JSONObject> dataList = new ArrayList<JSONObject>();

	private AutoListView listView;

	private String mUrl;// 请求数据url
	private String requestTag = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		addNetworkFonction();
		getIntentData();
		initView();

	}

	private void getIntentData() {
		// Any tag other than "new", including a different case such as "New", selects the
		// recommend list.
		requestTag = getIntent().getExtras().getString("Tag");
		String mBaseUrl = Constant.ServerURL;
		if (requestTag.equals("new")) {
			mUrl = mBaseUrl + Constant.GOODS_NEW_LIST;
		} else
			mUrl = mBaseUrl + Constant.GOODS_RECOMMEND_LIST;
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 */
	private void requestData(final String url) {

		// Each request asks for 15 rows of the current pageNo with orderBy 1, so page 3 covers
		// rows 31 to 45 of the server's ordering.
		JSONObject params = new JSONObject();
		try {
			params.put("pageNo", pageNo);
			params.put("pageSize", 15);
			params.put("orderBy", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, url, getClass().getSimpleName(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray items;
					// The response array key must match the URL chosen in getIntentData: "newitem"
					// for the new list, "recommend" for everything else. A missing key reads as an
					// empty page.
					if(requestTag.equals("new")){
						items = JsonUtil.getJSONArray(response, "newitem");
					}else{
						items = JsonUtil.getJSONArray(response, "recommend");
					}
					// On the first page the old rows are cleared before appending, so a refresh
					// replaces the list instead of adding to it.
					if (pageNo == 1) {
						listView.onRefreshComplete();
						dataList.clear();
					}
					// The flag is true only when this page returned no rows; a short page of, say,
					// 3 rows still passes false.
					if (items.length() == 0) {
						listView.onLoadComplete(true);
					} else {
						listView.onLoadComplete(false);
					}

					for (int i = 0; i < items.length(); i++) {
						dataList.add(items.getJSONObject(i));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even after a JSONException, so any rows appended before the failure
				// are still shown.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(GoodsListActivity.this, errorInfo, Toast.LENGTH_LONG).show();
				// The list is released, and a failed page is asked for again on the next load.
				if (pageNo == 1) {
					listView.onRefreshComplete();
				} else {
					pageNo--;
				}
				listView.onLoadComplete(false);
			}
		});
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView = (AutoListView) findViewById(R.id.list_view);
		mAdapter = new ListAdapter(this, dataList, new ClickListener() {

			@Override
			public void click(int position) {
				// 商品所属类型
				int typeId = -1;
				try {
					String typeStr = dataList.get(position).getString("type");
					if ("1".equals(typeStr)) {
						// 本地
						typeId = 1;
					} else if ("2".equals(typeStr)) {
						// 平台
						typeId = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The whole row is passed on as its JSON string, not only selected fields.
				CommonTools.startCommonActivity(GoodsListActivity.this, dataList.get(position).toString(), typeId,
						ShopDetailActivity.class);
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts from page 1.
				pageNo = 1;
				requestData(mUrl);
			}

			@Override
			public void onLoad() {
				// pageNo is raised before the request, so after pages 1 and 2 have loaded, the
				// next load asks for page 3.
				pageNo++;
				requestData(mUrl);
			}
		});
		listView.onRefresh();
	}

	class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflate;
		private List<JSONObject> data;
		final private String[] shopPriceUnit = new String[] { "元　", "金币", "积分" };
		private ClickListener clickListener;

		public ListAdapter(Context mContext, List<JSONObject> data, ClickListener listener) {
			this.mInflate = LayoutInflater.from(mContext);
			// The adapter keeps the activity's list itself, so it sees the rows requestData adds
			// without being handed a new list.
			this.data = data;
			this.clickListener = listener;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position is copied into a final local so the click listener created below can
			// use it.
			final int curPos = position;
			if (convertView == null) {
				// holder is a single adapter field, refilled on each call from the new views or
				// the recycled view's tag.
				holder = new ViewHolder();
				convertView = mInflate.inflate(R.layout.goods_list_item, parent, false);
				holder.img = (ImageView) convertView.findViewById(R.id.imageView);
				holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
				holder.content_integral = (TextView) convertView.findViewById(R.id.content_integral);
				holder.content_integral_title = (TextView) convertView.findViewById(R.id.content_integral_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				String url = data.get(position).getString("itemPic");
				holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
				// The image address is the server URL, then "pic/", then the item's itemPic value,
				// then the size suffix.
				ImgCacheUtil.getInstance().displayImage(Constant.ServerURL + "pic/" + url + Constant.PIC_SIZE_100_80,
						holder.img);
				holder.content_text.setText(data.get(position).getString("itemTitle"));
				holder.content_integral.setText(data.get(position).getString("itemCoast"));
				// The unit is indexed by type minus one: type 1 gives "元", 2 gives "金币", 3 gives
				// "积分". A missing or other type shows no unit.
				holder.content_integral_title
						.setText(CommonTools.priceUnit(shopPriceUnit, JsonUtil.getInt(data.get(position), "type")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener is set again on every bind, so a recycled row reports its current
			// position, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.click(curPos);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView img;
			private TextView content_text;
			private TextView content_integral;
			private TextView content_integral_title;
		}

		private ViewHolder holder;
	}

	public interface ClickListener {
		public void click(int curPos);
	}

}
