/*
 * Lists the programs already ordered for one terminal and lets the user unsubscribe from each. The
 * host calls changeTerminal, which posts the resource code and customer id. The reply reaches
 * onResultResponse, which replaces the adapter's rows. Each row is drawn by mILayoutItem, whose
 * cancel button leads through confirmCancelOrder to cancelOrder. cancelOrder reads its state and
 * ids from the host activity and removes the row when the server accepts. Requests carry the class
 * name as tag and are cancelled in onDestroy.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.adapter.MyAbsListAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsProgramActivityOrderedFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Created in findView during onCreateView, so a list reply handled before the view exists
	 * would find it null.
	 */
	private MyAbsListAdapter mMyAbsListAdapter;
		
	private String subscriberId = "";
	private int boxNumber = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View programLayout = inflater.inflate(
				R.layout.activity_mycard_details_program_ordered, container,
				false);
		findView(programLayout);
		return programLayout;
	}

	@Override
	public void onDestroy() {
		stopProgress();
		NMApplication.getInstance().getRequestQueue().cancelAll(this.getClass().getSimpleName());
		super.onDestroy();
	}	
	
	private void findView(View view) {
		mMyAbsListAdapter = new MyAbsListAdapter(getActivity(), mILayoutItem, R.layout.activity_mycard_details_program_ordered_item);
		ListView listview = (ListView) view.findViewById(R.id.list_view);
		listview.setAdapter(mMyAbsListAdapter);
	}
	
	/**
	 * Public entry for the host; each call reloads the list for the given terminal and customer.
	 */
	public void changeTerminal(String resCode, String cusId){
		doRequest(resCode, cusId);
	}
	
	private void doRequest(String resCode, String cusId){
		JSONObject params = new JSONObject();

		try {
			params.put("resCode", resCode);
			params.put("cusId", cusId);
			LogUtil.LogD("params" + params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No callback is passed here; this fragment handles replies through its onResultResponse
		// and onError overrides.
		requestData(params, Constant.ServerURL
				+ Constant.MYCARD_DETAILS_ORDERED_PROGRAM,
				this.getClass().getSimpleName());
	}
	
	
	@Override
	protected void onResultResponse(JSONObject obj) {
		LogUtil.LogD("obj" + obj);
		
		stopProgress();
		
		// Clearing first means an empty or missing "data" array leaves an empty list instead of
		// the previous terminal's rows.
		mMyAbsListAdapter.resetData();
		JSONArray array = JsonUtil.getJSONArray(obj, "data");

		if (array != null && array.length() > 0) {
			mMyAbsListAdapter.addData(JsonUtil.getJSONArray(obj, "data"));
		}

		mMyAbsListAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onError(String errorInfo) {
		Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_LONG).show();
	}

	/**
	 * Binds one ordered product to its row; json is final so that the row's cancel handler can
	 * pass that same object on.
	 */
	private MyAbsListAdapter.ILayoutItem mILayoutItem = new MyAbsListAdapter.ILayoutItem() {

		@Override
		public void layoutItem(View convertView, final JSONObject json) {
			TextView sn = ViewHolder.get(convertView, R.id.sn);
			TextView title = ViewHolder.get(convertView, R.id.title);
			TextView price = ViewHolder.get(convertView, R.id.price);
			TextView order_type = ViewHolder.get(convertView, R.id.order_type);
			TextView product_type = ViewHolder.get(convertView,
					R.id.product_type);
			TextView taocan_type = ViewHolder.get(convertView, R.id.taocan_type);
			TextView youxiaoshijian_value = ViewHolder.get(convertView,
					R.id.youxiaoshijian_value);
			
			sn.setText(JsonUtil.getString(json, "productCode"));
			title.setText(JsonUtil.getString(json, "productName"));

			String pricePlan = JsonUtil.getString(json, "pricePlan");
			int priceIndex = pricePlan.indexOf("￥");
			// Keeps the "￥" and everything after it: "包月￥5.00" shows "￥5.00". Without a "￥" the
			// whole plan text is shown.
			price.setText(priceIndex >= 0 ? pricePlan.substring(priceIndex) : pricePlan);
			
			// 1 is purchase and 2 is rental; any other value shows no label.
			int saleMode = JsonUtil.getInt(json, "saleMode");
			if (saleMode == 1) 
				order_type.setText("购买");
			else if (saleMode == 2) 
				order_type.setText("租赁");
			else
				order_type.setText("");

			product_type.setText(JsonUtil.getString(json, "productType"));
			taocan_type.setText(JsonUtil.getString(json, "belongedPackage"));
			// The validity period is shown as the billing start and end strings joined by "-".
			youxiaoshijian_value
					.setText(JsonUtil.getString(json, "billStartDate")
							+ "-"
							+ JsonUtil.getString(json, "billEndDate"));
			
			Button cancel_order = ViewHolder.get(convertView, R.id.cancel_order);
			// Type 3 disables unsubscribing; cancelOrder checks the same condition again.
			cancel_order.setEnabled(NMApplication.getInstance().getCurrentType() != 3);
			cancel_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmCancelOrder(json);
				}
			});
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 
	}
	
	// 取消订购
	private void cancelOrder(String productCode , JSONObject json) {
		// Refuses type 3 with a no-permission message before anything is sent.
		if (NMApplication.getInstance().getCurrentType() == 3) {
			Toast.makeText(getActivity(), "没有权限退订", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String cusState = getActivity().getIntent().getStringExtra("cusState");
		// The host must be a MyCardDetailsProgramActivity, or this cast throws. The subscriber
		// state and id come from the host, while the customer state and id come from its intent.
		MyCardDetailsProgramActivity mActivity = (MyCardDetailsProgramActivity) getActivity();
		String subscriberState = mActivity.getSubscriberState();
		// Same rule as ordering: the customer must be "EXISTING" and the subscriber "VALID". The
		// null checks keep equals from throwing.
		if (cusState != null && subscriberState != null && ("EXISTING".equals(cusState) && subscriberState.equals("VALID"))) {
			JSONObject params = new JSONObject();
			try {
				params.put("productCode", productCode);
				params.put("subscriberId", mActivity.getSubscriberId());
				params.put("cusId", getActivity().getIntent().getStringExtra("cusId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestData(params, Constant.ServerURL + Constant.PROGRAM_CANCEL_ORDER, this.getClass().getSimpleName(), new RequestCallBack(){
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.LogE("cancel response " + response);
					Toast.makeText(getActivity(), JsonUtil.getString(response, "msg"), Toast.LENGTH_LONG).show();
					// On "0" the row is removed by the very JSONObject it was bound with; any
					// other result only shows the server message.
					if (JsonUtil.getString(response, "result").equals("0")) {
						mMyAbsListAdapter.removeData(json);
					}
				}

				@Override
				public void onErrorResponse(String errorInfo) {
					Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			Toast.makeText(getActivity(), "不可以退订", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	
	/**
	 * Shows a dialog that cannot be dismissed by back or an outside tap; only confirm passes the
	 * row's "productCode" and object to cancelOrder.
	 */
	private void confirmCancelOrder(final JSONObject json) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_edit, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("确认要退订节目吗？");

		final Dialog dialog = new Dialog(getActivity(), R.style.exit_edit_dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

		View v_confirm = view.findViewById(R.id.confirm);
		v_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					// The dialog is dismissed first, so refusal toasts from cancelOrder appear
					// over the list.
					dialog.dismiss();
				}				
				cancelOrder(JsonUtil.getString(json, "productCode"), json);
			}
		});
		View v_cancel = view.findViewById(R.id.cancel);
		v_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
	
}
