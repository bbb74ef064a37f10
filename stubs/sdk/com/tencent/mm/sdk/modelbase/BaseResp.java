/* Stand-in for the WeChat Open SDK's BaseResp: WeChat's answer to a request. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 for success, -2 when the user cancelled. */
	public int errCode;
	public String errStr;

	/** Kind of answer; 5 for pay. */
	public abstract int getType();
}
