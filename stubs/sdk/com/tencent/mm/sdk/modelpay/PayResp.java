/* Stand-in for the WeChat Open SDK's PayResp: the outcome of a payment. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	/** 5: a pay answer. */
	@Override
	public int getType() {
		return 5;
	}
}
