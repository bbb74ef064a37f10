package com.solromex.tjnm.wxapi;

import android.os.Bundle;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.R;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
	}
}
