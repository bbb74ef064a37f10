/*
 * Shows one post and a paged list of its comments, and lets the user like or unlike the post,
 * share it, comment on it or reply to a comment. onCreate reads the post id from the "POST_ID"
 * extra, then sends the post detail request and the first comment page request. The detail
 * response fills the list header and the like state. Comment pages pass through parseData into the
 * adapter, which keeps top-level comments and replies in one flat list with two row types. pageNo,
 * isComment with mCommentId, and isDianzan with zanNum are state shared between the click handlers
 * and the response callbacks.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.solromex.tjnm.util.WeakReferenceHandler;
import com.solromex.tjnm.widgets.AutoClearEditText;
import com.solromex.tjnm.widgets.AutoListView;
import com.solromex.tjnm.widgets.CircleImage;
import com.solromex.tjnm.widgets.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题动态详情类
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, WeakReferenceHandler.HandlerInterface {
    private static final String TAG = "PostDetailActivity";
    /**
     * Created in onCreate with this activity as both the weak referent and the receiver of
     * handleMessage.
     */
    private WeakReferenceHandler<Context> handler;
    /**
     * 动态模块完成话题获取
     */
    private static final int ON_REQUEST_SUCCESS = 1;
    /**
     * 相关控件
     */
    private View listHeader;
    private AutoListView mAutoListView;
    private TextView dianzanNum;
    private AutoClearEditText replayContent = null;
    /**
     * Sent as pageSize with every comment page request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * One-based page of comments to request next; parseData treats page 1 as a fresh list and
     * clears the adapter first.
     */
    private int pageNo = 0;
    private MyAbsListAdapter mMyAbsListAdapter;
    /**
     * Total from the "count" field of the latest comment response; getView counts floor numbers
     * down from it.
     */
    private int postCount;
    private EditText mReplyContent;

    /**
     * 判断是否是评论，默认为评论
     */
    private boolean isComment = true;
    /**
     * commentId of the comment the user chose to reply to; it is sent only when isComment is
     * false.
     */
    private int mCommentId;

    /**
     * True when the current user has already liked the post. It is read from praiseId in initView,
     * decides which endpoint doDianZan calls, and is flipped only after a successful like or
     * unlike.
     */
    private boolean isDianzan = false;
    private int zanNum;
    private String mNoteId;

    /**
     * Screen width in pixels and 200dp in pixels, used as the size segments of the share image
     * URL.
     */
    private int[] wh = new int[2];
    /**
     * Filled by initView from the detail response and passed together to ShareDialog when collect
     * is tapped; until then they keep their initial values.
     */
    private String mTitle = "";// 标题
    private String mImgUrl = "";// 图片地址
    private String mText = "";// 描述
    private String mUrl = "";// 跳转地址


    /**
     * 请求回调
     */
    public RequestCallBack callBack = new RequestCallBack() {

        @Override
        public void onResponse(JSONObject response) {
            initView(response);
            Log.e(TAG, "response=" + response);
        }

        @Override
        public void onErrorResponse(String errorInfo) {

        }
    };
    /**
     * A result of "0" means the toggle succeeded. The branches read isDianzan before it is flipped
     * on the last line. For example, with isDianzan false and zanNum 5 the count becomes 6, the
     * success toast shows, and isDianzan becomes true.
     */
    private RequestCallBack mDianzanRequestCallBack = new RequestCallBack() {
        @Override
        public void onResponse(JSONObject response) {
            String result = JsonUtil.getString(response, "result");
            if (result.equals("0")) {
                dianzanNum.setSelected(!isDianzan);
                //设置赞总数
                if (isDianzan) {
                    zanNum--;
                    ToastUtil.showShort(PostDetailActivity.this,R.string.zan_cancel);
                } else {
                    zanNum++;
                    ToastUtil.showShort(PostDetailActivity.this,R.string.zan_success);
                }
                dianzanNum.setText(zanNum + "");
                isDianzan = !isDianzan;
            } else if (result.equals("1")) {

            }

        }

        @Override
        public void onErrorResponse(String errorInfo) {
            Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
        }
    };
    private RequestCallBack mSendCommentRequestCallBack = new RequestCallBack() {
        @Override
        public void onResponse(JSONObject response) {
            String result = JsonUtil.getString(response, "result");
            String msg = JsonUtil.getString(response, "msg");
            if (result.equals("0")) {
                // After a comment or reply succeeds, the comments are loaded again from page 1,
                // which resets the list, since the new comment shifts every page.
                pageNo = 1;
                doLookupComment();
            } else if (result.equals("1")) {

            }
            // The server's msg is shown whatever the result value is.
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
            parseData(response);
        }

        @Override
        public void onErrorResponse(String errorInfo) {
            Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
            // A failed load-more is closed and asks for the same page next time.
            if (pageNo > 1) {
                pageNo--;
                mAutoListView.onLoadComplete(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        handler = new WeakReferenceHandler<Context>(this);
        handler.setHandler(this);
        //初始化网络相关功能
        this.addNetworkFonction();

        //初始化标题
        initTitlebar();

//		计算合适的宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        wh[0] = dm.widthPixels;
        wh[1] = CommonTools.dip2px(this, 200.0F);

        // Must run before the doLookupComment call below, because it sets mNoteId, which the
        // comment request sends.
        initDataInThread();

        // Inflated with no parent; its child views are looked up and filled only when the detail
        // response reaches initView.
        listHeader = LayoutInflater.from(mContext).inflate(R.layout.activity_post_detail_header, null);
        /**
         * 初始化相关控件
         */

        mAutoListView = (AutoListView) findViewById(R.id.list_view);
        // Hides the soft keyboard when a touch on the list ends; returning false lets the list
        // still handle the event and scroll.
        mAutoListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    UIUtil.showSoftInput(PostDetailActivity.this, false);
                }
                return false;
            }
        });
        mAutoListView.addHeaderView(listHeader);
        mMyAbsListAdapter = new MyAbsListAdapter();
        mAutoListView.setAdapter(mMyAbsListAdapter);
        // A refresh restarts at page 1. A load-more increments pageNo before requesting, and the
        // error callback undoes that increment.
        mAutoListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                doLookupComment();
            }

            @Override
            public void onLoad() {
                pageNo++;
                doLookupComment();
            }
        });
        mAutoListView.setIsRefreshAble(false);
        /**
         * 初始化相关数据
         */
        pageNo = 1;
        doLookupComment();

        // Same view as replayContent in initView; this reference is the one read by doSendComment
        // and the reply click handler.
        mReplyContent = (AutoClearEditText) findViewById(R.id.replay_content);

    }

    /**
     * 初始化标题
     */
    private void initTitlebar() {
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView(JSONObject response) {
        Log.e(TAG, "response=" + response);

        // The post is the first element of the "note" array; the same element is fetched again
        // below as jsonObject.
        JSONArray noteArray = JsonUtil.getJSONArray(response, "note");
        JSONObject note = JsonUtil.getJSONObject(noteArray, 0);

        mTitle = JsonUtil.getString(note, "noteTitle");

        // Share image URL with the image id and the two wh sizes as path segments. For example,
        // imageTwo 42 with wh {1080, 600} ends in 42/1080/600, since File.separator is "/" on
        // Android.
        mImgUrl = Constant.ServerURL + Constant.PIC
                + JsonUtil.getInt(note, "imageTwo") + File.separator + wh[0]
                + File.separator + wh[1];
        LogUtil.LogE("POST " + mImgUrl);


        mText = JsonUtil.getString(note, "noteClob");
        mNoteId = JsonUtil.getString(note, "noteId");
        mUrl = Constant.ServerURL + "share/note?noteId=" + mNoteId;

        JSONArray array = JsonUtil.getJSONArray(response, "note");
        final JSONObject jsonObject = JsonUtil.getJSONObject(array, 0);
        ImageView headIcon = (ImageView) listHeader.findViewById(R.id.head_icoon);
        headIcon.setOnClickListener(this);
        TextView userName = (TextView) listHeader.findViewById(R.id.username);
        TextView time = (TextView) listHeader.findViewById(R.id.time);
        TextView hot_post_tag = (TextView) listHeader.findViewById(R.id.hot_post_tag);
        TextView postTitle = (TextView) listHeader.findViewById(R.id.post_title);
        ImageView postImage = (ImageView) listHeader.findViewById(R.id.post_image);
        TextView postContent = (TextView) listHeader.findViewById(R.id.post_content);
        TextView text_click = (TextView) listHeader.findViewById(R.id.text_click);
        dianzanNum = (TextView) listHeader.findViewById(R.id.dianzan_num);
        dianzanNum.setOnClickListener(this);
        TextView collect = (TextView) listHeader.findViewById(R.id.collect);
        collect.setOnClickListener(this);

        userName.setText(JsonUtil.getString(jsonObject, "userName"));
        time.setText(DateUtil.formatDateStr(JsonUtil.getString(jsonObject, "noteCreateTime"), "yyyy-MM-dd HH:mm:ss.SSS", "MM-dd HH:mm"));

        // The hot tag is shown when noteRecommand equals 0 and hidden for any other value.
        hot_post_tag.setVisibility(JsonUtil.getInt(jsonObject, "noteRecommand") == 0 ? View.VISIBLE : View.GONE);

        postTitle.setText(JsonUtil.getString(jsonObject, "noteTitle"));
        postContent.setText(JsonUtil.getString(jsonObject, "noteClob"));
        dianzanNum.setText(JsonUtil.getString(jsonObject, "noteUp"));
        // Integer.parseInt requires noteUp to be an integer string and throws
        // NumberFormatException otherwise.
        zanNum = Integer.parseInt(JsonUtil.getString(jsonObject, "noteUp"));

        final String browserUrl = JsonUtil.getString(jsonObject, "url");
        LogUtil.LogE("[browser url]" + browserUrl);
        // The link button appears only for a non-empty url; browserUrl is final so the click
        // listener can capture it.
        if (TextUtils.isEmpty(browserUrl)) {
            text_click.setVisibility(View.GONE);
        } else {
            text_click.setVisibility(View.VISIBLE);
            text_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonTools.hyperlink(PostDetailActivity.this, browserUrl);
                }
            });
        }


        int imageId = JsonUtil.getInt(jsonObject, "imageTwo");
        // An image id of 0 means the post has no image. Otherwise the URL asks for the screen
        // width and height 0, for example 42/1080/0. The CommonTools static size fields are also
        // updated here as a side effect.
        if (imageId == 0) {
            postImage.setVisibility(View.GONE);
        } else {
            postImage.setVisibility(View.VISIBLE);
            CommonTools.widthPixels = getResources().getDisplayMetrics().widthPixels;
            CommonTools.heightPixels = (int) (CommonTools.widthPixels * CommonTools.BANNER_SCALE);
            String url = Constant.ServerURL + Constant.PIC
                    + JsonUtil.getInt(jsonObject, "imageTwo")
                    + File.separator
                    + CommonTools.widthPixels + File.separator + 0;
            ImgCacheUtil.getInstance().displayImage(url, postImage);
        }

        // At this point headIcon may not have been measured yet, in which case the width and
        // height placed in the URL are 0.
        ImgCacheUtil.getInstance().displayImage(Constant.ServerURL + Constant.PIC
                        + JsonUtil.getInt(jsonObject, "userPic") + "/"
                        + headIcon.getMeasuredWidth() + "/" + headIcon.getMeasuredHeight()
                , headIcon);

        // The commit button's click listener is set only here, so before the detail response
        // arrives this class does not handle taps on it.
        replayContent = (AutoClearEditText) findViewById(R.id.replay_content);
        Button commitBtn = (Button) findViewById(R.id.replay_commit_btn);
        commitBtn.setOnClickListener(this);

        // A non-zero praiseId means the user already liked the post; the selected state drives how
        // the like count view looks.
        isDianzan = JsonUtil.getInt(jsonObject, "praiseId") != 0;
        dianzanNum.setSelected(isDianzan);

    }

    /**
     * Builds the detail request from the "POST_ID" extra and the app's uuId, stores the id in
     * mNoteId for the later like and comment requests, and tags the request with the simple class
     * name.
     */
    private void initDataInThread() {
        String url = Constant.ServerURL + Constant.POST_DETAIL;
        String noteId = getIntent().getStringExtra("POST_ID");
        mNoteId = noteId;
        Log.e(TAG, "url=" + url);
        Log.e(TAG, "noteId=" + noteId);
        JSONObject params = new JSONObject();
        try {
            params.put("noteId", noteId);
            params.put("uuId", NMApplication.getInstance().getUuId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestData(params, url, this.getClass().getSimpleName(), callBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replay_commit_btn:
                // Passes the current mode; doSendComment's parameter shadows the field of the same
                // name.
                doSendComment(isComment);
                break;
            case R.id.back:
                // Handle clicks for back
                finish();
                break;
            case R.id.collect:
                // Handle clicks for collect

                Log.d(TAG,"收藏");

                // The collect button opens the share dialog with the title, image, text and link
                // gathered in initView.
                ShareDialog.getInstance().showShare(this,mTitle,mImgUrl,mText,mUrl);

                break;
            case R.id.head_icoon:
                // Handle clicks for head_icoon
                Log.d(TAG,"我是头像");
                break;
            case R.id.dianzan_num:
                // Handle clicks for dianzan_num

                Log.d(TAG,"点赞辣");
                doDianZan();
                break;
            default:
                break;
        }
    }


    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * data holds every comment and reply in arrival order. floors holds the data indexes of the
     * top-level rows, and it is filled and cleared together with data.
     */
    private class MyAbsListAdapter extends BaseAdapter {

        private LayoutInflater mInflate;
        private List<JSONObject> data = new ArrayList<JSONObject>();
        private List<Integer> floors = new ArrayList<>();

        public MyAbsListAdapter() {
            mInflate = LayoutInflater.from(PostDetailActivity.this);
        }

        @Override
        public int getItemViewType(int position) {
            JSONObject json = data.get(position);
            int parentId = JsonUtil.getInt(json, "parentId");
            int commentId = JsonUtil.getInt(json, "commentId");
            // A row whose parentId equals its own commentId is a top-level comment (type 0); any
            // other row is a reply (type 1). For example, parentId 7 with commentId 7 gives 0, and
            // parentId 7 with commentId 9 gives 1.
            return parentId == commentId ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values returned by getItemViewType, so that the list only hands
            // getView a convertView inflated for the same type.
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
                } else {
                    convertView = mInflate.inflate(R.layout.activity_program_dianbo_details_discuss_huifu_item, parent, false);
                }
            }
            if (type == 0) {
                CircleImage discuss_head_icoon = ViewHolder.get(convertView, R.id.discuss_head_icoon);
                TextView discuss_username = ViewHolder.get(convertView, R.id.discuss_username);
                TextView discuss_floor = ViewHolder.get(convertView, R.id.discuss_floor);
                TextView discuss_discuss = ViewHolder.get(convertView, R.id.discuss_discuss);//评论或回复
                TextView discuss_content = ViewHolder.get(convertView, R.id.discuss_content);//内容


                final JSONObject json = data.get(position);
                ImgCacheUtil.getInstance().displayImageForHead(Constant.ServerURL + Constant.PIC
                                + JsonUtil.getInt(json, "userPic")
                        , discuss_head_icoon);

                discuss_username.setText(JsonUtil.getString(json, "userName"));
                // floors.indexOf(position) is this row's rank among top-level comments, so the
                // newest-first numbering counts down. For example, with postCount 25 the third
                // top-level row (index 2 in floors) shows "23楼".
                int floor = postCount - floors.indexOf(position);
                discuss_floor.setText(floor + "楼");

                TextView discussTime = ViewHolder.get(convertView, R.id.discuss_time);
                discussTime.setText(DateUtil.formatDateStr(JsonUtil.getString(json, "commentCreatetime"),
                        "yyyy-MM-dd HH:mm:ss.S", "MM-dd HH:mm"));
                discuss_content.setText(JsonUtil.getString(json, "commentDec"));
                // Switches the input to reply mode for this comment: the hint names the author,
                // the field takes focus, the keyboard opens and mCommentId is stored for
                // doSendComment.
                discuss_discuss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isComment = false;
                        mReplyContent.setHint("回复" + JsonUtil.getString(json, "userName"));
                        mReplyContent.requestFocus();
                        mReplyContent.requestFocusFromTouch();
                        UIUtil.showSoftInput(PostDetailActivity.this, true);
                        mCommentId = JsonUtil.getInt(json, "commentId");
                    }
                });

                // The top divider is hidden only on the first row.
                if (position == 0) {
                    ViewHolder.get(convertView, R.id.dividor0).setVisibility(View.GONE);
                } else {
                    ViewHolder.get(convertView, R.id.dividor0).setVisibility(View.VISIBLE);
                }
                View dividor = ViewHolder.get(convertView, R.id.dividor);
                // The bottom divider is shown only when the next row exists and is not top-level,
                // which means a reply follows this comment.
                if (position + 1 < data.size() && !floors.contains(position + 1)) {
                    dividor.setVisibility(View.VISIBLE);
                } else {
                    dividor.setVisibility(View.GONE);
                }


            } else {
                TextView name = ViewHolder.get(convertView, R.id.name);
                TextView content = ViewHolder.get(convertView, R.id.content);

                TextView time = ViewHolder.get(convertView, R.id.time);
                JSONObject json = data.get(position);
                name.setText(JsonUtil.getString(json, "userName"));
                content.setText(":" + JsonUtil.getString(json, "commentDec"));
                // Replies show a relative time string, while top-level rows show a fixed month-day
                // and time format.
                time.setText(DateUtil.getTimeLevelStr(JsonUtil.getString(json, "commentCreatetime")));
            }
            return convertView;
        }

        /**
         * Appends one page. For each top-level row it records the row's index; indexOf finds the
         * object just appended, because JSONObject compares by identity.
         */
        public void addData(JSONArray jsons) {
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json = JsonUtil.getJSONObject(jsons, i);
                data.add(json);
                int parentId = JsonUtil.getInt(json, "parentId");
                int commentId = JsonUtil.getInt(json, "commentId");
                if (parentId == commentId) {
                    floors.add(data.indexOf(json));
                }
            }
        }

        /**
         * Called by parseData on page 1 so that a reload replaces the list instead of extending
         * it.
         */
        public void resetData() {
            data.clear();
            floors.clear();
        }
    }

    /**
     * The endpoint depends on the current isDianzan. The flag and the count change only in
     * mDianzanRequestCallBack after a "0" result.
     */
    private void doDianZan() {
        JSONObject params;
        params = new JSONObject();
        try {
            params.put("uuId", NMApplication.getInstance().getUuId());
            params.put("noteId", mNoteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        if (isDianzan) {
            url = Constant.ServerURL + Constant.NOTE_DETAILS_NODIANZAN;
        } else {
            url = Constant.ServerURL + Constant.NOTE_DETAILS_DIANZAN;
        }
        this.requestData(params, url, TAG, mDianzanRequestCallBack);
    }

    /**
     * Empty input returns without sending and without resetting the mode. A comment sends noteId
     * and text; a reply also sends mCommentId to a different endpoint.
     */
    private void doSendComment(boolean isComment) {
        String comment = mReplyContent.getText().toString();
        if (comment.equals("")) return;
        if (isComment) {
            JSONObject params = new JSONObject();
            try {
                params.put("uuId", NMApplication.getInstance().getUuId());
                params.put("noteId", mNoteId);
                params.put("commentDec", comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.requestData(params, Constant.ServerURL + Constant.NOTE_DISCUSS, TAG, mSendCommentRequestCallBack);
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("uuId", NMApplication.getInstance().getUuId());
                params.put("noteId", mNoteId);
                params.put("commentDec", comment);
                params.put("commentId", mCommentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.requestData(params, Constant.ServerURL + Constant.NOTE_DISCUSS_HUIFU, TAG, mSendCommentRequestCallBack);
        }
        // 发送后恢复为评论模式
        this.isComment = true;
        UIUtil.showSoftInput(this, false);
        mReplyContent.setText("");
        mReplyContent.setHint("输入您想说的话");
    }

    /**
     * Requests the page given by the current pageNo, so callers set pageNo before calling this.
     */
    private void doLookupComment() {
        JSONObject params;//查看话题评论
        params = new JSONObject();
        try {
            params.put("noteId", mNoteId);
            params.put("pageNo", pageNo);
            params.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestData(params, Constant.ServerURL + Constant.NOTE_COMMENT, TAG, mLookupCommentRequestCallBack);
    }

    /**
     * On page 1 the adapter is cleared and the refresh is ended. An empty page then tells the list
     * that loading is complete with true, and a non-empty page with false. The rows are appended
     * last. For example, page 2 with ten comments appends them and passes false.
     */
    private void parseData(JSONObject response) {
        LogUtil.LogE("COMMENT LIST ==" + response.toString());
        if (pageNo == 1) {
            mMyAbsListAdapter.resetData();
            mAutoListView.onRefreshComplete();
        }
        JSONArray jsons = JsonUtil.getJSONArray(response, "comment");
        postCount = JsonUtil.getInt(response, "count");
        if (jsons.length() == 0) {
            mAutoListView.onLoadComplete(true);
        } else {
            mAutoListView.onLoadComplete(false);
        }
        mMyAbsListAdapter.addData(jsons);
        mMyAbsListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the asset testdiscuss.json as UTF-8 and passes it through parseData as if it were a
     * server response, so the current pageNo decides whether the list is cleared.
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
}
