/*
 * Shows three role choices; a tap returns that role's index, 0 to 2, as the "role" extra with
 * RESULT_OK and closes the screen, and BindMyCardActivity reads this extra to set its role.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

//绑定用户卡角色
public class BindMyCardRoleActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmycard_role);
		initActionBar();
		init();
	}

	private void initActionBar() {
		setTitleByStr("选择角色");
		hideView(R.id.actionbar_right);
	}

	private void init() {
		addOnClickListener(this, R.id.role0, R.id.role1, R.id.role2);
	}

	@Override
	public void onClick(View view) {
		// Stays 0 for a click on any view other than the three role ids.
		int role = 0;
		switch (view.getId()) {
		case R.id.role0:
			role = 0;
			break;
		case R.id.role1:
			role = 1;
			break;
		case R.id.role2:
			role = 2;
			break;
		}
		Intent data = new Intent();
		data.putExtra("role", role);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
