/*
 * Shows one card's programs on two pages, ordered and orderable, and lets the user switch among
 * the customer's other terminals. onCreate builds the tabs and pager, then requests subscriber
 * info for the "cusId" extra. Entries whose resCode differs from the "cardId" extra are kept in
 * mChangerTerminalData, turned into picker labels in data, and counted into boxNumber. When any
 * are kept, the right action-bar button appears, the picker opens, and the first kept terminal is
 * loaded into the ordered fragment. Picking a label parses its number back into an index into
 * mChangerTerminalData, so label numbering and array order must stay aligned.
 */
package com.solromex.tjnm;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.PickerView;
import com.solromex.tjnm.widgets.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsProgramActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Index i here is pager page i: 0 is the ordered page and 1 is the orderable page, which
	 * setSelected relies on.
	 */
	private int[] channelIds = { R.id.ordered, R.id.orderable };
	private AlertDialog pickerDialog;
	/**
	 * Kept terminals in response order; entry i is labelled "终端(i+1)" in data.
	 */
	private JSONArray mChangerTerminalData = new JSONArray();
	/**
	 * Picker labels built by fillTerminalList, one per entry of mChangerTerminalData and in the
	 * same order.
	 */
	private List<String> data = new ArrayList<String>();
	private MyCardDetailsProgramActivityOrderedFragment mMyCardDetailsProgramActivityOrderedFragment;
	private MyCardDetailsProgramActivityOrderableFragment mMyCardDetailsProgramActivityOrderableFragment;
	private String subscriberId = "";
	private String subscriberState;
	private ViewPager mViewPager;
	/**
	 * currentTerminalPosition is the index of the picked terminal in mChangerTerminalData and
	 * preselects the picker. boxNumber counts the labels added, so zero means there is no other
	 * terminal.
	 */
	private int currentTerminalPosition = 0, boxNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_details_program);
		initActionBar();
		initView();
		addNetworkFonction();
		showProgress();
		doRequestTerminalData();
	}

	@Override
	public void onDestroy () {
		stopProgress();
		// Cancels queued requests carrying this class's simple name, the same tag passed to
		// requestData below.
		NMApplication.getInstance().getRequestQueue().cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}

	private void initActionBar() {
		((TextView) this.findViewById(R.id.actionbar_title)).setText("我的节目");
		((TextView) this.findViewById(R.id.actionbar_right)).setText("切换终端");
	}

	/**
	 * Opens the terminal picker from the right action-bar text.
	 */
	public void clickActionBarRight(View view) {
		showChooseTerminal();
	}

	private void initView() {
		findViewById(R.id.ordered).setOnClickListener(this);
		findViewById(R.id.orderable).setOnClickListener(this);
		List<Fragment> fragments = new ArrayList<Fragment>();
		mMyCardDetailsProgramActivityOrderedFragment = new MyCardDetailsProgramActivityOrderedFragment();
		mMyCardDetailsProgramActivityOrderableFragment = new MyCardDetailsProgramActivityOrderableFragment();
		fragments.add(mMyCardDetailsProgramActivityOrderedFragment);
		fragments.add(mMyCardDetailsProgramActivityOrderableFragment);
		mViewPager = (ViewPager) findViewById(R.id.order_content);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// With only two pages, a limit of 2 keeps both fragments alive, so the direct references
		// held above stay usable.
		mViewPager.setOffscreenPageLimit(2);
		setSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ordered:
			setSelected(0);
			break;
		case R.id.orderable:
			// The toast only warns; the orderable page is still shown.
			if (boxNumber == 0) {
				ToastUtil.show(mContext, "您还未绑定机顶盒，无法订购节目", Toast.LENGTH_SHORT);
			}
			setSelected(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the tab at index and moves the pager there. onPageSelected also calls it, and
	 * asking ViewPager for its current item does not fire the listener again.
	 */
	private void setSelected(int index) {
		for (int i = 0; i < channelIds.length; i++) {
			if (index == i) {
				findViewById(channelIds[i]).setSelected(true);
			} else {
				findViewById(channelIds[i]).setSelected(false);
			}
		}
		mViewPager.setCurrentItem(index);
	}

	private void doRequestTerminalData() {
		try {
			JSONObject params = new JSONObject();
			params.put("cusId", getIntent().getStringExtra("cusId"));
			requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_SUBSCRIBER_INFO, getClass().getSimpleName(), new RequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							LogUtil.LogD("[terminal]" + response.toString());
							try {
								// Any result other than "0" shows the server's msg instead.
								if (response.getString("result").equals("0")) {
									JSONArray jsonArray = response.getJSONArray("data");
									String cardId = getIntent().getStringExtra("cardId");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										String resCode = JsonUtil.getString(jsonObject, "resCode");
										// Leaves out the card this screen was opened for.
										if (!resCode.equals(cardId)) {
											mChangerTerminalData.put(jsonObject);
										}
									}
									// fillTerminalList computes boxNumber, so it must run before
									// setBoxNumber and the check below.
									fillTerminalList();
									// The orderable fragment forwards this count to the details
									// screen.
									mMyCardDetailsProgramActivityOrderableFragment.setBoxNumber(boxNumber);
									if (boxNumber != 0) {
										findViewById(R.id.actionbar_right).setVisibility(View.VISIBLE);
										// 加载第一个非当前终端
										showChooseTerminal();
										// Index 0 matches the initial currentTerminalPosition, so
										// the preselected label is the terminal loaded here.
										JSONObject json = JsonUtil.getJSONObject(mChangerTerminalData, 0);
										mMyCardDetailsProgramActivityOrderedFragment.changeTerminal(JsonUtil.getString(json, "resCode"), JsonUtil.getString(json, "customerId"));
										subscriberId = JsonUtil.getString(json, "subscriberId");
										subscriberState = JsonUtil.getString(json, "subscriberState");
									} else {
										// Hidden when there is no other terminal to switch to.
										findViewById(R.id.actionbar_right).setVisibility(View.GONE);
									}
								} else {
									String msg = response.getString("msg");
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds labels of the form "resCode 终端N (state)", with N counting from 1. For example, kept
	 * terminals A (VALID) and B (PAUSE) give "A 终端1 (有效)" and "B 终端2 (报停)".
	 */
	private void fillTerminalList() {
		// With nothing kept, only a toast is shown, and boxNumber and data stay unchanged.
		if (mChangerTerminalData.length() <= 0) {
			Toast.makeText(mContext, "没有终端可以选择", Toast.LENGTH_SHORT).show();
		} else {
			String cardId = getIntent().getStringExtra("cardId");
			int number = 0;
			for (int i = 0; i < mChangerTerminalData.length(); i++) {
				// 这里要判断当前的智能卡
				String resCode = JsonUtil.getString(JsonUtil.getJSONObject(mChangerTerminalData, i), "resCode");
				String status = JsonUtil.getString(JsonUtil.getJSONObject(mChangerTerminalData, i), "subscriberState");
				String state = "";
				// Statuses are compared ignoring case. An unmatched status leaves state empty,
				// giving "()".
				if (status.equalsIgnoreCase("VALID")) {
					state = "有效";
				}
				if (status.equalsIgnoreCase("PAUSE")) {
					state = "报停";
				}
				if (status.equalsIgnoreCase("PUNISH_STOP")) {
					state = "罚停";
				}
				if (status.equalsIgnoreCase("INVALID")) {
					state = "无效";
				}
				// mChangerTerminalData already holds only entries passing this test, so number
				// ends up as i + 1, which onSelect turns back into i.
				if (!resCode.equals(cardId)) {
					boxNumber++;
					number++;
					data.add(resCode + " 终端" + number + " (" + state + ")");
					LogUtil.LogE("[terminal no.]" + number);
				}
			}
		}
	}

	/**
	 * The dialog and its picker are built on the first call only, using data and
	 * currentTerminalPosition as they are then. Later calls only show the same dialog again.
	 */
	private void showChooseTerminal() {
		if (pickerDialog == null) {
			// The dialog is shown before setContentView so that its window exists when its content
			// is replaced.
			pickerDialog = new AlertDialog.Builder(mContext).show();
			pickerDialog.setContentView(R.layout.choose_terminal);
			Window window = pickerDialog.getWindow();
			window.setWindowAnimations(R.style.popwin_anim_style);
			// Slides up as a full-width, 90 percent opaque panel at the bottom of the screen.
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.alpha = 0.9f; // 透明度
			window.setAttributes(lp);
			PickerView choose_terminal = (PickerView) pickerDialog.findViewById(R.id.choose_terminal);
			choose_terminal.setData(data);
			LogUtil.LogE("[current terminal position]" + currentTerminalPosition);
			choose_terminal.setSelected(currentTerminalPosition);
			choose_terminal.setOnSelectListener(new onSelectListener() {
				@Override
				public void onSelect(String text) {
					// For "B 终端2 (报停)", the tokens are "B", "终端2" and "(报停)", so temp[1] holds the
					// number.
					String[] temp = text.split(" ");
					LogUtil.LogE("[second]" + temp[1]);
					String posString = temp[1];
					// The number after "终端" is read, so "终端12" gives index 11. A resCode
					// containing a space would shift the tokens.
					currentTerminalPosition = Integer.valueOf(posString.substring("终端".length())) - 1;
					LogUtil.LogE("[current select terminal position]" + currentTerminalPosition);
					// The parsed index selects the same entry that fillTerminalList numbered.
					JSONObject json = JsonUtil.getJSONObject(mChangerTerminalData, currentTerminalPosition);
					mMyCardDetailsProgramActivityOrderedFragment.changeTerminal(JsonUtil.getString(json, "resCode"), JsonUtil.getString(json, "customerId"));
					// These values are what the orderable fragment passes on through
					// getSubscriberId and getSubscriberState; the first terminal's are set when
					// the list loads.
					subscriberId = JsonUtil.getString(json, "subscriberId");
					subscriberState = JsonUtil.getString(json, "subscriberState");
					if (pickerDialog != null) {
						pickerDialog.dismiss();
					}
				}
			});
		}
		// Shows either the newly built dialog or the one kept from an earlier call.
		pickerDialog.show();
	}

	/**
	 * 左右滑动的适配器
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Pages in display order; position here matches the index in channelIds.
		 */
		private List<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

		@Override
		public int getCount() {

			return fragments.size();
		}
	}

	/**
	 * A swipe updates the tab highlight through setSelected.
	 */
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setSelected(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	/**
	 * Read by the orderable fragment when it opens program details. It is empty until a terminal
	 * is loaded, and subscriberState is null until then.
	 */
	public String getSubscriberId() {
		return subscriberId;
	}

	public String getSubscriberState() {
		return subscriberState;
	}
}
