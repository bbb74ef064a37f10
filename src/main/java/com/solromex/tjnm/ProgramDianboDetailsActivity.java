/*
 * Shows one video's details with a like toggle, sharing, playback in an outside player and a paged
 * comment list with threaded replies. onCreate builds the views, then sends a details request and
 * a request for comment page 1. The details response fills the header, the like count and the
 * share fields that onClick reads later. Likes, comment posts and comment lookups each go through
 * requestData with their own callback. pageNo, isComment and mCommentId are shared between the
 * list's load listener, the reply buttons inside the rows and the send path, while the inner
 * adapter keeps the loaded comments in order.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.widgets.CircleImage;
import com.solromex.tjnm.widgets.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDianboDetailsActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = ProgramDianboDetailsActivity.class.getSimpleName();

	private AutoListView mAutoListView;
	private MyAbsListAdapter mMyAbsListAdapter;
	private View listHeader; // HEADER
	/**
	 * Set from praiseId when the details arrive and flipped only after a successful like or unlike
	 * response; it picks which endpoint doDianZan calls.
	 */
	private boolean isDianzan = false; // 是否点赞
	/**
	 * Cleared by a row's reply button and set back to true after every send, so a reply covers one
	 * send only.
	 */
	private boolean isComment = true; // true为评论视频，否则为回复评论
	/**
	 * commentId of the row whose reply button was tapped last; it is sent only when isComment is
	 * false.
	 */
	private int mCommentId; // 回复id
	private TextView dianzan_num; // 点赞数
	/**
	 * Parsed from videoUp, then raised or lowered by one on each successful like change, so the
	 * shown count changes without reloading the details.
	 */
	private int zanNum; // 点赞次数
	private EditText mReplyContent;
	/**
	 * Read in init from the "videoId" extra; it is 0 when the extra is missing.
	 */
	private int mVideoId; // videoId

	private static final int PAGE_SIZE = 10;
	/**
	 * Comment page number, starting at 1; page 1 replaces the list and higher pages append to it.
	 */
	private int pageNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_dianbo_details);
		initActionBar();
		init();
		addNetworkFonction(); 
		requestData();
		// Set before the first lookup so parseData treats that response as a reset and not as an
		// appended page.
		pageNo = 1;
		doLookupComment();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("视频详情");
	}

	private void init() {
		findViewById(R.id.program_play).setOnClickListener(this);
		// Found here, not only when the details arrive, because a like can be answered first.
		dianzan_num = (TextView) findViewById(R.id.dianzan_num);
		dianzan_num.setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.replay_commit_btn).setOnClickListener(this);
		// Inflated with no parent; the details response later fills its videoDec text.
		listHeader = LayoutInflater.from(mContext).inflate(R.layout.activity_program_dianbo_details_header, null);
		mAutoListView = (AutoListView) findViewById(R.id.list_view);
		mAutoListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// 抬起时，隐藏键盘
					UIUtil.showSoftInput(ProgramDianboDetailsActivity.this, false);
				}
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				return false;
			}
		});
		mAutoListView.addHeaderView(listHeader);
		mMyAbsListAdapter = new MyAbsListAdapter();
		mAutoListView.setAdapter(mMyAbsListAdapter);
		mAutoListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 1 makes parseData clear the adapter before it adds rows.
				pageNo = 1;
				doLookupComment();
			}

			@Override
			public void onLoad() {
				// The page is raised before the request; the error callback lowers it again, so a
				// failed load can be retried on the same page.
				pageNo++;
				doLookupComment();
			}
		});
		// Pull-down refresh is turned off, so page 1 is only requested from onCreate and after a
		// successful post.
		mAutoListView.setIsRefreshAble(false);

		mVideoId = getIntent().getIntExtra("videoId", 0);
		mReplyContent = (EditText) findViewById(R.id.replay_content);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Images are requested at the full screen width in pixels; the share image height is 200
		// dp converted to pixels.
		wh[0] = dm.widthPixels;
		wh[1] = CommonTools.dip2px(this, 200);
	}

	/**
	 * Declared below init, but field initializers run when the object is built, before onCreate,
	 * so the array already exists when init writes it.
	 */
	private int[] wh = new int[2]; //0:width 1:height

	private void requestData() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", NMApplication.getInstance().getUuId());
			params.put("videoId", mVideoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.requestData(params, Constant.ServerURL + Constant.PROGRAM_DIANBO_DETAILS, getClass().getSimpleName(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("response" + response);
				JSONArray jsons = JsonUtil.getJSONArray(response, "videoDetails");
				// Only the first entry of videoDetails is used.
				JSONObject json = JsonUtil.getJSONObject(jsons, 0);
				ImageView videoPic = (ImageView) findViewById(R.id.videoPic);
				TextView videoName = (TextView) findViewById(R.id.videoName);
				dianzan_num = (TextView) findViewById(R.id.dianzan_num);
				TextView videoDec = (TextView)listHeader.findViewById(R.id.videoDec);

				LogUtil.LogE("pic three " + JsonUtil.getInt(json, "videoPicthree"));
				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL + Constant.PIC + JsonUtil.getInt(json, "videoPicthree") + "/" + wh[0] + "/0", videoPic);
				videoName.setText("最新电影:" + JsonUtil.getString(json, "videoName"));
				videoDec.setText(JsonUtil.getString(json, "videoIntroduction"));
				dianzan_num.setText(JsonUtil.getString(json, "videoUp"));
				// videoUp is both displayed as text and parsed to an int; text that is not a
				// number makes parseInt throw NumberFormatException.
				zanNum = Integer.parseInt(JsonUtil.getString(json, "videoUp"));
				// A nonzero praiseId marks the video as already liked, which selects the like
				// view.
				isDianzan = JsonUtil.getInt(json, "praiseId") != 0;
				dianzan_num.setSelected(isDianzan);

				// Until this response arrives, mVideoUrl is null and the share fields are empty
				// strings, so play shows the "video does not exist" toast and share gets empty
				// values.
				mVideoUrl = JsonUtil.getString(json, "videoUrl");
				mTitle = "最新电影:" + JsonUtil.getString(json, "videoName");
				// Unlike the header picture, the share image uses videoPic with both width and
				// height.
				mImgUrl = Constant.ServerURL + Constant.PIC + JsonUtil.getInt(json, "videoPic") + "/" + wh[0] + "/" + wh[1];
				LogUtil.LogE("DIANBO " + mImgUrl);
				mText = JsonUtil.getString(json, "videoDec");
				mUrl = Constant.ServerURL + "share/video?videoId=" + mVideoId;
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(ProgramDianboDetailsActivity.this, errorInfo, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replay_commit_btn:
			doSendComment(isComment);
			break;
		case R.id.dianzan_num:
			doDianZan();
			break;
		case R.id.program_play:
			// Blank or whitespace-only URLs are treated the same as a missing one.
			if (mVideoUrl == null || mVideoUrl.trim().equals("")) {
				Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it = new Intent(Intent.ACTION_VIEW);
			String type = "video/mp4";
			LogUtil.LogD("url\n" + "http://203.0.113.10/" + mVideoUrl);
			// videoUrl is relative and is appended to a fixed host; the video/mp4 type narrows the
			// handlers to apps that accept MP4 video.
			Uri uri = Uri.parse("http://203.0.113.10/" + mVideoUrl);
			it.setDataAndType(uri, type);
			// resolveActivity returns null when no app can handle the intent, so startActivity is
			// skipped instead of throwing ActivityNotFoundException.
			if (it.resolveActivity(getPackageManager()) != null) {
				startActivity(it);
			} else {
				Toast.makeText(mContext, "请下载安装一个视频播放器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.share:
			ShareDialog.getInstance().showShare(this, mTitle, mImgUrl, mText, mUrl);
			break;

		default:
			break;
		}
	}

	private String mVideoUrl;
	private String mTitle = "";
	private String mImgUrl = "";
	private String mText = "";
	private String mUrl = "";
	private void doDianZan() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", NMApplication.getInstance().getUuId());
			params.put("videoId", mVideoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url;
		// When the video is already liked, the same tap calls the unlike endpoint, so the view
		// works as a toggle.
		if (isDianzan) {
			url = Constant.ServerURL + Constant.PROGRAM_DIANBO_DETAILS_NODIANZAN;
		}
		else {
			url = Constant.ServerURL + Constant.PROGRAM_DIANBO_DETAILS_DIANZAN;
		}
		this.requestData(params, url, TAG, mDianzanRequestCallBack );
	}
	private RequestCallBack mDianzanRequestCallBack = new RequestCallBack() {
		@Override
		public void onResponse(JSONObject response) {
			String result = JsonUtil.getString(response, "result");
			// Only result "0" changes state; for example, liked with 5 likes, then an unlike
			// success gives 4, the view deselected and isDianzan false. Any other result leaves
			// the state untouched with no message.
			if (result.equals("0")) {
                dianzan_num.setSelected(!isDianzan);
                if (isDianzan) {
                    zanNum--;
                    ToastUtil.showShort(ProgramDianboDetailsActivity.this, R.string.zan_cancel);
                } else {
                    zanNum++;
                    ToastUtil.showShort(ProgramDianboDetailsActivity.this, R.string.zan_success);
                }
                dianzan_num.setText("" + zanNum);
                isDianzan = !isDianzan;
			} else if (result.equals("1")) {
			}
		}

		@Override
		public void onErrorResponse(String errorInfo) {
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 发送评论
	 * @param isComment
	 */
	private void doSendComment(boolean isComment) {
		String comment = mReplyContent.getText().toString();
		// Only fully empty input is ignored; text made only of spaces is still sent.
		if (comment.equals("")) {
			return;
		}
		// This parameter hides the field; onClick passes the field's current value.
		if (isComment) {
			JSONObject params = new JSONObject();
			try {
				params.put("uuId", NMApplication.getInstance().getUuId());
				params.put("videoId", mVideoId);
				params.put("commentDec", comment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.requestData(params, Constant.ServerURL + Constant.PROGRAM_DIANBO_DETAILS_COMMENT, TAG, mSendCommentRequestCallBack);
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("uuId", NMApplication.getInstance().getUuId());
				params.put("videoId", mVideoId);
				params.put("commentDec", comment);
				params.put("commentId", mCommentId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A reply posts to a separate endpoint and adds the commentId of the row being
			// answered.
			this.requestData(params, Constant.ServerURL + Constant.PROGRAM_DIANBO_DETAILS_COMMENT_REPLY, TAG, mSendCommentRequestCallBack);
		}
		// The input is reset as soon as the request is sent, before any response, so the text is
		// cleared whether or not the post later succeeds.
		UIUtil.showSoftInput(this, false); // 发送后隐藏键盘
		mReplyContent.setText("");
		mReplyContent.setHint("输入您想说的话");
		this.isComment = true;
	}

	/**
	 * Total comment count from the latest lookup response, used to number the floors.
	 */
	private int postCount; // 该文章的评论数
	
	private void doLookupComment() {
		JSONObject params = new JSONObject();
		try {
			params.put("videoId", mVideoId);
			// pageNo is 1-based and each page asks for PAGE_SIZE (10) comments.
			params.put("pageNo", pageNo);
			params.put("pageSize", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.requestData(params, Constant.ServerURL + Constant.PROGRAM_DIANBO_DETAILS_LOOKUP_COMMENT, TAG, mLookupCommentRequestCallBack);
	}

	private RequestCallBack mSendCommentRequestCallBack = new RequestCallBack() {
		@Override
		public void onResponse(JSONObject response) {
			String result = JsonUtil.getString(response, "result");
			String msg = JsonUtil.getString(response, "msg");
			if (result.equals("0")) {
				// After a successful post, reload from page 1, which resets the list so the new
				// comment shows at the top.
				pageNo = 1;
				doLookupComment();
			}
			else if (result.equals("1")) {
				
			}
			// The server's msg is shown for every result, not only for success.
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onErrorResponse(String errorInfo) {
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
	};

	private RequestCallBack mLookupCommentRequestCallBack = new RequestCallBack() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.LogD("PROGRAM_DIANBO_DETAILS_LOOKUP_COMMENT " + response);
			parseData(response);
		}
		
		@Override
		public void onErrorResponse(String errorInfo) {
			// 结束刷新或加载；加载更多失败时页码退回
			if (pageNo == 1) {
				mAutoListView.onRefreshComplete();
			} else {
				pageNo--;
			}
			// Loading stays enabled after a failure, so the list can try again.
			mAutoListView.onLoadComplete(false);
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
	};

	private void parseData(JSONObject response) {
		if (pageNo == 1) {
			// Page 1 clears the adapter first, so refreshed rows replace the old ones instead of
			// being added after them.
			mMyAbsListAdapter.resetData();
			mAutoListView.onRefreshComplete();
		}

		JSONArray jsons = JsonUtil.getJSONArray(response, "comment");
		postCount = JsonUtil.getInt(response, "count");

		// A full last page still leaves loading enabled; the end is only detected when a later
		// page comes back empty.
		if (jsons.length() == 0) { //已经加载完成
			mAutoListView.onLoadComplete(true);
		}
		else {
			mAutoListView.onLoadComplete(false);
		}
		// Rows are appended after earlier pages in server order.
		mMyAbsListAdapter.addData(jsons);
		mMyAbsListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the testdiscuss.json asset into a buffer sized by available(), decodes it as UTF-8 and
	 * passes it to parseData as if it were a lookup response.
	 */
	private void testDiscuss() {
		AssetManager am = getAssets();
		String jsonstr = "";
		try {
			InputStream in = am.open("testdiscuss.json");
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			jsonstr = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject response = null;
		try {
			response = new JSONObject(jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parseData(response);
	}
	
	
	/**
	 * Backs the comment list; data holds every loaded comment in order and floors holds the
	 * positions of the top-level ones among them.
	 */
	private class MyAbsListAdapter extends BaseAdapter {
		private LayoutInflater mInflate;
		private List<JSONObject> data;
		/**
		 * Filled in addData in ascending order, so a top-level comment's index here is its rank
		 * among top-level rows.
		 */
		private List<Integer> floors; // 楼的索引

		public MyAbsListAdapter() {
			mInflate = LayoutInflater.from(ProgramDianboDetailsActivity.this);
			data = new ArrayList<JSONObject>();
			floors = new ArrayList<Integer>();
		}

		@Override
		public int getItemViewType(int position) {
			JSONObject json = data.get(position);
			int parentId = JsonUtil.getInt(json, "parentId");
			int commentId = JsonUtil.getInt(json, "commentId");
			// A top-level comment has parentId equal to its own commentId; a reply has a different
			// parentId.
			return  parentId == commentId ? 0 : 1; //0为主楼，1为楼中楼回复
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, a recycled view is only handed back to a row of the same type,
			// so the layout always matches the branch below.
			return 2;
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
			int type = getItemViewType(position);
			if (convertView == null) {
				if (type == 0) {
					convertView = mInflate.inflate(R.layout.activity_program_dianbo_details_discuss_item, parent, false);
				}
				else {
					convertView = mInflate.inflate(R.layout.activity_program_dianbo_details_discuss_huifu_item, parent, false);
				}
			}
			if (type == 0) {
				final CircleImage discuss_head_icoon = ViewHolder.get(convertView, R.id.discuss_head_icoon);
				final TextView discuss_username = ViewHolder.get(convertView, R.id.discuss_username);
				final TextView discuss_floor = ViewHolder.get(convertView, R.id.discuss_floor);
				final TextView discuss_discuss = ViewHolder.get(convertView, R.id.discuss_discuss);
				final TextView discuss_content = ViewHolder.get(convertView, R.id.discuss_content);
				final TextView discuss_time = ViewHolder.get(convertView, R.id.discuss_time);
				final JSONObject json = data.get(position);

				ImgCacheUtil.getInstance().displayImageForHead(Constant.ServerURL + Constant.PIC + JsonUtil.getInt(json, "userPic"), discuss_head_icoon);
				discuss_username.setText(JsonUtil.getString(json, "userName"));
                // Floors count down from the total; for example, with count 25 the third top-level
                // row (floors index 2) shows 23楼.
                int floor = postCount - floors.indexOf(position);
				discuss_floor.setText(floor + "楼");
				// The timestamp is converted from "yyyy-MM-dd HH:mm:ss.S" to "MM-dd HH:mm".
				discuss_time.setText(DateUtil.formatDateStr(JsonUtil.getString(json, "commentCreatetime"), "yyyy-MM-dd HH:mm:ss.S", "MM-dd HH:mm"));
				discuss_content.setText(JsonUtil.getString(json, "commentDec"));
				// The listener keeps this row's JSON, so the next send becomes a reply to this
				// comment through the reply endpoint.
				discuss_discuss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isComment = false;
						mReplyContent.setHint("回复" + JsonUtil.getString(json, "userName"));
						mReplyContent.requestFocus(); 
						mReplyContent.requestFocusFromTouch();
						//弹出输入法
						UIUtil.showSoftInput(ProgramDianboDetailsActivity.this, true);
						//回复对象Id
						mCommentId = JsonUtil.getInt(json, "commentId");
					}
				});
				final View dividor = ViewHolder.get(convertView, R.id.dividor); //下一条为楼中楼回复时显示
				// Also hidden on the last row, since no row follows it.
				if (position + 1 < data.size() && !floors.contains(position + 1)) {
					dividor.setVisibility(View.VISIBLE);
				}
				else {
					dividor.setVisibility(View.GONE);
				}
				//第一条不显示顶部分割线
				View dividor0 = ViewHolder.get(convertView, R.id.dividor0);
				if (position == 0) {
					dividor0.setVisibility(View.GONE);
				} else {
					dividor0.setVisibility(View.VISIBLE);
				}
			} 
			else {
				final TextView name = ViewHolder.get(convertView, R.id.name);
				final TextView content  = ViewHolder.get(convertView, R.id.content);
				final TextView time = ViewHolder.get(convertView, R.id.time);
				JSONObject json = data.get(position);
				name.setText(JsonUtil.getString(json, "userName") );
				content.setText(JsonUtil.getString(json, "commentDec"));
				// Replies show a relative time from DateUtil.getTimeLevelStr instead of the
				// formatted date used for top-level rows.
				time.setText(DateUtil.getTimeLevelStr(JsonUtil.getString(json, "commentCreatetime")));
				// Recycled views may carry the last row's bottom padding, so every other row sets
				// it back to 0.
				if (position == getCount() - 1) {
					convertView.setPadding(0, 0, 0, 5);
				}
				else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			return convertView;
		}

		public void addData(JSONArray jsons) {
			for (int i = 0; i < jsons.length(); ++i) {
				JSONObject json = JsonUtil.getJSONObject(jsons, i);
				data.add(json);
				int parentId = JsonUtil.getInt(json, "parentId");
				int commentId = JsonUtil.getInt(json, "commentId");
				if (parentId == commentId) {
					// indexOf finds the item just appended, so floors gets that item's position in
					// data.
					floors.add(data.indexOf(json));
				}
			}
		}

		/**
		 * 清空所有数据(下拉刷新)
		 */
		public void resetData() {
			// Both lists are cleared together, because the positions stored in floors only mean
			// anything against the current data.
			data.clear();
			floors.clear();
		}
	}
}
