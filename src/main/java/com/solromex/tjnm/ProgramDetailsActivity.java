/*
 * Shows one channel's programme schedule for the current week in a list, with a row of weekday
 * tabs that both follows and drives scrolling. onCreate reads the channel id from the intent,
 * builds the tabs and the list, restores saved reminder ids, then requests the week's shows. The
 * response fills mData, and setSelector then maps each weekday to its first row. Tab clicks do not
 * scroll, and the scroll listener leaves the tabs alone, until that map exists. Reminder ids live
 * in alarmStates, which the remind button toggles along with AlarmManager alarms, and onDestroy
 * writes them back to preferences.
 */
package com.solromex.tjnm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.datastructs.ProgramDetailsBean;
import com.solromex.tjnm.receiver.AlarmBroadcast;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.DateUtil;
import com.solromex.tjnm.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailsActivity extends BaseActivity {
	private static final String TAG = "ProgramDetailsActivity";

	private ListView program_details_list;
	private ListAdapter mListAdapter;
	private int tvId;
	/**
	 * Raw map from weekday tab index (0 = Sunday, as in weeks) to the mData index of that day's
	 * first programme. Days without programmes have no key. It is null until setSelector runs
	 * after the first response.
	 */
	private Map selector;

	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is how
	 * rows appear.
	 */
	private ArrayList<ProgramDetailsBean> mData;

	/**
	 * Labels run Sunday first. Index i is the tab's view id and selector key, and stands for
	 * day-of-week value i + 1 in setSelector.
	 */
	private String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	{
		// The instance initializer runs before onCreate, so the list exists when initList hands it
		// to the adapter.
		mData = new ArrayList<ProgramDetailsBean>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_details);

		addNetworkFonction();
		initActionBar();
		// Defaults to 0 if the extra is missing. The value is sent as the request id and prefixes
		// every reminder id.
		tvId = this.getIntent().getIntExtra("tvId", 0);
		initWeek();
		initList();

		// Saved reminders are loaded before the request starts, so rows bound from the response
		// show their stored remind state.
		loadAlarmList();

		initData();
	}

	private void initActionBar() {
		this.findViewById(R.id.actionbar_right).setVisibility(View.GONE);
		String title = this.getIntent().getStringExtra("tvName");
		TextView actionbar_title = (TextView) this
				.findViewById(R.id.actionbar_title);
		actionbar_title.setText(title);
	}

	private void initWeek() {
		LinearLayout program_details_week = (LinearLayout) this
				.findViewById(R.id.program_details_week);
		LayoutParams lp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.leftMargin = CommonTools.dip2px(this, 5);
		lp.rightMargin = CommonTools.dip2px(this, 5);
		for (int i = 0; i < weeks.length; i++) {
			TextView tv = new TextView(this);

			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(getResources().getColorStateList(
					R.color.program_details_item_week_txt));
			tv.setText(weeks[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setClickable(true);
			// Ids 0 to 6 let the click handler use the id directly as a selector key and let
			// onScroll find a tab with findViewById(i).
			tv.setId(i);
			tv.setOnClickListener(weekTextViewOnclickListener);
			tv.setBackgroundResource(R.drawable.week_bg);
			tv.setPadding(0, CommonTools.dip2px(this, 3), 0,
					CommonTools.dip2px(this, 3));
			program_details_week.addView(tv, lp);
		}
		// Subtracting one maps the day number onto the Sunday-first tab index, the same offset
		// setSelector uses.
		program_details_week.getChildAt(
				DateUtil.getDayOfWeekNow() - 1).setSelected(true);
	}

	private OnClickListener weekTextViewOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setWeekSelected(v);
			Log.d("weekTextViewOnclickListener", "" + v.getId());
			int id = v.getId();
			// Days with no programmes are absent from selector, so clicking them only moves the
			// highlight.
			if (selector != null && selector.containsKey(id)) {
				int pos = (Integer) selector.get(id);
				// selector holds mData indices while list positions count header views first, so
				// the header count is added to land on the right row.
				if (program_details_list.getHeaderViewsCount() > 0) {
					program_details_list
							.smoothScrollToPositionFromTop(
									pos + program_details_list
											.getHeaderViewsCount(), 0);
				} else {
					program_details_list.smoothScrollToPositionFromTop(pos, 0);
				}
			}
		}
	};

	/**
	 * Compares ids within the parent row, leaving only the clicked tab selected and every sibling
	 * deselected.
	 */
	private void setWeekSelected(View v) {
		LinearLayout ll = (LinearLayout) v.getParent();
		for (int i = 0; i < ll.getChildCount(); i++) {
			View tempView = ll.getChildAt(i);
			if (v.getId() == tempView.getId()) {
				tempView.setSelected(true);
			} else {
				tempView.setSelected(false);
			}
		}
	}

	private void initList() {
		program_details_list = (ListView) this
				.findViewById(R.id.program_details_list);
		mListAdapter = new ListAdapter(this, mData);
		program_details_list.setAdapter(mListAdapter);

		program_details_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Highlights the first day i whose first row is at or before firstVisibleItem and
				// before the next day's first row. For example, with {0:0, 1:2, 2:7} and
				// firstVisibleItem 4, Sunday fails (4 < 2 is false) and Monday matches. A missing
				// key reads as 0, which makes the test fail, so the loop moves on.
				if (selector != null) {
					for (int i = 0; i < weeks.length; i++) {
						// The last tab has no next day to bound it, so it catches any position not
						// matched by an earlier day.
						if (i + 1 >= weeks.length) {
							setWeekSelected(findViewById(i));
							break;
						}

						int groupId = 0;
						int nextGroupId = 0;
						if (selector.containsKey(i)) {
							groupId = (Integer) selector.get(i);
						}
						if (selector.containsKey(i + 1)) {
							nextGroupId = (Integer) selector.get(i + 1);
						}
						if (firstVisibleItem >= groupId
								&& firstVisibleItem < nextGroupId) {
							setWeekSelected(findViewById(i));
							break;
						}

					}
				}
			}
		});
	}

	/**
	 * Rows are disabled, so only the remind button inside each row reacts to touches. Every item
	 * id is 0.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ProgramDetailsBean> data;

		public ListAdapter(Context context,
				ArrayList<ProgramDetailsBean> data) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in the tag, so the child views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_program_details_list_item, null);
				holder.date = (TextView) convertView
						.findViewById(R.id.program_details_item_date);
				holder.premiere = (ImageView) convertView
						.findViewById(R.id.program_details_item_left_premiere);
				holder.time = (TextView) convertView
						.findViewById(R.id.program_details_item_left_time);
				holder.name = (TextView) convertView
						.findViewById(R.id.program_details_item_name);
				holder.remind = (ImageView) convertView
						.findViewById(R.id.program_details_item_remind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ProgramDetailsBean bean = data.get(position);

			String currentStr = DateUtil.formatTimestamp(bean.getStartTime(),
					"yyyy/MM/dd");
			// A single space can never equal a yyyy/MM/dd string, so the first row always shows
			// its date. Later rows show it only when the day changes from the row above.
			String previousStr = " ";
			if (position - 1 >= 0) {
				previousStr = DateUtil.formatTimestamp(data.get(position - 1)
						.getStartTime(), "yyyy/MM/dd");
			}

			if (!previousStr.equals(currentStr)) {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(currentStr);
			} else {
				holder.date.setVisibility(View.GONE);
			}
			holder.time.setText(DateUtil.formatTimestamp(bean.getStartTime(),
					"HH:mm"));
			holder.name.setText(bean.getName());

			// Concatenation, not addition: channel 12 and start 1700000000000 give
			// "121700000000000". Its hashCode becomes the alarm's request code.
			final String alarmId = tvId + "" + bean.getStartTime();
			holder.remind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap toggles the reminder. It updates the button, the alarm and alarmStates
					// together so they stay in step.
					if (alarmStates.contains(alarmId)) {
						v.setBackgroundResource(R.drawable.remind_normal);
						// The request code is the hash of alarmId, so each channel's show has its
						// own PendingIntent; cancel only matches the alarm set with the same code
						// and the same action and target.
						cancelAlarm(alarmId.hashCode());
						alarmStates.remove(alarmId);
					} else {
						alarmStates.add(alarmId);
						v.setBackgroundResource(R.drawable.remind_press);
						setAlarm(bean.getStartTime(), bean.getName(), alarmId.hashCode());
					}
				}
			});

			// The button hides once the reminder time (start minus previousTime) has passed. A
			// show at 20:00 loses it after 19:55, and its id is dropped from alarmStates, but only
			// for rows actually bound.
			if (System.currentTimeMillis() > bean.getStartTime()
					- previousTime) {
				holder.remind.setVisibility(View.GONE);
				if (alarmStates.contains(alarmId)) {
					alarmStates.remove(alarmId);
				}
			} else {
				holder.remind.setVisibility(View.VISIBLE);
				holder.remind.setBackgroundResource(alarmStates
						.contains(alarmId) ? R.drawable.remind_press
						: R.drawable.remind_normal);
			}

			// A show is live if now falls between its start and the next row's start. The last row
			// has no end bound, so it counts as live from its start onward.
			boolean isLive = false;

			long currentDate = bean.getStartTime();
			if (position + 1 < data.size()) {
				long nextDate = data.get(position + 1).getStartTime();
				isLive = DateUtil.isNowBetween(currentDate, nextDate);
			} else {
				Date date = new Date();
				if (date.getTime() >= currentDate) {
					isLive = true;
				}

			}
			LogUtil.LogE("[is live]" + isLive);
			if (isLive) {
				holder.premiere.setVisibility(View.VISIBLE);
				holder.name.setTextColor(getResources().getColor(
						R.color.program_name_color));
			} else {
				holder.premiere.setVisibility(View.GONE);
				holder.name.setTextColor(Color.BLACK);
			}

			return convertView;
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		public final class ViewHolder {
			public TextView date;
			public ImageView premiere;
			public TextView time;
			public TextView name;
			public ImageView remind;
		}
	}

	/**
	 * Asks the server for this channel's shows between the two week bounds from DateUtil. The
	 * request is tagged with TAG, which equals the class's simple name that onDestroy passes to
	 * cancelRequest.
	 */
	private void initData() {
		try {
			long[] times = DateUtil.getStartEndTimeInWeek();
			JSONObject params = new JSONObject();
			params.put("id", tvId);
			params.put("starttime", times[0]);
			params.put("endtime", times[1]);
			requestData(params, Constant.ServerURL + Constant.PROGRAMDETAILS,
					TAG, new RequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e(TAG, response.toString());
							try {
								// A result of "0" means success; any other value carries a message
								// that is toasted.
								if (response.getString("result").equals("0")) {
									JSONArray jsonArray = response
											.getJSONArray("tvShow");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										String name = json
												.getString("showName");
										long starttime = json
												.getLong("showTime");
										ProgramDetailsBean bean = new ProgramDetailsBean(
												name, starttime);
										// Entries are appended without clearing, so shows from any
										// later response add to those already listed.
										mData.add(bean);
									}
									mListAdapter.notifyDataSetChanged();
									// Must follow the append, since setSelector indexes the
									// current contents of mData.
									setSelector();
									// Becomes the first show whose reminder time is still ahead;
									// it stays 0 if every show is already within five minutes or
									// past.
									int firstRemindPos = 0;
									for (int i = 0; i < mData.size(); i++) {
										ProgramDetailsBean bean = mData.get(i);
										LogUtil.LogE("[current time]"
												+ System.currentTimeMillis());
										LogUtil.LogE("[program start time]"
												+ bean.getStartTime());
										if (System.currentTimeMillis() <= bean
												.getStartTime() - previousTime) {
											LogUtil.LogE("[current live position]"
													+ i);
											firstRemindPos = i;
											break;
										}
									}
									LogUtil.LogE("[firstRemindPos/list.getheaderviewscount]"
											+ firstRemindPos
											+ "/"
											+ program_details_list
													.getHeaderViewsCount());
									// With headers the list jumps straight to that row. Without
									// them it jumps four rows earlier so a few earlier shows stay
									// above; for example, firstRemindPos 10 puts row 6 at the top.
									if (program_details_list
											.getHeaderViewsCount() > 0) {
										program_details_list
												.setSelectionFromTop(
														program_details_list
																.getHeaderViewsCount()
																+ firstRemindPos,
														0);
									} else {
										program_details_list
												.setSelectionFromTop(
														firstRemindPos - 4, 0);
									}
								} else {
									String msg = response.getString("msg");
									Toast.makeText(ProgramDetailsActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							// errorInfo may be null, so a fixed placeholder is logged in that
							// case.
							Log.d(TAG, errorInfo == null ? "空指针" : errorInfo);
							Toast.makeText(ProgramDetailsActivity.this,
									errorInfo, Toast.LENGTH_SHORT).show();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void test() {
		int day;
		// i 0 to 1 go on day 0, 2 to 6 on day 1, 7 to 9 on day 2 and 10 to 11 on day 3, at minute
		// i * 10.
		for (int i = 0; i < 12; i++) {
			if (i >= 0 && i < 2) {
				day = 0;
			} else if (i >= 2 && i < 7) {
				day = 1;
			} else if (i >= 7 && i < 10) {
				day = 2;
			} else {
				day = 3;
			}
			mData.add(new ProgramDetailsBean("封神英雄榜", DateUtil
					.getTimestampByDayMinute(day, i * 10)));
		}
		mListAdapter.notifyDataSetChanged();
		setSelector();
		int currentWeekIndex = DateUtil.getDayOfWeekNow() - 1;
		if (selector.containsKey(currentWeekIndex)) {
			int pos = (Integer) selector.get(currentWeekIndex);
			if (program_details_list.getHeaderViewsCount() > 0) {
				program_details_list.smoothScrollToPositionFromTop(
						pos + program_details_list.getHeaderViewsCount(), 0);
			} else {
				program_details_list.smoothScrollToPositionFromTop(pos, 0);
			}
		}
	}

	/**
	 * Rebuilds the map on each call. For each weekday j it scans mData in order and keeps the
	 * first index whose start falls on day j + 1. For example, rows [Mon, Mon, Tue] give {1:0,
	 * 2:2}.
	 */
	private void setSelector() {
		selector = new HashMap();
		for (int j = 0; j < weeks.length; j++) {
			for (int i = 0; i < mData.size(); i++) {
				if (DateUtil.getDayOfWeekByTimeStamp(mData.get(i)
						.getStartTime()) == (j + 1)) {
					selector.put(j, i);
					break;
				}
			}
		}
	}

	/**
	 * Sets the list height to the total height of all its items and dividers.
	 */
	@SuppressWarnings("unused")
	public void setListViewHeightBasedOnChildren(ListView pListView) {
		// The cast means the method only works with this activity's ListAdapter. Each row is built
		// fresh and measured with unspecified specs, and count minus one dividers are added
		// between rows.
		ListAdapter listAdapter = (ListAdapter) pListView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, pListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = pListView.getLayoutParams();
		params.height = totalHeight
				+ (pListView.getDividerHeight() * (listAdapter.getCount() - 1));
		pListView.setLayoutParams(params);
	}

	/**
	 * Five minutes in milliseconds (300000). This is the reminder lead time and the cutoff for
	 * showing the remind button and for the initial scroll.
	 */
	private long previousTime = 5 * 60 * 1000;
	/**
	 * loadAlarmList replaces this set with the saved one in onCreate.
	 */
	private Set<String> alarmStates = new HashSet<String>();

	/**
	 * Schedules a one-shot RTC_WAKEUP alarm five minutes before the start that broadcasts
	 * ACTION_ALARM to AlarmBroadcast with the show's message. The toast shows the same trigger
	 * time.
	 */
	private void setAlarm(long tvStartTime, String tvName, int requestCode) {
		Toast.makeText(
				this,
				"我们将在"
						+ DateUtil.formatTimestamp(tvStartTime - previousTime,
								"yyyy/MM/dd HH:mm") + "提醒您",
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, AlarmBroadcast.class);
		intent.setAction("ACTION_ALARM");
		intent.putExtra("msg", tvName + "将在5分钟后播放");
		PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, tvStartTime - previousTime, pi);
	}

	/**
	 * Builds the same action and target without the message extra. Extras take no part in intent
	 * matching, so this still finds the PendingIntent built by setAlarm.
	 */
	private void cancelAlarm(int requestCode) {
		Intent intent = new Intent(this, AlarmBroadcast.class);
		intent.setAction("ACTION_ALARM");
		PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
	}

	/**
	 * Clears the file first and then writes the whole set, so the saved ids match alarmStates
	 * exactly. commit writes synchronously.
	 */
	private void saveAlarmList() {
		SharedPreferences sp = getSharedPreferences("alarmList", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.putStringSet("alarms", alarmStates);
		editor.commit();

	}

	private void loadAlarmList() {
		SharedPreferences sp = getSharedPreferences("alarmList", MODE_PRIVATE);
		Set<String> sets = new HashSet<String>();
		// If nothing has been saved yet, the empty default set is used.
		alarmStates = sp.getStringSet("alarms", sets);
	}

	@Override
	public void onDestroy() {
		cancelRequest(this.getClass().getSimpleName());

		// Saving here keeps reminders toggled in this session, and the ids pruned by getView, for
		// the next time the screen opens.
		saveAlarmList();
		super.onDestroy();
	}
}
