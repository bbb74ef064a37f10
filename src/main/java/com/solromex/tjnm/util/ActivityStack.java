/*
 * Process-wide singleton list of activities. pushActivity appends one, duplicates included, and
 * finishActivities finishes every entry in insertion order and then empties the list.
 */
package com.solromex.tjnm.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 购物/支付流程中打开的界面栈，支付完成后一起关闭
 */
public class ActivityStack {
	private static ActivityStack instance = new ActivityStack();
	/**
	 * Keeps each pushed activity strongly reachable until finishActivities runs.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	/**
	 * 加入栈
	 */
	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭栈中所有界面并清空
	 */
	public void finishActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
