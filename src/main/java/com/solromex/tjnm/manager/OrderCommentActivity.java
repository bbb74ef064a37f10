/*
 * Lets the user write a comment for each item of an order passed in as a JSON string extra, then
 * posts all comments in one request. initState parses the order, inflates one row per entry of
 * "items" and seeds commentArray with one entry per item at the same index. Each row's
 * TextWatchImpl writes its text back into that entry. The comment button runs check(), which
 * requires text in every entry, before submitComment sends the array with the user id and order
 * id; a "0" result closes the screen with a result code for the order list.
 */
package com.solromex.tjnm.manager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.ShopConstant;
import com.solromex.tjnm.shop.TopBaseActivity;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.UIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentActivity extends TopBaseActivity implements
		View.OnClickListener {

	private static final String TAG = OrderCommentActivity.class.getSimpleName();

	/**
	 * Raw order JSON from the "jsonStr" extra; it must hold orderId, orderType and an items array
	 * whose entries carry itemId, itemPic, itemTitle, number and itemCoast.
	 */
	private String jsonStr;
	private int orderType;
	private LinearLayout subOrderListLayout;
	private Button commentBtn;
	private int orderId;
	/**
	 * One {itemId, commentDec} object per order item, indexed like the rows in subOrderListLayout;
	 * it is sent unchanged as itemComment.
	 */
	private JSONArray commentArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		addNetworkFonction();
		getIntentData();
		initTop();
		initView();
		initState();
		initListener();
	}

	private void getIntentData() {
		jsonStr = getIntent().getStringExtra("jsonStr");
		Log.d(TAG, "jsonStr:" + jsonStr);
	}

	private void initTop() {
		initTopBar();
		setTVText(leftTV, R.string.back);
		setTVText(centerTV, R.string.order_comment);
		setLeftIcon(leftTV, null);
		leftTV.setOnClickListener(this);

	}

	private void initView() {
		subOrderListLayout = (LinearLayout) findViewById(R.id.layout_sub_order_list);
		commentBtn = (Button) findViewById(R.id.btn_comment);
	}

	private void initListener() {
		commentBtn.setOnClickListener(this);
	}

	private void initState() {
		try {
			// A missing key or bad JSON jumps to the catch and stops building rows, leaving in
			// place the rows and commentArray entries created before the failure.
			JSONObject jObject = new JSONObject(jsonStr);
			JSONArray jArray = jObject.getJSONArray("items");
			// The order id is sent back as "orderId" when the comments are
			// submitted.
			orderId = jObject.getInt("orderId");
			orderType = jObject.getInt("orderType");

			subOrderListLayout.removeAllViews(); // 移除全部子布局
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject subObject = jArray.getJSONObject(i);
				JSONObject commentObject = new JSONObject();
				commentObject.put("itemId", subObject.getInt("itemId"));
				// Starts empty, so check() rejects the submission until the user types into this
				// row.
				commentObject.put("commentDec", "");
				commentArray.put(i, commentObject);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.order_list_comment_item, null);
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							// On each finger lift inside a row, this calls UIUtil.showSoftInput
							// with false; returning false leaves the event unconsumed, so the
							// view's own touch handling still runs.
							UIUtil.showSoftInput(OrderCommentActivity.this, false);
						}
						return false;
					}
				});

				ImageView logoIV = (ImageView) view.findViewById(R.id.iv_logo);
				TextView contentTV = (TextView) view.findViewById(R.id.tv_content);
				TextView numberTV = (TextView) view.findViewById(R.id.tv_number);
				TextView costTV = (TextView) view.findViewById(R.id.tv_cost);
				// 评论
				RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.ratingbar);
				EditText productCommentET = (EditText) view
						.findViewById(R.id.et_product_comment);

				ImgCacheUtil.getInstance().displayImage(
						Constant.ServerURL + Constant.PIC
								+ subObject.getString("itemPic") + Constant.PIC_SIZE_80_80,
						logoIV);

				contentTV.setText(subObject.getString("itemTitle"));
				numberTV.setText("x" + subObject.getString("number"));
				// Type 1 prefixes the yuan sign and type 2 appends the coin unit; any other type
				// leaves the cost text as the layout defines it.
				if (orderType == 1) {
					costTV.setText("￥" + subObject.getString("itemCoast"));
				} else if (orderType == 2) {
					costTV.setText(subObject.getString("itemCoast") + "金币");
				}

				// The rating bar's value is never copied into commentArray, so ratings are not
				// part of the submitted data.
				mRatingBar.setOnRatingBarChangeListener(new OnRatingBarListenerImpl(
						mRatingBar));
				// Index i ties this field to commentArray entry i; for example, typing in the
				// third row updates entry 2.
				productCommentET.addTextChangedListener(new TextWatchImpl(i));

				subOrderListLayout.addView(view); // 增加子布局
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if commentArray is non-empty and every entry has a non-empty commentDec.
	 * The first empty entry shows the fit_comment toast and returns false, and an entry that
	 * throws JSONException is logged and skipped.
	 */
	private boolean check() {
		boolean isFlag = false;
		if (commentArray.length() == 0) {
			ToastUtil.showShort(this, R.string.fit_comment);
		} else {
			if (commentArray.length() != 0) {
				for (int i = 0; i < commentArray.length(); i++) {
					try {
						String str = commentArray.getJSONObject(i).getString("commentDec");
						if (str == null || str.length() == 0) {
							ToastUtil.showShort(this, R.string.fit_comment);
							return isFlag;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			isFlag = true;
		}
		return isFlag;
	}

	private void submitComment() {
		requestData(getCommentParams(), Constant.ServerURL + Constant.SEND_COMMENT,
				TAG, new BaseActivity.RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response:" + response.toString());
						try {
							// Only result "0" is acted on: it shows the server's msg, sets
							// ShopConstant.REQUEST_CODE_ORDER_LIST as the result code for the
							// caller and closes the screen.
							String resultStr = response.getString("result");
							if ("0".equals(resultStr)) {
								ToastUtil.showShort(OrderCommentActivity.this,
										response.getString("msg"));
								setResult(ShopConstant.REQUEST_CODE_ORDER_LIST);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						ToastUtil.showShort(OrderCommentActivity.this, errorInfo);
					}
				});
	}

	private JSONObject getCommentParams() {
		JSONObject params = new JSONObject();
		try {
			// uuId and orderId are sent as strings by concatenating them with an empty string;
			// itemComment carries the commentArray object itself.
			params.put("uuId", "" + NMApplication.getInstance().getUuId());
			params.put("orderId", "" + orderId);
			params.put("itemComment", commentArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.btn_comment:
			if (check()) {
				submitComment();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests issued under TAG once the screen is destroyed.
		cancelRequest(TAG);
	}

	// 内部类
	private class TextWatchImpl implements TextWatcher {
		/**
		 * Row index fixed at construction; it selects the commentArray entry this watcher writes.
		 */
		private int position;

		public TextWatchImpl(int position) {
			this.position = position;
		}

		/**
		 * Every change is stored, so clearing a field empties its comment and check() then fails.
		 */
		@Override
		public void afterTextChanged(Editable editable) {
			if (editable != null) {
				try {
					commentArray.getJSONObject(position).put("commentDec",
							editable.toString());// 商品评论
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Keeps the bar given at construction in step with the bar reporting a change, copying its
	 * star count, rating and step size only where they differ.
	 */
	private class OnRatingBarListenerImpl implements
			android.widget.RatingBar.OnRatingBarChangeListener {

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
}
