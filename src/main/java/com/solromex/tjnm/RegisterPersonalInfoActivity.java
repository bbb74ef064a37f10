/*
 * Second registration step: shows the phone number passed in the intent, lets the user shoot or
 * pick a head image, and posts nickname, phone, address and picture id. Tapping the head opens a
 * bottom dialog. A camera or gallery result goes through onActivityResult to startPhotoZoom, and
 * the cropped bitmap comes back to onActivityResult, where it is displayed and sent by uploadHead.
 * A successful upload stores the returned picture id in headId. doSetPersonInfo later sends it as
 * userPic, together with the uuId saved by RegisterActivity. Back from the action bar or from the
 * device goes through a confirm dialog before the screen closes.
 */
package com.solromex.tjnm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.UIUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册流程中的个人信息完善页面
 * 
 */
public class RegisterPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	// CODE
	private static final int REQUESTCODE_TAKEPICTURE = 1;
	/**
	 * These request codes let onActivityResult tell camera, gallery and crop results apart.
	 */
	private static final int REQUESTCODE_PICTUREROOM = 2;
	private static final int REQUESTCODE_TAKEPICTURE_CUT = 3;

	// View
	private ImageView mHeadImgView;
	/**
	 * The source picker dialog, recreated on each tap of the head image and dismissed by its
	 * options or after a crop.
	 */
	private AlertDialog imgdialog;

	// Value
	private Context mContext;
	/**
	 * Content uri the camera writes into. It is set when the take-photo option is chosen and read
	 * when the camera result comes back.
	 */
	private Uri photoUri = null;
	/**
	 * Picture id from the last successful upload; it stays null until then.
	 */
	private String headId;
	/**
	 * MIME type used for the MediaStore row, the gallery pick and the crop request.
	 */
	private String imageType = "image/jpeg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_personalinfo);
		initActionBar();
		findView();
		addNetworkFonction();
		// Assigned after findView, which is fine because the listeners built there read it only
		// when clicked.
		mContext = this;
		// Restoring it lets a camera result that arrives after a recreation still find its image.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to photoUri; it must outlive a recreation while the camera is open.
		outState.putParcelable("photoUri", photoUri);
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleByStr("个人信息");
	}

	private void findView() {
		addOnClickListener(this,R.id.confirm);
		TextView phonenum = (TextView) findViewById(R.id.personalinfo_phonenum);
		phonenum.setText(getIntent().getStringExtra("phone"));
		mHeadImgView = (ImageView) findViewById(R.id.personalinfo_head);
		mHeadImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.showSoftInput(RegisterPersonalInfoActivity.this, false);
				// show() creates and displays the dialog first. setContentView then replaces its
				// content with the custom layout, so the option views below can be found on the
				// dialog.
				imgdialog = new AlertDialog.Builder(mContext).show();
				imgdialog.setContentView(R.layout.img_pop_win);
				Window window = imgdialog.getWindow();
				window.setWindowAnimations(R.style.popwin_anim_style);
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = window.getAttributes();
				// Makes the bottom sheet slightly see-through.
				lp.alpha = 0.9f;
				window.setAttributes(lp);

				imgdialog.findViewById(R.id.take_photo).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// 拍照
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									ContentValues values = new ContentValues();
									// Names the new MediaStore row after the current time in
									// milliseconds, as <millis>.jpg, so each shot gets its own
									// entry.
									String path = System.currentTimeMillis()
											+ ".jpg";
									values.put(MediaStore.MediaColumns.DISPLAY_NAME,
											path);
									values.put(MediaStore.MediaColumns.MIME_TYPE,
											imageType);
									photoUri = mContext.getContentResolver()
											.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													values);

									intent.putExtra(
											MediaStore.Images.ImageColumns.ORIENTATION,
											0);
									// With EXTRA_OUTPUT the camera saves the full image to
									// photoUri, which is why onActivityResult crops photoUri
									// instead of reading the returned intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											photoUri);
									if (CommonTools.isIntentAvailable(mContext,
											intent)) {
										startActivityForResult(intent,
												REQUESTCODE_TAKEPICTURE);
									} else {
										Toast.makeText(mContext,
												"手机内没有安装相机软件",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Dismissed whether the camera started, was missing or threw.
								imgdialog.dismiss();
							}
						});
				imgdialog.findViewById(R.id.choice_photo).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// 从相册选择
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageType);
								startActivityForResult(intent,
										REQUESTCODE_PICTUREROOM);
								imgdialog.dismiss();
							}
						});
				imgdialog.findViewById(R.id.cancle).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (imgdialog != null && imgdialog.isShowing()) {
									imgdialog.dismiss();
								}
							}
						});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			doSetPersonInfo();
			break;
		default:
			break;
		}
	}

	private void doSetPersonInfo() {
		try {
			String userName = ((EditText) findViewById(R.id.personalinfo_nick))
					.getText().toString();
			String userPhone = ((TextView) findViewById(R.id.personalinfo_phonenum))
					.getText().toString();
			String address = ((EditText) findViewById(R.id.personalinfo_adress))
					.getText().toString();
			if (!StringUtil.isMobileNO(userPhone)) {
				Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The nickname must be 1 to 16 characters long: an empty name fails with length 0, and
			// a 17-character name fails too.
			if (userName.length() < 1 || userName.length() > 16) {
				Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject params = new JSONObject();
			params.put("uuId", NMApplication.getInstance().getUuId());
			params.put("userName", userName);
			params.put("userPhone", userPhone);
			// headId is null when no head image was uploaded. org.json removes a key put with a
			// null value, so userPic is then left out.
			params.put("userPic", headId);
			params.put("address", address);

			requestData(params, Constant.ServerURL
					+ Constant.REGISTER_ADD_PERSONINFO, getClass()
					.getSimpleName(), setPersonInfoCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private RequestCallBack setPersonInfoCallback = new RequestCallBack() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// On result "0" the screen finishes, but the message is still toasted. A missing
				// "result" or "msg" throws and skips the toast.
				if (response.getString("result").equals("0")) {
					RegisterPersonalInfoActivity.this.finish();
				}
				String msg = response.getString("msg");
				Toast.makeText(RegisterPersonalInfoActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(String errorInfo) {
			Toast.makeText(RegisterPersonalInfoActivity.this, errorInfo,
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onDestroy() {
		cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}

	private void uploadHead(Bitmap bitmap) {
		ByteArrayOutputStream picStream = new ByteArrayOutputStream();
		// Encodes as quality-100 JPEG, then as Base64 DEFAULT, which wraps lines in the encoded
		// text.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, picStream);
		byte[] bitmapBytes = picStream.toByteArray();
		String imageContent = Base64.encodeToString(bitmapBytes,
				Base64.DEFAULT);
		// Logs the size in whole kilobytes; 2500 bytes logs 2.
		Log.e(">>>", "Size=" + bitmapBytes.length / 1024);

		JSONObject params = new JSONObject();
		try {
			params.put("content", imageContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tagged "UPLOAD_IMG" rather than the class name that onDestroy passes to cancelRequest.
		requestData(params, Constant.ServerURL + Constant.IMG_UPLOAD,
				"UPLOAD_IMG", new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						String result = JsonUtil.getString(response, "result");
						String msg = JsonUtil.getString(response, "msg");
						if (result.equals("0")) {
							headId = JsonUtil.getString(response,
									"pictureId");
						} else {
							Toast.makeText(mContext, "头像修改失败",
									Toast.LENGTH_SHORT).show();
						}
						// The progress started in onActivityResult is stopped on every path:
						// success, server failure or request error.
						stopProgress();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						stopProgress();
					}
				});
	}

	/**
	 * 剪裁图片
	 * 
	 * @param uri
	 *            图片路径
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, imageType);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		// Output width and height both take the head view's measured width, matching the 1:1
		// aspect, so the result fits the square view.
		intent.putExtra("outputX", mHeadImgView.getMeasuredWidth());// 输出图片大小
		intent.putExtra("outputY", mHeadImgView.getMeasuredWidth());
		// return-data asks the cropper to put the bitmap in the result extras under "data", which
		// onActivityResult reads.
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, REQUESTCODE_TAKEPICTURE_CUT);
	}

	/**
	 * 处理回调数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODE_TAKEPICTURE) {// 当选择拍照时调用
				// Handled before the null check on data because a camera writing to EXTRA_OUTPUT
				// may return no intent.
				startPhotoZoom(photoUri);
			}

			if (data != null) {
				if (requestCode == REQUESTCODE_PICTUREROOM) {// 当选择从本地获取图片时
					startPhotoZoom(data.getData());
				}

				if (requestCode == REQUESTCODE_TAKEPICTURE_CUT) {
					Bundle extras = data.getExtras();
					// Requires the cropped bitmap in the "data" extra; without it nothing is shown
					// or uploaded.
					if (extras != null && extras.getParcelable("data") != null) {
						Bitmap photo = extras.getParcelable("data");
						mHeadImgView.setImageBitmap(photo);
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

	@Override
	public void clickActionBarBack(View view) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// Both the action bar back and the device back key land here, so leaving always asks for
		// confirmation first.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_edit, null);
		final Dialog dialog = new Dialog(this, R.style.exit_edit_dialog);
		dialog.setContentView(view);
		// Not cancelable, so only its two buttons close it.
		dialog.setCancelable(false);
		dialog.show();
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
				RegisterPersonalInfoActivity.this.finish();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
	}
}
