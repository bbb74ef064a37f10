/*
 * Shows the TV channels of one category, given by the tvType argument from newInstance, and lets
 * the host activity's search box narrow the list. onCreateView starts the loading animation,
 * attaches a TextWatcher to that search box and sends the channel request. onResultResponse then
 * hides the spinner, builds ProgramBean items and installs a new ListAdapter. Each text change
 * runs the adapter's Filter, which swaps the adapter's data for the matching channels, and a tap
 * opens ProgramDetailsActivity for the tapped row's channel.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.datastructs.ProgramBean;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramChannelFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private ListAdapter listAdapter;
	private final String TAG = "ProgramChannelFragment";
	private ImageView mLoading;
	/**
	 * Set from the fragment arguments in onCreateView.
	 */
	private int currentTvType;
	/**
	 * A width and a height of 40dp, converted to pixels for the current screen.
	 */
	private int[] iconWH;
	private TextWatcher mSearchWatcher; // 加在宿主搜索框上的监听，视图销毁时移除

	/**
	 * Puts tvType in the arguments Bundle, which onCreateView reads back, so the category survives
	 * when the system recreates the fragment.
	 */
	public static ProgramChannelFragment newInstance(int tvType) {
		ProgramChannelFragment f = new ProgramChannelFragment();
		Bundle args = new Bundle();
		args.putInt("tvType", tvType);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.program_layout_childview, container, false);
		findView(view);
		int tvType = getArguments().getInt("tvType");
		// 记录 当前分类
		this.currentTvType = tvType;
		Log.d(TAG, "currentTvType-------:" + currentTvType);
		// Sends the channel request for this category; the answer comes back through
		// onResultResponse or onError.
		doTypeRequest(tvType);
		iconWH = new int[] { CommonTools.dip2px(getActivity(), 40),
				CommonTools.dip2px(getActivity(), 40), };
		return view;
	}

	/**
	 * Looks up the same search box by id and removes this instance's watcher, so a destroyed view
	 * no longer filters.
	 */
	@Override
	public void onDestroyView() {
		((AutoClearEditText) getActivity().findViewById(R.id.actionbar_center_search_content))
				.removeTextChangedListener(mSearchWatcher);
		super.onDestroyView();
	}

	/**
	 * Cancels requests tagged with this class's simple name, the same tag that doTypeRequest
	 * passes to requestData.
	 */
	@Override
	public void onDestroy() {
		((NMApplication) getActivity().getApplication()).getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	private void findView(View view) {
		mLoading = (ImageView) view.findViewById(R.id.loading);
		// The loading image's drawable must be an AnimationDrawable, or this cast fails; it keeps
		// animating until onResultResponse hides the view.
		AnimationDrawable ad = (AnimationDrawable) mLoading.getDrawable();
		ad.start();
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);

		// The search box belongs to the host activity, so every fragment instance adds its own
		// watcher to the same field, and removes it in onDestroyView.
		AutoClearEditText actionbar_center_search_content = (AutoClearEditText) getActivity()
				.findViewById(R.id.actionbar_center_search_content);
		// The watcher is saved in mSearchWatcher at the moment it is added, so onDestroyView can
		// remove that exact object.
		actionbar_center_search_content.addTextChangedListener(mSearchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 列表数据尚未返回时不做过滤
				if (listAdapter != null) {
					listAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void test() {
		ArrayList<ProgramBean> data = new ArrayList<ProgramBean>();
		for (int i = 0; i < 20; i++) {
			data.add(new ProgramBean(0, "湖南卫视", i));
		}
		listAdapter = new ListAdapter(getActivity(), data);
		listView.setAdapter(listAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * mData holds the channels currently shown; filtering replaces mData with a new list, while
	 * the filter keeps its own copy of the full list.
	 */
	private class ListAdapter extends BaseAdapter implements Filterable {
		// 该布局加载器可以将布局转换成View
		private LayoutInflater mInflater;
		private ArrayList<ProgramBean> mData;

		public ListAdapter(Context context, ArrayList<ProgramBean> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		/**
		 * Reads mData, so after filtering, a position refers to the filtered list.
		 */
		public ProgramBean getItemData(int position) {
			return mData.get(position);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 加载布局View
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.program_layout_list_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.program_layout_list_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.program_layout_list_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon URL is the server picture path followed by the channel's tvIcon value.
			ImgCacheUtil.getInstance().displayImage(
					Constant.ServerURL + Constant.PIC + mData.get(position).getTvIcon(),
					holder.icon);

			holder.title.setText(mData.get(position).getTvName());
			return convertView;

		}

		@Override
		public android.widget.Filter getFilter() {
			// Created once per adapter, on first use, from mData as it is at that time; a new
			// adapter from onResultResponse gets its own filter.
			if (mProgramBeanFilter == null) {
				mProgramBeanFilter = new ProgramBeanFilter(mData);
			}
			return mProgramBeanFilter;
		}

		ProgramBeanFilter mProgramBeanFilter = null;

		private class ProgramBeanFilter extends Filter {

			private ArrayList<ProgramBean> original;

			public ProgramBeanFilter(ArrayList<ProgramBean> list) {
				// Copies the list, so when publishResults later replaces mData, the set being
				// searched does not shrink.
				original = new ArrayList<ProgramBean>(list);
			}

			/**
			 * Android runs this on a worker thread. A channel matches when its lower-cased name
			 * contains the lower-cased text anywhere, not only at the start. Example: "tv" matches
			 * "CCTV-5" because "cctv-5" contains "tv".
			 */
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// Null or empty text brings back a copy of the full list.
				if (prefix == null || prefix.length() == 0) {
					ArrayList<ProgramBean> list = new ArrayList<ProgramBean>(
							original);
					results.values = list;
					results.count = list.size();
				} else {
					String prefixString = prefix.toString().toLowerCase();
					ArrayList<ProgramBean> values = new ArrayList<ProgramBean>(
							original);
					final int count = values.size();
					ArrayList<ProgramBean> newValues = new ArrayList<ProgramBean>();

					for (int i = 0; i < count; i++) {
						final ProgramBean value = values.get(i);
						final String valueText = value.getTvName()
								.toLowerCase();
						if (valueText.contains(prefixString)) {
							newValues.add(value);
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread; mData becomes the filtered list that getCount, getView
				// and getItemData then read.
				mData = (ArrayList<ProgramBean>) results.values;
				// When nothing matches, the adapter reports its data as invalidated instead of
				// changed.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		/* 存放控件 */
		public final class ViewHolder {
			public ImageView icon;
			public TextView title;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemData is used because getItem returns null; it reads the tapped row from the
		// current, possibly filtered, data and passes its tvName and tvId on.
		ProgramBean bean = listAdapter.getItemData(position);
		Intent intent = new Intent(getActivity(), ProgramDetailsActivity.class);
		intent.putExtra("tvName", bean.getTvName());
		intent.putExtra("tvId", bean.getTvId());
		startActivity(intent);
	}

	/* 处理请求返回的数据 */
	@Override
	protected void onResultResponse(JSONObject response) {
		// The spinner is hidden and the list shown for every response, including one with a
		// non-zero result.
		mLoading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		Log.d(TAG, "response" + response.toString());
		try {
			// Only a result of "0" reads the data array; any other result shows the server's msg
			// in a toast and leaves the list as it was.
			if (response.getString("result").equals("0")) {
				JSONArray jsonArray = response.getJSONArray("data");

				ArrayList<ProgramBean> data = new ArrayList<ProgramBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					int tvId = json.getInt("tvId");
					String tvName = json.getString("tvName");
					int tvIcon = json.getInt("tvIcon");
					ProgramBean bean = new ProgramBean(tvId, tvName, tvIcon);
					data.add(bean);
				}
				// A fresh adapter replaces any earlier one, so its filter starts from this new
				// data.
				listAdapter = new ListAdapter(getActivity(), data);
				listView.setAdapter(listAdapter);

			} else {
				String msg = response.getString("msg");
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onError(String message) {
		// Only a toast is shown, and the loading spinner stays visible.
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	// 请求服务器获取列表
	private void doTypeRequest(int typeId) {
		try {

			JSONObject params = new JSONObject();
			params.put("tvType", typeId);
			// Tagged with the class's simple name, so onDestroy can cancel the request.
			requestData(params, Constant.ServerURL + Constant.PROGRAM, "ProgramChannelFragment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
