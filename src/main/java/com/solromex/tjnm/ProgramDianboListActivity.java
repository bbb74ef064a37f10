/*
 * Shows a paged, pull-to-refresh list of items fetched from one of three server endpoints, and
 * opens a details screen for the tapped item. The intent extra "dianboType" is read first because
 * the action bar title, the request URL and the response array key all branch on it. pageNo is
 * shared by the AutoListView refresh and load-more callbacks and by the response handlers: page 1
 * replaces the list, a later page is appended, and a failed later page is rolled back. Requests
 * are tagged with the class's simple name so onDestroy can cancel any still pending.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of recommended channels, films or videos; mDianboType picks the title, the endpoint
 * and the response array key together.
 */
public class ProgramDianboListActivity extends BaseActivity {

    /**
     * Sent as pageSize with every request.
     */
    private final static int PAGE_SIZE = 10; // 每页数据大小，默认 10
    private AutoListView mAutoListView;
    private MyAbsListAdapter mMyAbsListAdapter;

    /**
     * Page numbers start at 1, and a value of 1 tells the response handler to clear the adapter
     * before adding rows.
     */
    private int pageNo = 1;

    private int mDianboType ; //分为专区点播还是直播类的 0直播 1点播 2节目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_dianbo_list);
        initData();
        initActionBar();
        initView();
        addNetworkFonction();
        requestData();
    }
    @Override
    protected void onDestroy() {
        // Cancels queued requests carrying the same tag that requestData uses, so pending
        // responses are dropped once the activity goes away.
        NMApplication.getInstance().getRequestQueue().cancelAll(getClass().getSimpleName());
        super.onDestroy();
    }
    private void initData(){
        // A missing extra gives 0, which must still match one of the three types for a title, URL
        // and array key to be chosen.
        mDianboType = getIntent().getIntExtra("dianboType", 0);
    }

    private void initActionBar(){
        hideView(R.id.actionbar_right);
        // The same three-way branch appears in requestData and in onResponse, so a new type needs
        // a case in all three places.
        if(mDianboType == ProgramDianboFragment.DIANBO_TYPE_CHANNEL){
            setTitleByStr("直播推荐列表");
        }else if(mDianboType == ProgramDianboFragment.DIANBO_TYPE_FILM){
            setTitleByStr("点播推荐列表");
        }else if(mDianboType == 2){
            setTitleByStr("节目推广列表");
        }

    }

    private void initView() {
        mAutoListView = (AutoListView) findViewById(R.id.list_view);
        mAutoListView.setOnItemClickListener(mOnItemClickListener);
        mMyAbsListAdapter = new MyAbsListAdapter();
        mAutoListView.setAdapter(mMyAbsListAdapter);
        mAutoListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so the response handler replaces the list
                // rather than appending to it.
                pageNo = 1;
                requestData();
            }
            @Override
            public void onLoad() {
                // pageNo is advanced before the request and rolled back on error, so a failed
                // load asks for the same page on the next attempt.
                pageNo++;
                requestData();
            }
        });
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(ProgramDianboListActivity.this, ProgramDianboDetailsActivity.class);
            // Positions given to the listener include the list's header views, so the header count
            // is subtracted to index the adapter: with one header, a tap at position 1 reads data
            // item 0. Only the item's "videoId" is passed on.
            intent.putExtra("videoId",JsonUtil.getInt(mMyAbsListAdapter.getItem(position-mAutoListView.getHeaderViewsCount()),"videoId"));
            startActivity(intent);
        }
    };

    private class MyAbsListAdapter extends BaseAdapter{
        /**
         * Thumbnail width and height in pixels, converted from 100 by 80 dp once and then appended
         * to every image URL.
         */
        private int[] imgWH = new int[2];
        private LayoutInflater mInflate;
        /**
         * Rows as raw JSON objects in server order; pages are appended here, and only resetData
         * empties the list.
         */
        private List<JSONObject> data;
        public MyAbsListAdapter(){
            mInflate = LayoutInflater.from(ProgramDianboListActivity.this);
            data = new ArrayList<>();
            imgWH[0] = CommonTools.dip2px(ProgramDianboListActivity.this, 100);
            imgWH[1] = CommonTools.dip2px(ProgramDianboListActivity.this, 80);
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused when the list passes one back, and every field below is set
            // again so nothing from the previous row stays visible.
            if(convertView == null){
                convertView = mInflate.inflate(R.layout.activity_program_dianbo_list_item, viewGroup, false);
            }
            ImageView img = ViewHolder.get(convertView, R.id.img);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView title = ViewHolder.get(convertView, R.id.title);
            TextView play_count = ViewHolder.get(convertView, R.id.play_count);

            JSONObject json = data.get(position);
            LogUtil.LogE("programm list "+json);
            TextView dianzan = ViewHolder.get(convertView,R.id.dianzan);
            TextView discuss = ViewHolder.get(convertView,R.id.discuss);

            discuss.setText(JsonUtil.getString(json, "videoComment"));
            dianzan.setText(JsonUtil.getString(json, "videoUp"));

            // The URL is the server base, the picture path, the item's numeric "videoPic", then
            // width and height, so a 200 by 160 pixel thumbnail URL ends in "/200/160".
            ImgCacheUtil.getInstance().displayImage(Constant.ServerURL + Constant.PIC + JsonUtil.getInt(json, "videoPic") + "/" + imgWH[0] + "/" + imgWH[1], img);
            time.setText(DateUtil.getTimeLevelStr(JsonUtil.getString(json, "videoCreatetime")));
            title.setText(JsonUtil.getString(json,"videoName"));
            play_count.setText("" + JsonUtil.getString(json, "videoNumber"));

            return convertView;
        }

        /**
         * Appends each element of the page in order without notifying the list, so the caller must
         * call notifyDataSetChanged afterwards.
         */
        public void addData(JSONArray jsons){
            for(int i=0; i<jsons.length(); i++){
                data.add(JsonUtil.getJSONObject(jsons, i));
            }
        }
        /**
         * Does not notify the list either; the response handler refreshes it after new rows are
         * added.
         */
        public void resetData(){
            data.clear();
        }
    }
    /**
     * Builds the parameters for page pageNo with PAGE_SIZE and the app's uuId, then sends them
     * through the inherited requestData overload with the class's simple name as the tag.
     */
    private void requestData(){
        JSONObject params = new JSONObject();
        String url = "";
        try {
            if(mDianboType == ProgramDianboFragment.DIANBO_TYPE_CHANNEL){
                url = Constant.ServerURL+ Constant.PROGRAM_DIANBO_CHANNEL_LIST;
            }else if(mDianboType == ProgramDianboFragment.DIANBO_TYPE_FILM){
                url = Constant.ServerURL+ Constant.PROGRAM_DIANBO_FILM_LIST;
            }else if(mDianboType == 2){
                url = Constant.ServerURL+ Constant.PROGRAM_DIANBO_LIST;
            }
            params.put("pageNo",pageNo);
            params.put("pageSize",PAGE_SIZE);
            params.put("uuId",NMApplication.getInstance().getUuId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestData(params, url, this.getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogD(response.toString());
                try {
                    // Page 1 ends the pull-to-refresh indicator and clears the old rows before the
                    // new ones are added, so a refresh replaces the list instead of duplicating
                    // it.
                    if(pageNo ==1){
                        mAutoListView.onRefreshComplete();
                        mMyAbsListAdapter.resetData();
                    }

                    // Key of the array in the response, chosen from the same type as the URL:
                    // "channel", "film" or "video".
                    String jsonArrayFlag = "";
                    if(mDianboType == ProgramDianboFragment.DIANBO_TYPE_CHANNEL){
                        jsonArrayFlag = "channel";
                    }else if(mDianboType == ProgramDianboFragment.DIANBO_TYPE_FILM){
                        jsonArrayFlag = "film";
                    }else if(mDianboType == 2){
                        jsonArrayFlag = "video";
                    }
                    JSONArray page = response.getJSONArray(jsonArrayFlag);
                    // An empty page reports true to onLoadComplete and a non-empty one reports
                    // false; for example, asking for page 4 when the server has only three pages
                    // returns an empty array and passes true.
                    if (page.length() == 0) {
                        mAutoListView.onLoadComplete(true);
                    } else {
                        mAutoListView.onLoadComplete(false);
                    }
                    mMyAbsListAdapter.addData(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Kept outside the try so the list is redrawn even when parsing fails, including
                // the case where resetData has already cleared it.
                mMyAbsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(String error) {
                // 结束刷新或加载；加载更多失败时页码退回
                if(pageNo ==1){
                    mAutoListView.onRefreshComplete();
                }else{
                    pageNo--;
                }
                // Called for both a failed refresh and a failed load, and always with false.
                mAutoListView.onLoadComplete(false);
                Toast.makeText(ProgramDianboListActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });

    }
}
