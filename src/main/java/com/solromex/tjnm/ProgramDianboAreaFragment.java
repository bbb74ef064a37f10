/*
 * Shows a titled grid of recommended video items for one of two kinds, chosen by the "dianboType"
 * argument that newInstance stores. onCreateView inflates the layout and findView builds the
 * header, the listeners and the adapter, so setData must only be called after the view exists.
 * setData clears the adapter, fills it from the "channel" or "film" array of the response, and
 * then sets the grid's height so that every row shows at once. Tapping the header's more view
 * opens the full list for the same kind, and tapping an item opens its detail page with that
 * item's "videoId".
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramDianboAreaFragment extends Fragment {

    private GridView gridviewDianbo;
    private GridAdapter mGridAdapter;
    /**
     * Copied from the arguments in findView; it picks the header style, the array key read in
     * dealWithResponse and the extra passed to the list screen.
     */
    private int mDianboType;

    /**
     * Keeps the kind in the arguments bundle rather than a field, so the value survives when the
     * system recreates the fragment with its arguments.
     */
    public static ProgramDianboAreaFragment newInstance(int dianboType) {
        ProgramDianboAreaFragment f = new ProgramDianboAreaFragment();
        Bundle args = new Bundle();
        args.putInt("dianboType", dianboType);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View programLayout = inflater.inflate(R.layout.program_layout_dianbo_area, container,
                false);
        findView(programLayout);
        return programLayout;
    }

    private void findView(View view) {
        TextView channel_dianbo = (TextView) view.findViewById(R.id.channel_dianbo);
        mDianboType = getArguments().getInt("dianboType");
        // A value matching neither constant leaves the header as the layout defines it.
        if (mDianboType == ProgramDianboFragment.DIANBO_TYPE_CHANNEL) {
            channel_dianbo.setText("直播推荐");
            channel_dianbo.setTextColor(getResources().getColor(R.color.channel_dianbo));
            channel_dianbo
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_channel_dianbo, 0, 0,
                            0);
        } else if (mDianboType == ProgramDianboFragment.DIANBO_TYPE_FILM) {
            channel_dianbo.setText("点播推荐");
            channel_dianbo.setTextColor(getResources().getColor(R.color.film_dianbo));
            channel_dianbo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_film_dianbo, 0,
                    0, 0);
        }
        view.findViewById(R.id.channel_dianbo_more).setOnClickListener(moreOnClickListener);
        gridviewDianbo = (GridView) view.findViewById(R.id.gridview_channel_diaobo);
        gridviewDianbo.setOnItemClickListener(mOnItemClickListener);
        mGridAdapter = new GridAdapter();
        gridviewDianbo.setAdapter(mGridAdapter);
    }

    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 更多
            Intent intent = new Intent(getActivity(),
                    ProgramDianboListActivity.class);
            // The list screen gets the same kind as this fragment, so it lists the same category.
            intent.putExtra("dianboType", mDianboType);
            startActivity(intent);
        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 跳转到点播详情页
            Intent intent = new Intent(getActivity(),
                    ProgramDianboDetailsActivity.class);
            // The clicked position indexes the adapter's JSONObject list, and its "videoId" int is
            // what the detail screen receives.
            intent.putExtra("videoId", JsonUtil.getInt(
                    ((GridAdapter) parent.getAdapter()).getItem(position), "videoId"));
            startActivity(intent);
        }

    };

    /**
     * Relies on mGridAdapter and gridviewDianbo, which are only set once onCreateView has run
     * findView.
     */
    public void setData(JSONObject obj) {
        dealWithResponse(obj);
    }

    private void dealWithResponse(JSONObject response) {
        // A null response is ignored, so the grid keeps whatever items it already showed.
        if (response != null && !TextUtils.isEmpty(response.toString())) {
            LogUtil.LogD(response.toString());
            // Clearing first makes each call replace the items instead of appending to them; with
            // a kind matching neither constant the grid ends up empty.
            mGridAdapter.resetData();
            if (mDianboType == ProgramDianboFragment.DIANBO_TYPE_CHANNEL) {
                mGridAdapter.addData(JsonUtil.getJSONArray(response, "channel"));
            } else if (mDianboType == ProgramDianboFragment.DIANBO_TYPE_FILM) {
                mGridAdapter.addData(JsonUtil.getJSONArray(response, "film"));
            }
            mGridAdapter.notifyDataSetChanged();
            // Runs after the adapter has changed, because the height is computed from the current
            // item count.
            setGridViewHeightBasedOnChildren(gridviewDianbo);
        }
    }

    private void dealWithError(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据子项高度计算并设置GridView的高度
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取gridView的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int col = 0;// GridView列数
        int rows = 0; // 行数
        int horizontalBorderHeight = 0; // 边框高度
        /**
         * 获取自定义GridView里面的属性,利用反射获取属性
         */
        Class<?> clazz = GridView.class;
        try {
            // The requested column count and the spacing between rows are read by reflection from
            // fields that GridView declares, because this code does not read them through a public
            // getter. They are looked up on GridView itself, so a subclass works too.
            Field field = clazz.getDeclaredField("mRequestedNumColumns");
            field.setAccessible(true);
            col = (int) field.get(gridView);
            Field horizontal = clazz
                    .getDeclaredField("mVerticalSpacing");
            horizontal.setAccessible(true);
            horizontalBorderHeight = (int) horizontal.get(gridView);
        } catch (Exception e) {
            e.printStackTrace();
            // 反射不到时用已布局的列数；尚未布局（列数不大于0）时不改高度
            col = gridView.getNumColumns();
        }
        // Zero or less columns, such as auto-fit before any layout, gives no row count, so the
        // height is left unchanged.
        if (col <= 0) {
            return;
        }

        // 判断数据总数除以每行个数是否整除。不能整除代表有多余，需要加一行
        if (listAdapter.getCount() % col > 0) {
            rows = listAdapter.getCount() / col + 1;
        } else {
            rows = listAdapter.getCount() / col;
        }

        // 获取gridView的第一个item
        View listItem = listAdapter.getView(0, null, gridView);
        // Zero for both specs is the UNSPECIFIED mode with no size, so the item takes the height
        // its own content asks for.
        listItem.measure(0, 0); // 计算子项View的宽高
        int totalHeight = rows * listItem.getMeasuredHeight(); // 统计所有子项的总高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds the padding and one spacing between each pair of rows; with 3 rows of 200 px,
        // padding 10 + 10 and spacing 8, the height is 600 + 20 + 16 = 636.
        params.height = totalHeight
                + (gridView.getPaddingTop() + gridView.getPaddingBottom())
                + horizontalBorderHeight * (rows - 1);
        // 重新设置gridView的高度
        gridView.setLayoutParams(params);
    }

    /**
     * Holds the items as a list of JSONObjects that addData fills and resetData clears; each
     * position's view is filled from the object at that index.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflate;
        private List<JSONObject> data;
        /**
         * Width and height in pixels, from dip2px of 165 and 94, that are put into each image URL
         * to ask for a picture of that size.
         */
        private int[] imgWH = new int[2];

        public GridAdapter() {
            mInflate = LayoutInflater.from(getActivity());
            data = new ArrayList<JSONObject>();
            imgWH[0] = CommonTools.dip2px(getActivity(), 165);
            imgWH[1] = CommonTools.dip2px(getActivity(), 94);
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
            // The position doubles as the id, so ids follow list order and are not stable across
            // resets.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they come, so every field below must be set again for
            // each position to avoid showing the previous item's text.
            if (convertView == null) {
                convertView = mInflate.inflate(
                        R.layout.program_layout_dianbo_channel_item, parent,
                        false);
            }
            ImageView img = ViewHolder.get(convertView,
                    R.id.channel_item_img);
            TextView title = ViewHolder.get(convertView,
                    R.id.channel_item_title);
            TextView play = ViewHolder.get(convertView,
                    R.id.channel_item_play);
            // Guards the height computation, which asks for position 0 even when the list is
            // empty; in that case the view is returned with only its layout's defaults.
            if (data.size() > 0) {
                JSONObject json = data.get(position);
                // The image URL is the server base, the picture path, the item's "videoPictwo" int
                // and then the width and height from imgWH, separated by slashes.
                ImgCacheUtil.getInstance().displayImage(
                        Constant.ServerURL + Constant.PIC
                                + JsonUtil.getInt(json, "videoPictwo")
                                + "/" + imgWH[0] + "/"
                                + imgWH[1], img);
                // Title is the name and description joined by a colon; play count, likes and
                // comments come straight from their string fields.
                title.setText(JsonUtil.getString(json, "videoName") + ":"
                        + JsonUtil.getString(json, "videoDec"));
                play.setText("播放："
                        + JsonUtil.getString(json, "videoNumber") + "次");

                TextView dianzan = ViewHolder.get(convertView,
                        R.id.dianzan);
                TextView discuss = ViewHolder.get(convertView,
                        R.id.discuss);
                dianzan.setText(JsonUtil.getString(json, "videoUp"));

                discuss.setText(JsonUtil.getString(json, "videoComment"));

            }
            return convertView;
        }

        /**
         * Objects are added in array order after the existing ones, so callers reset first when
         * they want a replacement.
         */
        public void addData(JSONArray jsons) {
            for (int i = 0; i < jsons.length(); i++) {
                data.add(JsonUtil.getJSONObject(jsons, i));
            }
        }

        public void resetData() {
            data.clear();
        }
    }

    private void test() {
        JSONArray jsons = new JSONArray();
        jsons.put(new JSONObject());
        jsons.put(new JSONObject());
        jsons.put(new JSONObject());
        jsons.put(new JSONObject());
        mGridAdapter.addData(jsons);
        mGridAdapter.notifyDataSetChanged();
        setGridViewHeightBasedOnChildren(gridviewDianbo);
    }
}
