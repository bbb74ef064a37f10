/* Stand-in for the WeChat Open SDK's BaseReq: a request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
