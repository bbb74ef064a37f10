/*
 * Lists the user's exchange codes fetched from the server and lets them redeem a code on another
 * screen. onCreate sets up a handler, the list adapter and the network layer, then requests the
 * codes. The reply fills the adapter with the valid codes first and the invalid codes after them;
 * invalidExchangeCodePosition marks where the two groups meet. While this screen is alive, its
 * handler replaces the app-wide one, so an EXCHANGE_FINISH message from elsewhere makes it fetch
 * the list again. onDestroy cancels its requests and puts the earlier handler back.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.datastructs.UICommands;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity implements WeakReferenceHandler.HandlerInterface {
	private Context mContext;
	private PopupWindow mTipWin;
	private MyAbsListAdapter mMyAbsListAdapter;
	private WeakReferenceHandler<Context> mHandler;
	/** The app-wide handler before this screen's, given back when the screen goes. */
	private Handler mPreviousHandler;
	/**
	 * Index of the first invalid code in the adapter, equal to the number of valid codes; getView
	 * draws every row at or after it as expired. With 2 valid and 3 invalid codes it is 2, so rows
	 * 2 to 4 are expired.
	 */
	private int invalidExchangeCodePosition;
	private EditText mEdtExchangeCode;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_exchange);
		// The handler is installed before any request, so a finish message sent during the first
		// load still reaches this screen.
		initialize();
		initActionBar();
		initView(); 
		addNetworkFonction();
		
		// Runs after initView because the reply callback writes into mMyAbsListAdapter.
		requestData();
	}
	
	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("我的兑换码");
	}
	private void initialize() {
		mHandler = new WeakReferenceHandler<Context>(this);
		mHandler.setHandler(this);
		// Saved before it is replaced, so onDestroy can hand the app-wide slot back to whoever
		// held it.
		mPreviousHandler = NMApplication.getInstance().getHandler();
		NMApplication.getInstance().setHandler(mHandler);
	}
	private void initView() {
		ListView listView = (ListView) findViewById(R.id.list_view);
		mMyAbsListAdapter = new MyAbsListAdapter();
		listView.setAdapter(mMyAbsListAdapter);
		
		findViewById(R.id.exchange_code_get).setOnClickListener(mOnClickListener);
		findViewById(R.id.user_rule).setOnClickListener(mOnClickListener);
		
		mEdtExchangeCode = ((EditText) findViewById(R.id.exchange_code));
	}
	
	@Override 
	protected void onDestroy() {
		// The tag is the class's simple name, the same tag requestData passes, so only this
		// screen's pending requests are dropped.
		NMApplication.getInstance().getRequestQueue().cancelAll(getClass().getSimpleName());
		NMApplication.getInstance().setHandler(mPreviousHandler);
		super.onDestroy();
	}
	private void requestData() {
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		requestData(params, Constant.ServerURL + Constant.EXCHANGE_MY_EXCHANGECODE,
				getClass().getSimpleName(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				// Clearing first keeps a reload triggered by EXCHANGE_FINISH from appending a
				// second copy of every code.
				mMyAbsListAdapter.resetData();
				JSONArray jsonArray = JsonUtil.getJSONArray(response, "exchangeCodeValid");
				mMyAbsListAdapter.addData(jsonArray);
				// This must be set after the valid codes are added and before the invalid ones.
				// Otherwise the boundary between active and expired rows would be wrong.
				invalidExchangeCodePosition = jsonArray.length();
				mMyAbsListAdapter.addData(JsonUtil.getJSONArray(response, "exchangeCodeInvalid"));
				mMyAbsListAdapter.notifyDataSetChanged();
				// Only the empty case touches the no-data tip here; a later non-empty reload does
				// not hide it.
				if(mMyAbsListAdapter.getCount() <= 0) {
					findViewById(R.id.exchangecode_nadata_tip).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(ExchangeActivity.this, errorInfo, Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	private void test() {
		try {
			JSONArray jsons = new JSONArray();
			for (int i = 0; i < 3; i++) {
				JSONObject json = new JSONObject();
				json.put("exchangeCode", "exchangeCode" + i);
				json.put("exchangeName", "exchangeName" + i);
				json.put("exchangeValidity", "exchangeValidity" + i);
				jsons.put(json);
			}
			mMyAbsListAdapter.addData(jsons);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Another screen reports a finished exchange through the app-wide handler, and the list is
		// reloaded to show new statuses.
		case UICommands.EXCHANGE_FINISH:
			requestData();
			break;
		}
	}
	
	public void showPopWindow(Context context, int strId, View view) {  
        // Any tip already open is closed first, so tapping the rule link again shows one popup,
        // not a stack.
        if (mTipWin != null) {  
        	mTipWin.dismiss();  
        	mTipWin = null;  
        }  
        View popupView = View.inflate(context, R.layout.dialog_tip, null);
        TextView tv = (TextView) popupView.findViewById(R.id.tip);
        tv.setText(strId);
        mTipWin = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点  
        mTipWin.setFocusable(true);  
        // The popup is focusable and has a background, so a touch outside it or Back can close it.
        mTipWin.setBackgroundDrawable(new BitmapDrawable());
        mTipWin.showAsDropDown(view); 
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_rule:
	        	showPopWindow(ExchangeActivity.this, R.string.use_rule_content, findViewById(R.id.user_rule));
				break;
			case R.id.exchange_code_get:
				// Hides the keyboard before the code is checked or the next screen opens.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdtExchangeCode.getWindowToken(), 0);
				String exchangeCode = mEdtExchangeCode.getText().toString();
				// Only an exactly empty string stops here and shows the inline error. Any other
				// text hides the error and moves on.
				if(exchangeCode.equals("")) {
					findViewById(R.id.exchangecode_checkresult).setVisibility(View.VISIBLE);
					break;
				} else {
					findViewById(R.id.exchangecode_checkresult).setVisibility(View.GONE);
				}
				
				Intent intent = new Intent(mContext, ChooseCardActivity.class);
				// The card id this screen was started with is passed through unchanged, so it is
				// null when the starting intent did not carry one.
				intent.putExtra("cardId", getIntent().getStringExtra("cardId"));
				intent.putExtra("exchangeCode", exchangeCode);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Backs the list with a flat list of JSON rows. The activity appends valid codes first and
	 * invalid codes second, and getView decides each row's look from its position against
	 * invalidExchangeCodePosition.
	 */
	private class MyAbsListAdapter extends BaseAdapter {
		private LayoutInflater mInflate;
		private List<JSONObject> data;
		public MyAbsListAdapter() {
			super();
			mInflate = LayoutInflater.from(ExchangeActivity.this);
			data = new ArrayList<JSONObject>();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only a fresh row is inflated; every field below is
			// therefore set again for each position.
			if(convertView == null) {
				convertView = mInflate.inflate(R.layout.activity_exchange_list_item, parent, false);
			}
			// Final so the click listener created below can read the code text shown in this row.
			final TextView code = ViewHolder.get(convertView, R.id.code);
			TextView content = ViewHolder.get(convertView, R.id.content);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView exchange_opration = ViewHolder.get(convertView, R.id.exchange_opration);
			JSONObject json = data.get(position);
			code.setText(JsonUtil.getString(json, "exchangeCode"));
			content.setText(JsonUtil.getString(json, "exchangeName"));
			time.setText("有效期至：" + JsonUtil.getString(json, "exchangeValidity"));
			// Expired rows drop any click listener, because a recycled view may still carry one
			// from an active row.
			if(position >= invalidExchangeCodePosition) {
				exchange_opration.setText("已过期");
				exchange_opration.setBackgroundResource(R.drawable.bg_overdued);
				exchange_opration.setOnClickListener(null);
			} else {
				// Status 2 means redeemable and 3 means already redeemed. For any other status,
				// the label and background keep whatever the layout or the recycled row last had.
				final int status = JsonUtil.getInt(json, "status");
				if(status == 2) {
					exchange_opration.setText("兑换");
					exchange_opration.setBackgroundResource(R.drawable.btn_send_post0);
				} else if(status == 3) {
					exchange_opration.setText("已兑");
					exchange_opration.setBackgroundResource(R.drawable.bg_exchanged);
				}
				exchange_opration.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a redeemable code copies it into the input box, and the exchange
						// button then sends it to ChooseCardActivity.
						if(status == 2)
							mEdtExchangeCode.setText(code.getText().toString());
						else if(status == 3)
							showToast("已兑换过");
					}
				});
				
			}
			return convertView;
		}
		
		/**
		 * Appends the JSON arrays' elements in order without clearing, so callers call resetData
		 * first when replacing the list.
		 */
		public void addData(JSONArray jsons) {
			for(int i = 0; i < jsons.length(); i++) {
				data.add(JsonUtil.getJSONObject(jsons,i));
			}
		}
		
		public void resetData() {
			data.clear();
		}
		
		

	}
}
