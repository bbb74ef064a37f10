/*
 * Starts a WeChat payment from prepay fields the server has already signed, doing so inside its
 * constructor. The constructor stores the seven strings, calls pay, and then sets
 * NMApplication.tradeType to 0, so WXPayEntryActivity queries QUERY_RESULT when the result
 * arrives. pay writes the fields into the PayReq held by NMApplication and sends it through the
 * shared IWXAPI.
 */
package com.solromex.tjnm.wxapi;

import com.solromex.tjnm.NMApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WxPay
{
  private String appidStr;
  private String partneridStr;
  private String prepayidStr;
  private String packageStr;
  private String nonceStr;
  private String timestampStr;
  private String signStr;
  private IWXAPI mIwxapi;
  private PayReq mPayReq;

  public WxPay(String appidStr, String partneridStr, String prepayidStr, String packageStr, String nonceStr, String timestampStr, String signStr)
  {
    this.appidStr = appidStr;
    this.partneridStr = partneridStr;
    this.prepayidStr = prepayidStr;
    this.packageStr = packageStr;
    this.nonceStr = nonceStr;
    this.timestampStr = timestampStr;
    this.signStr = signStr;

    pay();

    // tradeType is set only after sendReq returns.
    NMApplication.getInstance().tradeType = 0;
  }

  private void pay()
  {
    this.mIwxapi = NMApplication.getInstance().mIwxapi;
    // The PayReq is shared through NMApplication, so each new WxPay or WxPayCharge overwrites the
    // fields of the one before it.
    this.mPayReq = NMApplication.getInstance().mPayReq;

    this.mPayReq.appId = this.appidStr;
    this.mPayReq.partnerId = this.partneridStr;
    this.mPayReq.prepayId = this.prepayidStr;
    this.mPayReq.packageValue = this.packageStr;
    this.mPayReq.nonceStr = this.nonceStr;

    this.mPayReq.timeStamp = this.timestampStr;
    List<NameValuePair> signParams = new LinkedList<>();
    signParams.add(new BasicNameValuePair("appid", this.mPayReq.appId));
    signParams.add(new BasicNameValuePair("noncestr", this.mPayReq.nonceStr));
    signParams.add(new BasicNameValuePair("package", this.mPayReq.packageValue));
    signParams.add(new BasicNameValuePair("partnerid", this.mPayReq.partnerId));
    signParams.add(new BasicNameValuePair("prepayid", this.mPayReq.prepayId));
    signParams.add(new BasicNameValuePair("timestamp", this.mPayReq.timeStamp));
    // The sign is used just as the server sent it and is not computed on the device.
    this.mPayReq.sign = this.signStr;

    this.mIwxapi.sendReq(this.mPayReq);
  }
}
