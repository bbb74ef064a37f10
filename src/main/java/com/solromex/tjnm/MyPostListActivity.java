/*
 * Shows the user's posts as a paged, pull-to-refresh list whose rows can be swiped to reveal a
 * delete button. The starting intent supplies the request URL and a type, and type 1 adds the
 * logged-in uuId to the query. requestData runs on create, on refresh with pageNo reset to 1, and
 * on load-more with pageNo raised first. Each response's "note" array is appended to dataList,
 * which the inner ListAdapter reads by reference, so a notifyDataSetChanged call is enough to show
 * new rows. Tapping a row opens PostDetailActivity with its noteId, and the delete button removes
 * the post on the server and then from the list.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.widgets.AutoListSwipeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostListActivity extends BaseActivity implements View.OnClickListener {
    private AutoListSwipeView listView;
    private ListAdapter mAdapter;
    /**
     * The same list object the adapter reads; it is created once in initView and afterwards only
     * cleared, appended to or shrunk, so the adapter's reference stays valid.
     */
    private List<JSONObject> dataList;
    private static final String TAG = "PostListActivity";
    /**
     * One-based page of the latest request; a value of 1 makes the response replace the list
     * instead of extending it.
     */
    private int pageNo = 1;
    private static final int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post_list);
        // initView must run before requestData, because the response callback uses listView,
        // dataList and mAdapter, which initView creates.
        addNetworkFonction();
        initView();
        requestData();
    }

    private void requestData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A missing extra gives -1, which like 0 matches no case, so the query then carries no
        // uuId.
        int type = intent.getIntExtra("type", -1);
        JSONObject params = new JSONObject();
        try {
            switch (type) {
                case 0:
                    break;
                case 1:
                    params.put("uuId", NMApplication.getInstance().getUuId());
                    break;
            }
            // Paging parameters go on every request: the current page, a fixed size of 10, and
            // orderBy 1.
            params.put("pageNo", pageNo);
            params.put("pageSize", PAGE_SIZE);
            params.put("orderBy", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestData(params, url, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "response" + response);
                try {
                    // A first-page answer ends the pull-to-refresh and drops the old rows before
                    // adding new ones, so a refresh replaces rather than duplicates.
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        dataList.clear();
                    }
                    JSONArray note = response.getJSONArray("note");
                    // onLoadComplete gets true only when the page came back empty; a page with
                    // posts, or a retried failure below, passes false.
                    if (note.length() == 0) {
                        listView.onLoadComplete(true);
                    } else {
                        listView.onLoadComplete(false);
                    }
                    for (int i = 0; i < note.length(); i++) {
                        dataList.add(note.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A load-more answered without posts is closed and asked for again next time.
                    if (pageNo > 1) {
                        pageNo--;
                        listView.onLoadComplete(false);
                    }
                }
                // Runs after a parse failure too, so rows cleared for a refresh also vanish from
                // the screen.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                Toast.makeText(MyPostListActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                // The refresh or load state is closed on failure too; a failed load-more asks for
                // the same page next time.
                if (pageNo == 1) {
                    listView.onRefreshComplete();
                } else {
                    pageNo--;
                    listView.onLoadComplete(false);
                }
            }
        });
    }

    private void initView() {
        TextView back = (TextView)findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView sendPost = (TextView)findViewById(R.id.send_post);
        sendPost.setOnClickListener(this);
        listView = (AutoListSwipeView) findViewById(R.id.list_view);
        dataList = new ArrayList<JSONObject>();
        // The adapter gets dataList itself plus the swipe list's right-view width, which it
        // applies to each row's delete button.
        mAdapter = new ListAdapter(this, dataList, listView.getRightViewWidth());
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(new AutoListSwipeView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 so that the response clears the list first.
                pageNo = 1;
                requestData();
            }

            @Override
            public void onLoad() {
                // The counter goes up before the response arrives; a failed load takes it back,
                // so the next load-more asks for the same page again.
                pageNo++;
                requestData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(MyPostListActivity.this, PostDetailActivity.class);
                // The item is looked up through the adapter the click came from, and its noteId
                // travels to the detail screen as POST_ID.
                String postId = JsonUtil.getString((JSONObject) parent.getAdapter().getItem(position), "noteId");
                i.putExtra("POST_ID", postId);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send_post:
                startActivity(new Intent(this, PublishPostActivity.class));
                break;
        }
    }

    class ListAdapter extends BaseAdapter {
        /**
         * Width of the swipe area, used as the width of every row's delete button.
         */
        private int mRightWidth = 0;
        private LayoutInflater mInflate;
        private List<JSONObject> data;

        public ListAdapter(Context context, List<JSONObject> data, int rightWidth) {
            super();
            mInflate = LayoutInflater.from(context);
            this.data = data;
            mRightWidth = rightWidth;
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
            // A row's id is simply its position in the list.
            return position;
        }

        private class ViewHolder {
            private ImageView img;
            private TextView sharedName;
            private TextView sharedTime;
            private TextView title;
            private TextView discuss;
            private TextView dianzan;
            private TextView delete;
            private ImageView postStatus;

        }

        /**
         * Holder of the row being bound; getView reassigns it on every call, either newly built or
         * taken from a recycled row's tag.
         */
        private ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its child views cached in a holder stored as the view's
            // tag; a recycled row brings that holder back through getTag, skipping the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflate.inflate(R.layout.my_post_list_item, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.imageView);
                holder.sharedName = (TextView) convertView.findViewById(R.id.shared_by_name);
                holder.sharedTime = (TextView) convertView.findViewById(R.id.shared_time);
                holder.title = (TextView) convertView.findViewById(R.id.content_layout2);
                holder.discuss = (TextView) convertView.findViewById(R.id.discuss);
                holder.dianzan = (TextView) convertView.findViewById(R.id.dianzan);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                holder.postStatus = (ImageView) convertView.findViewById(R.id.post_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                String url = data.get(position).getString("imageId");
                holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
                // An imageId of "0" means the post has no picture; visibility is set in both
                // branches because a recycled row may carry the other state.
                if (url.equals("0")) {
                    holder.img.setVisibility(View.GONE);
                } else {
                    holder.img.setVisibility(View.VISIBLE);
                    // Other ids are loaded from the server's pic/ path under Constant.ServerURL.
                    ImgCacheUtil.getInstance().displayImage(Constant.ServerURL+"pic/" + url, holder.img);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("来自").append(data.get(position).getString("userName")).append("的分享");
                SpannableStringBuilder style = new SpannableStringBuilder(sb);
                // The colour span covers only the user name between the two-character prefix and
                // the three-character suffix: for a name "ab" the text is 7 characters long and
                // the span runs from 2 to 4.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.titlebar_blue)), 2, sb.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.sharedName.setText(style);
                // The server time, which has milliseconds, is shown as month, day, hour and minute
                // only.
                holder.sharedTime.setText(DateUtil.formatDateStr(data.get(position).getString("noteCreateTime"), "yyyy-MM-dd HH:mm:ss.SSS","MM-dd HH:mm"));
                holder.title.setText(data.get(position).getString("noteTitle"));
                holder.discuss.setText(data.get(position).getString("noteComment"));
                holder.dianzan.setText(data.get(position).getString("noteUp"));
                int noteStatus = data.get(position).getInt("noteStatus");
                // Statuses 1 and 3 share one icon, while 0 and 2 each have their own.
                if(noteStatus == 1 || noteStatus == 3) {
                    holder.postStatus.setImageResource(R.drawable.post_status_31);
                } else if(noteStatus == 0) {
                    holder.postStatus.setImageResource(R.drawable.post_status_0);
                } else if(noteStatus == 2){
                    holder.postStatus.setImageResource(R.drawable.post_status_2);
                }
                // The delete button takes the width the swipe list reveals and fills the row's
                // height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.delete.setLayoutParams(lp);
                // The listener keeps the position of this bind; binding sets a fresh listener, so
                // a recycled row deletes the post it now shows.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject json = new JSONObject();
                            // The request carries the post's noteId and the current user's uuId.
                            json.put("noteId", data.get(position).get("noteId"));
                            json.put("uuId", NMApplication.getInstance().getUuId());
                            requestData(json, Constant.ServerURL + Constant.DELETE_POST, "MyPostListActivity", new RequestCallBack() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if(response.getString("result").equals("0")) {
                                            // The visible child is found by turning the adapter
                                            // position into a child index: position 5 with one
                                            // header and first visible position 3 gives child 3.
                                            listView.deleteItem(listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition()));
                                            // The row leaves the shared list only after the server
                                            // answers "0"; any other result shows the server's msg
                                            // and keeps the row.
                                            data.remove(position);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            String msg = response.getString("msg");
                                            UIUtil.showToast(MyPostListActivity.this, msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorResponse(String errorInfo) {
                                    UIUtil.showToast(MyPostListActivity.this, errorInfo);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (JSONException e) {
                // A missing or mistyped field stops filling the row at that point, and the row is
                // returned as far as it got.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
