/*
 * Shows and submits the evaluation of one work order, named by the launching intent's "orderId"
 * extra. onCreate calls requestData(), whose success handler passes the response to initView.
 * initView takes the first "evaluateInfo" entry into mEvaluateInfo, fills the rating bar, the
 * yes/no label and the text box, and decides which views can be edited. The commit button's
 * listener is attached only in initView, so commit() runs only after mEvaluateInfo is set; it
 * posts the evaluation and returns RESULT_OK on success. mType is shared by initView, commit() and
 * onActivityResult, which lets the user change the yes/no answer through
 * WorkOrderEvaluateResolveActivity.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderEvaluateActivity extends BaseActivity{

	private RatingBar mRatingBar;
	/**
	 * Yes/no answer, with 1 for yes and 2 for no; it stays 1 until initView reads the server's
	 * "type", and commit() sends it as is.
	 */
	private int mType=1;
	/**
	 * Built on the first showCommitProgress() call and reused after that.
	 */
	private Dialog mProgressDialog;
	/**
	 * First element of the response's "evaluateInfo" array; commit() reads its "evaluateId".
	 */
	private JSONObject mEvaluateInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workorder_details_evaluate);
		initActionBar();
		addNetworkFonction();
		requestData();
	}
	
	private void initActionBar(){
		hideView(R.id.actionbar_right);
		setTitleByStr("工单评价");
	}
	
	/**
	 * Called only from requestData()'s success path, so it runs once per screen with the fetched
	 * response.
	 */
	private void initView(JSONObject json){
		findViewById(R.id.workorder_evaluate_commit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		findViewById(R.id.problem).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WorkOrderEvaluateResolveActivity.class);
				// Request code 0 is the only one onActivityResult handles.
				startActivityForResult(intent, 0);
			}
		});
		
		mEvaluateInfo = JsonUtil.getJSONObject( JsonUtil.getJSONArray(json, "evaluateInfo"), 0);
		
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		mRatingBar.setOnRatingBarChangeListener(new OnRatingBarListenerImpl(mRatingBar));
		
		int stars= JsonUtil.getInt(mEvaluateInfo, "star");
		// The server sends an integer star value, and the bar's rating counts stars whatever its
		// step size, so it is shown as it is, as commit() sends it.
		float rating = 1.0f*stars;
		mRatingBar.setRating(rating);
		
		// Calls UIUtil.showSoftInput with false when the finger lifts, and returns false in both
		// branches so the touch is never consumed and the text box still gets focus and its own
		// handling.
		findViewById(R.id.evaluate).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					UIUtil.showSoftInput(WorkOrderEvaluateActivity.this,
							false);
					return false;
				}
				return false;
			}
		});
		
		// Only 1 and 2 change the views; any other value leaves the layout's defaults and also
		// leaves commit() sending neither "star" nor "evaluateDec".
		mType = JsonUtil.getInt(mEvaluateInfo,"type");
		if(mType==1){//是
			findViewById(R.id.evaluate).setVisibility(View.VISIBLE);
			findViewById(R.id.workorder_evaluate_commit).setEnabled(true);
			((TextView)findViewById(R.id.yesorno)).setText("是");
		}
		else if(mType==2){//否
			findViewById(R.id.evaluate).setVisibility(View.GONE);
			findViewById(R.id.workorder_evaluate_commit).setEnabled(false);
			((TextView)findViewById(R.id.yesorno)).setText("否");
		}
		
		String evaluateDec = JsonUtil.getString(mEvaluateInfo, "evaluateDec");
		LogUtil.LogE("evaluateDec?"+evaluateDec);
		EditText content = ((EditText)findViewById(R.id.content));
		content.setText(evaluateDec);
		
		// Status "1" leaves the evaluation editable and "2" makes it read-only with no commit
		// button; other values keep the layout's state.
		String status = JsonUtil.getString(mEvaluateInfo,"status");
		if(status.equals("1")){
			findViewById(R.id.workorder_evaluate_commit).setVisibility(View.VISIBLE);
			mRatingBar.setEnabled(true);
			content.setEnabled(true);
			findViewById(R.id.problem).setEnabled(true);
		}
		else if(status.equals("2")){
			findViewById(R.id.workorder_evaluate_commit).setVisibility(View.GONE);
			mRatingBar.setEnabled(false);
			content.setEnabled(false);
			findViewById(R.id.problem).setEnabled(false);
		}

		
	}
	
	@Override
	protected void onDestroy() {
		// Both requests of this screen are tagged with the simple class name, so pending ones are
		// dropped when the screen is destroyed.
		NMApplication.getInstance().getRequestQueue()
				.cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}
	
	/**
	 * Copies star count, rating and step size from the bar that reported a change onto the stored
	 * bar, setting each one only when it differs.
	 */
	private class OnRatingBarListenerImpl implements
	RatingBar.OnRatingBarChangeListener {

		private RatingBar mRatingBar;

		public OnRatingBarListenerImpl(RatingBar mRatingBar) {
			this.mRatingBar = mRatingBar;
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			int numStars = ratingBar.getNumStars();
			float ratingBarStepSize = ratingBar.getStepSize();

			if (mRatingBar.getNumStars() != numStars) {
				mRatingBar.setNumStars(numStars);
			}
			if (mRatingBar.getRating() != rating) {
				mRatingBar.setRating(rating);
			}
			if (mRatingBar.getStepSize() != ratingBarStepSize) {
				mRatingBar.setStepSize(ratingBarStepSize);
				mRatingBar.setStepSize(ratingBarStepSize);
			}
		}
	}
	
	/**
	 * For a yes answer at least one whole star is needed; a no answer always sends star 0 and an
	 * empty description.
	 */
	private void commit(){

		JSONObject params = new JSONObject();
		try {
			params.put("evaluateId", JsonUtil.getInt(mEvaluateInfo, "evaluateId"));
			params.put("type", mType);
			if(mType==1){
				// The rating counts stars; the cast gives the whole stars the server expects, so
				// with a step of 0.5 a rating of 1.5 gives 1 and a half star alone gives 0.
				int star = (int) mRatingBar.getRating();
				if(star == 0)
				{
					// Returns before showCommitProgress(), so no dialog is left open and nothing
					// is sent.
					ToastUtil.showShort(this, "请先评星再提交");
					return;
				}
				params.put("star", star);
				params.put("evaluateDec", ((EditText)findViewById(R.id.content)).getText().toString());
				
			}
			if(mType ==2){
				params.put("star", 0);
				params.put("evaluateDec", "");
			}
			
			// Shown before the request; both callbacks dismiss it.
			showCommitProgress();
			// Phone and order id come from the launching intent's "conTel" and "orderId" extras.
			params.put("phone", getIntent().getStringExtra("conTel"));
			params.put("orderId", getIntent().getStringExtra("orderId"));
			LogUtil.LogD(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(params, Constant.ServerURL + Constant.WORKORDER_EVALUATE, getClass()
				.getSimpleName(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				stopCommitProgress();
				LogUtil.LogD(response.toString());
				String result = JsonUtil.getString(response, "result");
				// "1" means failure with a server message and "0" means success; any other result
				// only closes the dialog.
				if(result.equals("1"))
				{
					Toast.makeText(WorkOrderEvaluateActivity.this, JsonUtil.getString(response, "msg"),
							Toast.LENGTH_LONG).show();
				}
				else if(result.equals("0"))
				{
					Toast.makeText(WorkOrderEvaluateActivity.this, "评价成功",
							Toast.LENGTH_LONG).show();
					// RESULT_OK tells the launching screen that the evaluation was saved.
					setResult(RESULT_OK);					
					finish();
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				stopCommitProgress();
				Toast.makeText(WorkOrderEvaluateActivity.this, errorInfo,
						Toast.LENGTH_LONG).show();
			}
		});

}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A back press in the resolve screen gives RESULT_CANCELED and is ignored; on RESULT_OK
		// that screen always returns an intent with "type".
		if(resultCode==RESULT_OK&&requestCode==0){
			// The resolve screen's 0/1 is mapped to this screen's 1/2; any other value leaves
			// mType unchanged.
			int type = data.getIntExtra("type", 0); // 0:是 1:否
			if (type==0){
				mType = 1;
			}
			else if(type==1){
				mType =2;
			}
			if(type==0){//是
				findViewById(R.id.evaluate).setVisibility(View.VISIBLE);
				findViewById(R.id.workorder_evaluate_commit).setEnabled(true);
				((TextView)findViewById(R.id.yesorno)).setText("是");
			}
			else if(type==1){//否
				// Unlike initView, which uses GONE, INVISIBLE keeps the hidden section's space in
				// the layout.
				findViewById(R.id.evaluate).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.yesorno)).setText("否");
			}
		}
	}
	
	/**
	 * Fetches the stored evaluation for the order; any result other than "1" is handed to
	 * initView.
	 */
	private void requestData(){

		JSONObject params = new JSONObject();
		try {
			String orderId = getIntent().getStringExtra("orderId");
			params.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestData(params, Constant.ServerURL + Constant.EVALUATE_INFO, getClass()
				.getSimpleName(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {		
				LogUtil.LogD(response.toString());
				if(JsonUtil.getString(response, "result").equals("1")){
					Toast.makeText(mContext, JsonUtil.getString(response, "msg"),
							Toast.LENGTH_LONG).show();
				}
				else{
					initView(response);
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				Toast.makeText(mContext, errorInfo,
						Toast.LENGTH_LONG).show();
			}
		});

}
	
	/**
	 * A new loading view is inflated and animated on each call, but the dialog keeps the view from
	 * the call that built it.
	 */
	private void showCommitProgress() {
		View v = LayoutInflater.from(this)
				.inflate(R.layout.custom_loading, null);
		TextView tv = (TextView) v.findViewById(R.id.text);
		ImageView iView = (ImageView) v.findViewById(R.id.loadIV);
		AnimationDrawable aDrawable=(AnimationDrawable)iView.getDrawable();
		aDrawable.start();
		tv.setText("正在提交...");
		if(mProgressDialog==null){
			mProgressDialog= new Dialog(this, R.style.loading_dialog);
			mProgressDialog.setContentView(v);
			// Cancelable, so the back key can close the dialog while the request keeps running.
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	private void stopCommitProgress() {
		// Does nothing if no dialog has been built yet.
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
	}
}
