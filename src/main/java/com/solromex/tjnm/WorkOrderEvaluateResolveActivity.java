/*
 * Asks whether the work order's problem was solved and hands the answer back to the caller as the
 * "type" extra: 0 for yes, 1 for no.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WorkOrderEvaluateResolveActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workorder_evaluate_resolve);
		initActionBar();
		initView();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("问题是否解决");
	}

	private void initView() {
		findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(0);
			}
		});

		findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					back(1);
			}
		});
	}
	
	/**
	 * Always returns RESULT_OK with the intent and then closes, so the caller's onActivityResult
	 * reads the answer.
	 */
	private void back(int type)
	{
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
