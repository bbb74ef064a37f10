/* Stand-in for the WeChat Open SDK's WXAPIFactory and its IWXAPI. There is no WeChat here: it says
 * WeChat is installed and supports pay, and answers each PayReq by starting the app's own
 * .wxapi.WXPayEntryActivity with the result. The result is "cancelled by the user" (-2, nothing
 * paid) unless a test's own call to setNextPayErrCode chose another for the next payment. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final int TYPE_PAY = 5;
	private static final int ERR_USER_CANCEL = -2;
	private static final String EXTRA_TYPE = "wxapi_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
	private static final String EXTRA_PREPAY_ID = "wxapi_resp_prepayid";

	private static int sNextPayErrCode = ERR_USER_CANCEL;
	private static PayReq sLastPayReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	/** Test hook: the error code the next payment reports (0 = paid); afterwards it is -2 again. */
	public static void setNextPayErrCode(int errCode) {
		sNextPayErrCode = errCode;
	}

	/** The last PayReq sent, or null (for tests). */
	public static PayReq getLastPayReq() {
		return sLastPayReq;
	}

	private static class WXApi implements IWXAPI {

		private Context mContext;

		WXApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Any request but a PayReq gives false here, unlike the WeChat SDK, which also sends
			// other kinds such as login or share.
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq payReq = (PayReq) req;
			sLastPayReq = payReq;
			int errCode = sNextPayErrCode;
			sNextPayErrCode = ERR_USER_CANCEL;
			String pkg = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, TYPE_PAY);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.getIntExtra(EXTRA_TYPE, 0) != TYPE_PAY) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
