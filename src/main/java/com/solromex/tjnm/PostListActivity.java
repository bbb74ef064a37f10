/*
 * Shows a paged list of posts fetched from the server, 15 per page, with pull-to-refresh and
 * load-more when the user scrolls to the bottom. The first load from onCreate and both gestures
 * set isRefresh and pageNo, then call requestData. Its callback clears the shared mList on page 1,
 * appends the page's note array and runs GetDataTask. That task, back on the UI thread, redraws
 * the adapter and closes the refresh or load state of the AutoListView. Tapping a row opens
 * PostDetailActivity with that post's noteId, and the send button opens PublishPostActivity.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.widgets.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PostListActivity.class.getSimpleName();
	private AutoListView mListView;
	private ListAdapter mAdapter;
	/**
	 * True when the current request came from a refresh and false for a load-more; the response
	 * callbacks and GetDataTask read it to choose how to close the list's loading state.
	 */
	private boolean isRefresh;
	/**
	 * ListAdapter holds this same list reference, so items appended here show up after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	/**
	 * Number of posts in the last page that was parsed; zero makes GetDataTask pass true to
	 * onLoadComplete.
	 */
	private int lastPageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_list);
		addNetworkFonction();
		initView();
		initRefreshView();
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		ImageView sendPost = (ImageView) findViewById(R.id.send_post);
		sendPost.setOnClickListener(this);
	}

	private void initRefreshView() {
		mListView = (AutoListView) findViewById(R.id.auto_listview);
		// The adapter is given mList itself, so when the response callback clears or appends to
		// it, the rows shown change with it.
		mAdapter = new ListAdapter(this, mList,
				new ClickListener() {
					@Override
					public void click(int position) {
						Intent i = new Intent();
						i.setClass(PostListActivity.this,
								PostDetailActivity.class);
						// Position is the row's index in mList when the row was bound; that post's
						// noteId is passed on as POST_ID.
						String postId =  JsonUtil.getString(mList.get(position), "noteId");
						i.putExtra("POST_ID", postId);
						startActivity(i);
					}
				});
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				// 刷新 从第一页加载
				isRefresh = true;
				pageNo = 1;
				requestData();
			}

			public void onLoad() {
				// 滚动到底加载后面的数据
				isRefresh = false;
				pageNo++;
				requestData();
			}
		});

		// The first page is requested as soon as the list is set up.
		refreshWithoutAnim();
	}

	private void refreshWithoutAnim() {
		// 刷新(没有下拉静置效果)
		isRefresh = true;
		pageNo = 1;
		requestData();// 发起请求网络数据
	}

	// 请求服务器获取帖子列表
	private void requestData() {
		// The request body holds the uuId from NMApplication as a string, the page to fetch and a
		// fixed page size of 15.
		JSONObject jo = new JSONObject();
		try {
			jo.put("uuId", "" + NMApplication.getInstance().getUuId());
			jo.put("pageNo", pageNo);
			jo.put("pageSize", 15);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(jo, Constant.ServerURL + Constant.POST_LIST, TAG, new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response:" + response.toString());
				// Page 1 means a refresh, so old rows are dropped before the new page is added,
				// while later pages are appended. Example: after pages 1 and 2 (30 posts), a
				// refresh leaves only the 15 new ones.
				if (pageNo == 1) {
					clearList();
				}
				try {
					JSONArray note = response.getJSONArray("note");
					// Stored before the loop so GetDataTask can tell whether this page was empty.
					lastPageSize = note.length();
					for (int i = 0; i < note.length(); i++) {
						mList.add(note.getJSONObject(i));
					}

					// GetDataTask does no background work; its onPostExecute runs on the UI thread
					// after execute and does the redraw and the state closing.
					new GetDataTask().execute();
				} catch (JSONException e) {
					e.printStackTrace();
					// A page without posts did not load: the next load-more asks for it again,
					// and the refresh or load state is closed as on failure.
					if (!isRefresh)
						pageNo--;
					new GetDataTask().execute();
				}

			}

			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(PostListActivity.this, errorInfo, Toast.LENGTH_LONG).show();
				// A failed load-more asks for the same page next time. The refresh or load state
				// must still be closed on failure, or the list view stays in its loading state.
				if (!isRefresh)
					pageNo--;
				new GetDataTask().execute();
			}
		});
	}

	// 清空List,用于接收新的数据
	private void clearList() {
		if (mList.size() != 0) {
			mList.clear();
		}
	}

	/**
	 * Binds each post's JSON object to a post_list_item row and reuses rows through a ViewHolder
	 * kept in the view's tag.
	 */
	class ListAdapter extends BaseAdapter {
		private Context mContext;
		private List<JSONObject> list;
		private ClickListener clickListener;


		public ListAdapter(Context context, List<JSONObject> list,
				ClickListener clickListener) {
			this.mContext = context;
			this.list = list;
			this.clickListener = clickListener;
		}

		public int getCount() {
			return list.size();
		}

		public JSONObject getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.post_list_item, parent, false);
				holder.img = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.sharedName = (TextView) convertView
						.findViewById(R.id.shared_by_name);
				holder.sharedTime = (TextView) convertView
						.findViewById(R.id.shared_time);
				holder.title = (TextView) convertView
						.findViewById(R.id.content_layout2);
				holder.discuss = (TextView) convertView
						.findViewById(R.id.discuss);
				holder.dianzan = (TextView) convertView.findViewById(R.id.dianzan);
				holder.postHotTagIV = (ImageView) convertView.findViewById(R.id.post_hot_tag);
				holder.hotTV = (TextView) convertView.findViewById(R.id.tv_hot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// getString throws JSONException for a missing key, which skips the rest of this
				// row's binding and jumps to the catch below.
				String url = list.get(position).getString("imageId");
				String noteRecommandStr = list.get(position).getString("noteRecommand");
				holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
				// An imageId of "0" hides the thumbnail; any other value is put into the picture
				// URL with Constant.PIC_SIZE_100_80 appended.
				if (url.equals("0")) {
					holder.img.setVisibility(View.GONE);
				} else {
					holder.img.setVisibility(View.VISIBLE);
					ImgCacheUtil.getInstance().displayImage(Constant.ServerURL
							+ Constant.PIC + url + Constant.PIC_SIZE_100_80, holder.img);
				}
				StringBuilder sb = new StringBuilder("来自")
						.append(list.get(position).getString("userName"))
						.append("的分享");
				SpannableStringBuilder style = new SpannableStringBuilder(sb);
				// Colours only the user name: the span starts after the two-character prefix and
				// ends before the three-character suffix. Example: the name "Ann" gives an
				// 8-character text, and the span covers indexes 2 to 5.
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.titlebar_blue)), 2, sb.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.sharedName.setText(style);
				// DateUtil reads noteCreateTime in the yyyy-MM-dd HH:mm:ss.SSS pattern and shows
				// only hours and minutes.
				holder.sharedTime.setText(DateUtil.formatDateStr(list.get(
						position).getString("noteCreateTime"),
						"yyyy-MM-dd HH:mm:ss.SSS", "HH:mm"));
				holder.title.setText(list.get(position).getString(
						"noteTitle"));
				holder.discuss.setText(list.get(position).getString(
						"noteComment"));
				holder.dianzan.setText(list.get(position).getString("noteUp"));
				// A noteRecommand of "0" shows the hot tag and any other value hides it, which
				// also resets a recycled row.
				if("0".equals(noteRecommandStr)){
					holder.postHotTagIV.setVisibility(View.VISIBLE);
				}else{
					holder.postHotTagIV.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new listener is set on every bind so that a recycled row reports its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.click(position);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView img;
			private TextView sharedName;
			private TextView sharedTime;
			private TextView title;
			private TextView discuss;
			private TextView dianzan;
			private ImageView postHotTagIV;
			private TextView hotTV;
		}
	}

	/**
	 * Runs nothing in the background and is used only to reach onPostExecute, where the list is
	 * redrawn and the refresh or load state closed after each response.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			if (isRefresh)
				mListView.onRefreshComplete();
			else {
				// Only a parsed page updates lastPageSize, so after a failed load-more it still
				// holds the previous page's count.
				if (lastPageSize == 0)
					mListView.onLoadComplete(true);
				else
					mListView.onLoadComplete(false);
			}
			super.onPostExecute(result);
		}
	}

	public interface ClickListener {
		void click(int position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_post:
			startActivity(new Intent(PostListActivity.this, PublishPostActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests that were sent with TAG as their tag in requestData.
		cancelRequest(TAG);
	}

}
