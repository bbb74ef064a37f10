/*
 * Shows the signed-in user's account hub. On creation it requests a summary (coins, sign-in state,
 * avatar) keyed by the application's uuId, and in parallel the user's card list. The card list
 * picks a card, and its cardId, cusId and cusState fields then drive the balance request and the
 * extras passed to the screens that the grid and the bill text open. Changing the avatar runs
 * through a dialog, then the camera or gallery, then a crop activity, a base64 JPEG upload, and
 * finally a profile save that carries the new picture id. onActivityResult routes every returning
 * activity by request code.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.adapter.ManagerAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.manager.ContactUsActivity;
import com.solromex.tjnm.manager.OrderListActivity;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.widgets.GridViewFullExpand;
import com.solromex.tjnm.widgets.PullToRefreshView;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理中心
 * 
 */
public class ManagerFragment extends BaseFragment implements OnClickListener {
	/**
	 * Kept because the async callbacks below look up views through it long after onCreateView
	 * returns.
	 */
	private View rootView;
	private ImageView mLoading;
	private GridViewFullExpand grid_manager;
	private ImageView mHeadImgView;
	private PullToRefreshView refreshableView;
	/**
	 * The "data" object of the last successful summary; it is set only in onResultResponse on
	 * result "0", and uploadHeadId copies userName, userPhone and address from it.
	 */
	private JSONObject dataJson;
	private AlertDialog imgdialog;
	/**
	 * Set just before the camera is launched and read back when the REQUESTCODE_TAKEPICTURE result
	 * arrives, so it is persisted in onSaveInstanceState.
	 */
	private Uri photoUri = null;
	private String imageType = "image/jpeg";
	/**
	 * cardId, cusId and cusState are always assigned together, by getDefaultCard or by a
	 * card-change result; they are null before the first card-list response and "" when the user
	 * has no card.
	 */
	private String cardId;
	private String cusId;// 用户id
	private String cusState;
	/**
	 * Length of the last successful card-list array; it stays 0 until that response arrives, so
	 * the gated actions show the bind dialog until then.
	 */
	private int userCardCount = 0;
	private static final String TAG = "ManagerFragment";
	/**
	 * Each request code pairs a startActivityForResult call with its branch in onActivityResult,
	 * so the values must stay distinct.
	 */
	private static final int REQUESTCODE_PICTUREROOM = 2;// 相册
	private static final int REQUESTCODE_TAKEPICTURE = 1;// 拍照
	private static final int REQUESTCODE_TAKEPICTURE_CUT = 3;
	private static final int REQUESTCODE_CHANGE = 6;// 切换卡
	private static final int REQUESTCODE_PERSONALINFO = 4;//修改个人信息
	private static final int REQUESTCODE_BIND = 7;//绑定
	private static final int REQUESTCODE_DONOT_BIND = 9;//未绑定
	private boolean firstShow;//是否第一次显示
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View managerLayout = inflater.inflate(R.layout.manager_layout,
				container, false);
		rootView = managerLayout;
		// Restores the camera output Uri if the fragment was recreated while the camera app was in
		// front.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// Views must be bound before the two requests start, because their callbacks touch
		// mLoading, refreshableView, mHeadImgView and rootView.
		findView(managerLayout);
		doRequest(NMApplication.getInstance().getUuId());
		getDefaultCard();
		return managerLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to photoUri; it must outlive a recreation while the camera is open.
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * 寻找控件
	 * @param view
	 */
	private void findView(final View view) {

		// The spinner animates until onResultResponse or onError hides it.
		mLoading = (ImageView) view.findViewById(R.id.loading);
		AnimationDrawable ad = (AnimationDrawable) mLoading.getDrawable();
		ad.start();
		// Routed to onClick below, which gates the monthly bill on having a card.
		rootView.findViewById(R.id.text_bill).setOnClickListener(this);

		grid_manager = (GridViewFullExpand) view.findViewById(R.id.grid_manager);
		// The switch below maps grid cells by position index, 0 through 11, so reordering the
		// adapter's items changes which screen each cell opens; any other position does nothing.
		grid_manager.setAdapter(new ManagerAdapter(getActivity()));
		grid_manager.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(getActivity(), PersonalInfoActivity.class);
					// Returns through the REQUESTCODE_PERSONALINFO branch, which reads the
					// "dosomething" extra.
					startActivityForResult(intent,REQUESTCODE_PERSONALINFO);
					break;
				case 1:
					intent.setClass(getActivity(), MyCardActivityEdit.class);
					// Its OK result may carry cardId, address, cusId and cusState, which replace
					// the current card.
					startActivityForResult(intent, REQUESTCODE_CHANGE);
					break;

				case 2:
					intent.setClass(getActivity(),
							MyCardDetailsChargeActivity.class);
					// Positions 2 and 3 open the same activity and differ only in chargeType, 0 or
					// 1; cardId is passed as it stands, possibly null or "".
					intent.putExtra("cardId", cardId);
					intent.putExtra("chargeType", 0);
					startActivity(intent);
					
					break;
				case 3:
					intent.setClass(getActivity(),
							MyCardDetailsChargeActivity.class);
					intent.putExtra("cardId", cardId);
					intent.putExtra("chargeType", 1);
					startActivity(intent);
					break;
				case 4:
					// Without a card the program screen would get empty ids, so the bind prompt is
					// shown instead.
					if (userCardCount == 0) {
						showBindDialog();
					} else {
						// 套餐
						intent.setClass(getActivity(),
								MyCardDetailsProgramActivity.class);
						intent.putExtra("cusId", cusId);
						intent.putExtra("cusState", cusState);
						intent.putExtra("cardId", cardId);
						startActivity(intent);
					}

					break;
				case 5:
					intent.setClass(getActivity(), MyPostListActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("url", Constant.ServerURL+Constant.MY_POST_LIST);
					startActivity(intent);
					break;
				case 6:
					intent.setClass(getActivity(), OrderListActivity.class);
					startActivity(intent);
					break;
				case 7:
					intent.setClass(getActivity(), ExchangeActivity.class);
					intent.putExtra("cardId", cardId);
					startActivity(intent);
					break;
				case 8:
					intent.setClass(getActivity(), LotteryActivityActivity.class);
					startActivity(intent);
					break;
				case 9:
					intent.setClass(getActivity(), WorkOrderListActivity.class);
					startActivity(intent);
					break;
				case 10:
					intent.setClass(getActivity(), ChatActivity.class);
					startActivity(intent);
					break;
				case 11:{
					Intent intent2 = new Intent(getActivity(), ContactUsActivity.class);
					startActivity(intent2);
					}break;
				}

			}
		});

		// 点击头像
		mHeadImgView = (ImageView) view.findViewById(R.id.cablehousekeeper_head);
		mHeadImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show() comes before setContentView, so the builder's default content is replaced
				// in the live dialog; the window then slides in from the bottom at 90% opacity.
				imgdialog = new AlertDialog.Builder(getActivity()).show();
				imgdialog.setContentView(R.layout.img_pop_win);
				Window window = imgdialog.getWindow();
				window.setWindowAnimations(R.style.popwin_anim_style);
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.9f;
				window.setAttributes(lp);

				imgdialog.findViewById(R.id.take_photo).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// A MediaStore row is inserted first so the camera has a content Uri
							// to write into through EXTRA_OUTPUT; the display name is the current
							// time in milliseconds plus ".jpg".
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							ContentValues values = new ContentValues();
							String path = System.currentTimeMillis() + ".jpg";
							values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
							values.put(MediaStore.Images.Media.MIME_TYPE, imageType);

							photoUri = getActivity().getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION,0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							// The row is inserted even when no camera app can handle the intent;
							// in that case only a toast is shown.
							if (CommonTools.isIntentAvailable(getActivity(),intent)) {
									startActivityForResult(intent,REQUESTCODE_TAKEPICTURE);
							} else {
								Toast.makeText(getActivity(),"手机内没有安装相机软件",Toast.LENGTH_SHORT).show();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						imgdialog.dismiss();
					}
				});
				imgdialog.findViewById(R.id.choice_photo).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picked image's Uri comes back in data.getData() under
						// REQUESTCODE_PICTUREROOM.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageType);
						startActivityForResult(intent, REQUESTCODE_PICTUREROOM);
						imgdialog.dismiss();
					}
				});
				
				imgdialog.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (imgdialog != null && imgdialog.isShowing()) {
							imgdialog.dismiss();
						}
					}
				});
			}
			
		});
		refreshableView = (PullToRefreshView) view.findViewById(R.id.refreshable_view);
		// A refresh reloads the summary and the balance for the current cusId, but not the card
		// list.
		refreshableView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRequest(NMApplication.getInstance().getUuId());
				getCardDetail();
			}
		});
		
	}

	/**
	 * 显示绑定未绑定提示框
	 */
	private void showBindDialog() {
		// The dialog is not cancelable, so the back key cannot close it; the user must pick
		// "later", which just dismisses it, or "bind now", which opens binding for a result.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_edit, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText("您尚未绑定用户卡，请先绑定");
		final Dialog dialog = new Dialog(getActivity(), R.style.exit_edit_dialog);
		
		Button btn_confirm = (Button) view.findViewById(R.id.confirm);
		Button btn_cancel = (Button) view.findViewById(R.id.cancel);
		btn_confirm.setText("立即绑定");
		btn_cancel.setText("稍后绑定");
		
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				//goto绑定卡页面
				Intent intent = new Intent(getActivity(),BindMyCardActivity.class);
				// An OK result reloads the card list through getDefaultCard, which updates
				// userCardCount.
				startActivityForResult(intent, REQUESTCODE_BIND);
			}
		});
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The sign view's listener is registered only after a successful summary, so this branch
		// cannot fire before one arrives.
		switch (v.getId()) {
		case R.id.text_bill:// 我的月账单
			if (userCardCount == 0) {
				showBindDialog();
			} else {
				intent.setClass(getActivity(), MyCardDetailsBillActivity.class);
				intent.putExtra("cusId", cusId);
				startActivity(intent);
			}
			break;
		case R.id.cablehousekeeper_sign:// 签到
			doSign();
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪头像
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a 1:1 square whose output size equals the avatar view's
		// measured width in both dimensions; "return-data" true makes the cropped Bitmap come back
		// in the result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, imageType);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", mHeadImgView.getMeasuredWidth());
		intent.putExtra("outputY", mHeadImgView.getMeasuredWidth());
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, REQUESTCODE_TAKEPICTURE_CUT);
	}

	/**
	 * 回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.LogE("[manager on activity result]" + requestCode + "/"
				+ resultCode + "/" + data);

		// Only RESULT_OK is handled; a cancelled camera, gallery, crop or edit leaves every field
		// as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUESTCODE_CHANGE) {

				// A result that carries a cardId is adopted directly and refreshed; without one
				// the card list is fetched again so the server picks the card.
				if (data != null && data.getStringExtra("cardId") != null) {
					TextView tv = (TextView) rootView.findViewById(R.id.cablehousekeeper_adress);
					String address = data.getStringExtra("address");
					tv.setText(address);
					cardId = data.getStringExtra("cardId");
					cusId = data.getStringExtra("cusId");
					cusState = data.getStringExtra("cusState");

					doRequest(NMApplication.getInstance().getUuId());
					getCardDetail();
				} else {
					// 获取默认用户卡信息
					getDefaultCard();
				}
			}

			if (requestCode == REQUESTCODE_BIND) {
				LogUtil.LogE("[bind card]");
				// 获取默认用户卡信息
				getDefaultCard();
			}
			
			// "exit" finishes the host activity; "save" reloads the summary so the profile fields
			// and dataJson are current.
			if (requestCode == REQUESTCODE_PERSONALINFO){
				String dosomething = data.getStringExtra("dosomething");
				if (dosomething.equals("exit")){
					getActivity().finish();
				}else if(dosomething.equals("save")){
					doRequest(NMApplication.getInstance().getUuId());
				}
			}else if (requestCode == REQUESTCODE_TAKEPICTURE) {
				startPhotoZoom(photoUri);
			}
			// The gallery and crop results carry their payload in data, so both need it non-null.
			if (data != null) {
				if (requestCode == REQUESTCODE_PICTUREROOM) {
					startPhotoZoom(data.getData());
				}
				// 裁剪返回图片
				if (requestCode == REQUESTCODE_TAKEPICTURE_CUT) {
					Bundle extras = data.getExtras();
					// The crop delivers a Bitmap only if "data" is present; the progress shown
					// here is stopped by the upload callbacks.
					if (extras != null && extras.getParcelable("data") != null) {
						Bitmap photo = extras.getParcelable("data");
						showProgress();
						uploadHead(photo);
						if (imgdialog != null) {
							imgdialog.dismiss();
						}
					}
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * 签到
	 */
	private RequestCallBack mSignRequestCallBack = new RequestCallBack() {

		@Override
		public void onResponse(JSONObject response) {
			String result = JsonUtil.getString(response, "result");
			if (result.equals("0")) {
				doRequest(NMApplication.getInstance().getUuId());
			}
			Toast.makeText(getActivity(), JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onErrorResponse(String errorInfo) {
			Toast.makeText(getActivity(), errorInfo,Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Uses requestData without a callback argument; its outcome is handled by this fragment's
	 * onResultResponse and onError.
	 */
	private void doRequest(String uuId) {
		try {
			JSONObject params = new JSONObject();
			params.put("uuId", uuId);
			Log.d(TAG, params.toString());
			requestData(params, Constant.ServerURL+Constant.MANAGER, TAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResultResponse(JSONObject response) {

		// The spinner is hidden and the pull gesture ended on every response, successful or not.
		mLoading.setVisibility(View.GONE);
		refreshableView.setVisibility(View.VISIBLE);
		Log.d(TAG, response.toString());
		refreshableView.onRefreshComplete();
		try {
			// "0" means success, as in every response handled here.
			if (response.getString("result").equals("0")) {
				JSONObject data = response.getJSONObject("data");
				dataJson = data;
				int userCoin = data.getInt("userCoin");
				TextView tv_coins = (TextView) rootView.findViewById(R.id.text_coins);
				tv_coins.setText(String.valueOf(userCoin));

				// The sign flag is read from the top-level response, not from data; 1 shows
				// "already signed".
				int signFlag = response.getInt("sign");
				LogUtil.LogE("sign?" + signFlag);
				rootView.findViewById(R.id.cablehousekeeper_sign).setOnClickListener(ManagerFragment.this);

				TextView sign = (TextView) rootView.findViewById(R.id.cablehousekeeper_sign);
				sign.setText(signFlag == 1 ? "已签到" : "点击签到");

				// The avatar URL ends with the pixel size of 85 dp twice, for example 170/170 at
				// density 2.0, so the server can return a matching size.
				int w = CommonTools.dip2px(getActivity(), 85);
				String url = Constant.ServerURL + Constant.PIC + data.getString("userPic") + "/"+w+"/"+w;
				ImgCacheUtil.getInstance().displayImage(url, mHeadImgView);
				// The picture id is stored on the application singleton as well as shown here.
				NMApplication.getInstance().headPicId = data.getString("userPic");
			} else {
				// On a non-zero result a toast appears only if msg is non-empty.
				String msg = response.getString("msg");
	            if(!TextUtils.isEmpty(msg)){
	                UIUtil.showToast(getActivity(), msg);
	            }
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onError(String errorInfo) {
		// Mirrors the success path so a failed load never leaves the spinner showing or the pull
		// gesture stuck.
		mLoading.setVisibility(View.GONE);
		refreshableView.setVisibility(View.VISIBLE);
		refreshableView.onRefreshComplete();
		UIUtil.showToast(getActivity(), errorInfo);
	}

	@Override
	public void onDestroy() {
		((NMApplication) getActivity().getApplication()).getRequestQueue().cancelAll(getClass().getSimpleName());
		stopProgress();
		super.onDestroy();
	}

	/**
	 * 上传头像
	 * @param bitmap
	 */
	private void uploadHead(Bitmap bitmap) {
		ByteArrayOutputStream picStream = new ByteArrayOutputStream();
		// Quality 100 JPEG, then base64 with DEFAULT flags, which inserts line breaks; the log
		// shows whole kilobytes, for example 51,200 bytes as 50.
		bitmap.compress(CompressFormat.JPEG, 100, picStream);
		// Final so the success callback can decode these exact bytes into the avatar view.
		final byte[] bitmapBytes = picStream.toByteArray();
		String imageContent = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		Log.e(">>>", "Size=" + (bitmapBytes.length / 1024));
		JSONObject params = new JSONObject();
		try {
			params.put("content", imageContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params,Constant.ServerURL+Constant.IMG_UPLOAD, "UPLOAD_IMG",
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						String result = JsonUtil.getString(response, "result");
						JsonUtil.getString(response, "msg");

						// On success the local image is shown at once and the returned pictureId
						// is saved to the profile; any other result shows a failure toast.
						if (result.equals("0")) {
							String pictureId = JsonUtil.getString(response,"pictureId");
							// 上传成功后将图片设置上去
							mHeadImgView.setImageBitmap(BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length));
							// 上传头像Id
							uploadHeadId(pictureId);
						} else {
							Toast.makeText(getActivity(),"头像修改失败",Toast.LENGTH_SHORT).show();
						}
						// Reached for both outcomes, so the progress started in onActivityResult
						// always ends here or in onErrorResponse.
						stopProgress();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						stopProgress();
					}
		});

	}

	/**
	 * 修改头像id
	 * @param headId
	 */
	private void uploadHeadId(String headId) {
		// Name, phone and address from the last summary are sent again unchanged next to the new
		// userPic.
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", NMApplication.getInstance().getUuId());
			params.put("userName", dataJson.getString("userName"));
			params.put("userPhone", dataJson.getString("userPhone"));
			params.put("userPic", headId);
			params.put("address", dataJson.getString("address"));
			LogUtil.LogD("params=" + params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, Constant.ServerURL+Constant.SAVEPERSONALINFO, "SEND_POST",
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {

						String result = JsonUtil.getString(response, "result");
						if (result.equals("0")) {
							Toast.makeText(getActivity(),"头像修改成功",Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getActivity(),"头像修改失败",Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						Toast.makeText(getActivity(),errorInfo,Toast.LENGTH_SHORT).show();
						stopProgress();
					}
				});
	}

	/**
	 * 接收推送消息
	 * @param msg
	 */
	@SuppressWarnings("unused")
	private void sendNotification(String msg){
        // Each call posts under a fresh random UUID tag with id 1, so notifications accumulate
        // instead of replacing each other.
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getActivity());
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setTicker(msg);
        notification.setContentText(msg);
        notification.setAutoCancel(true);
        notification.setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(UUID.randomUUID().toString(), 1, notification.build());
    }
	
	/**
	 * 获取默认用户卡信息
	 */
	private void getDefaultCard() {
		// Loads the card list, sets userCardCount, then chooses the card that getCardDetail and
		// the grid extras use.
		String url = Constant.ServerURL+Constant.MYCARD;
		JSONObject param = new JSONObject();
		try {
			param.put("uuId", NMApplication.getInstance().getUuId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(param, url, TAG, new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogE("[get default card ]" + response);
				String result = JsonUtil.getString(response, "result");
				if (result.equals("0")) {
					JSONArray dataArray = JsonUtil.getJSONArray(response, "data");
					// 保存卡数量
					userCardCount = dataArray.length();
					// The first card whose status is 1 wins and the return skips the fallback; for
					// statuses [0, 1, 1] index 1 is chosen.
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jsonObject = JsonUtil.getJSONObject(
									dataArray, i);
							int cardStatus = JsonUtil.getInt(jsonObject,
									"status");
							// 如果这个卡的状态为1 说明这个是默认卡 就直接将这个卡显示。

							if (cardStatus == 1) {
								String address = JsonUtil.getString(jsonObject,
										"address");
								TextView tv = (TextView) rootView
										.findViewById(R.id.cablehousekeeper_adress);
								tv.setText(address);
								cardId = JsonUtil.getString(jsonObject, "cardId");
								cusId = JsonUtil.getString(jsonObject, "cusId");
								cusState = JsonUtil.getString(jsonObject, "cusState");
								getCardDetail();
								return;
							}

						}
						// 没有默认卡直接设置第一个
						LogUtil.LogE("[no default card]");
						JSONObject jsonObject = JsonUtil.getJSONObject(
								dataArray, 0);
						String address = JsonUtil.getString(jsonObject, "address");
						TextView tv = (TextView) rootView
								.findViewById(R.id.cablehousekeeper_adress);
						tv.setText(address);
						cardId = JsonUtil.getString(jsonObject, "cardId");
						cusId = JsonUtil.getString(jsonObject, "cusId");
						cusState = JsonUtil.getString(jsonObject, "cusState");
						getCardDetail();

					} else {
						// With no cards the ids become "" and the balance views are cleared, the
						// store balance showing just "￥".
						LogUtil.LogE("[no user card]");
						cardId = "";
						cusId = "";
						cusState = "";
						TextView tv = (TextView) rootView.findViewById(R.id.cablehousekeeper_adress);
						tv.setText("");

						TextView tv_balance = (TextView) rootView
								.findViewById(R.id.text_balance);
						tv_balance.setText("");

						TextView tv_store_balance = (TextView) rootView
								.findViewById(R.id.text_store_balance);
						tv_store_balance.setText("￥");

					}

				}
			}

			// Failures are ignored, so the previously selected card and count stay in place.
			@Override
			public void onErrorResponse(String errorInfo) {

			}
		});
	}

	/**
	 * 获取用户卡余额
	 */
	private void getCardDetail() {
		LogUtil.LogE("get card detail");
		String url = Constant.ServerURL+Constant.MYCARD_DETAILS_ACCOUNT_BOOK;
		JSONObject params = new JSONObject();
		try {
			params.put("cusId", cusId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData(params, url, TAG, new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogE("detail response " + response.toString());
				String result = JsonUtil.getString(response, "result");
				if (result.equals("0")) {
					// basicAccount is shown as received, while prestoreAccount gets a "￥" prefix,
					// for example "12.50" becomes "￥12.50".
					JSONObject data = JsonUtil.getJSONObject(response, "data");
					String basicAccount = JsonUtil.getString(data, "basicAccount");
					String prestoreAccount = JsonUtil.getString(data, "prestoreAccount");
					TextView tv_balance = (TextView) rootView
							.findViewById(R.id.text_balance);
					tv_balance.setText(basicAccount);

					TextView tv_store_balance = (TextView) rootView
							.findViewById(R.id.text_store_balance);
					tv_store_balance.setText("￥"+ prestoreAccount);

				}
			}

			// Failures are ignored and the previous balances remain on screen.
			@Override
			public void onErrorResponse(String errorInfo) {

			}
		});
	}
	
	/**
	 * 签到
	 */
	private void doSign(){
		JSONObject params = new JSONObject();
		try {
			params.put("uuId", NMApplication.getInstance().getUuId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tagged with the class's simple name, so onDestroy cancels a pending sign request.
		requestData(params, Constant.ServerURL+Constant.MANAGER_SIGN, getClass().getSimpleName(), mSignRequestCallBack);
	}
	
}
