/*
 * Shows the My Services screen: it sets the layout and title and hides the right action-bar view.
 * It attaches no listeners, and its click handler ignores every view.
 */
package com.solromex.tjnm;

import android.os.Bundle;
import android.view.View;

/*
 * 我的卡-我的服务界面
 */
public class MyCardDetailsServiceActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_details_service);
		initActionBar();
		initView();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);// 右侧的View
		setTitleByStr("我的服务");
	}

	private void initView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
