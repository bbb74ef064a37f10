/*
 * Builds the contact-us screen. After the layout is set, the inherited top bar gets a back label
 * and a title, the two row layouts are looked up, and one click handler serves all three clickable
 * views. Back closes the screen, the business hall row opens BusinessHallNavActivity, and the
 * customer service row only shows a short toast.
 */
package com.solromex.tjnm.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.R;
import com.solromex.tjnm.shop.TopBaseActivity;
import com.solromex.tjnm.util.CommonTools;

public class ContactUsActivity extends TopBaseActivity implements
		View.OnClickListener {

	private static final String TAG = ContactUsActivity.class.getSimpleName();

	private TextView setContactPhoneTV;
	private TextView setContactWeiboTV;
	private TextView setContactWeixinTV;
	private RelativeLayout businessHallNavLayout;
	private RelativeLayout customerServiceLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		// initTop must run after setContentView, and initListener after initView, because each
		// step reads views that the step before makes available.
		initTop();
		initView();
		initListener();
	}

	private void initTop() {
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.contact_us);
		setLeftIcon(leftTV, null);
		// Routes the back label to onClick, where its tv_left id ends the activity.
		leftTV.setOnClickListener(this);
	}

	private void initView() {
		setContactPhoneTV = (TextView) findViewById(R.id.tv_set_contact_phone);
		setContactWeiboTV = (TextView) findViewById(R.id.tv_set_contact_weibo);
		setContactWeixinTV = (TextView) findViewById(R.id.tv_set_contact_weixin);
		businessHallNavLayout = (RelativeLayout) findViewById(R.id.layout_business_hall_nav);
		customerServiceLayout = (RelativeLayout) findViewById(R.id.layout_customer_service);
	}

	private void initListener() {
		businessHallNavLayout.setOnClickListener(this);
		customerServiceLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.layout_business_hall_nav:
			CommonTools.startCommonActivity(this, BusinessHallNavActivity.class);
			break;
		case R.id.layout_customer_service:
			Toast.makeText(this, "即将上线，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
