/*
 * Shows the outcome of a WeChat payment and lets the user pay again. On create and on each new
 * intent, the intent goes to the shared IWXAPI, which calls back onResp. For a type 5 response,
 * onResp asks the server about the trade held in NMApplication.outTradeNoStr, using the endpoint
 * chosen by NMApplication.tradeType (1 for charges, otherwise the default). The server's answer
 * goes to setResource, which fills the result views and sets isPaySuccess; that flag then decides
 * whether the operator button opens the order list or requests a new prepay order and builds a
 * WxPay.
 */
package com.solromex.tjnm.wxapi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.manager.OrderListActivity;
import com.solromex.tjnm.util.ActivityStack;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.PackageUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity
  implements IWXAPIEventHandler, View.OnClickListener
{
  private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
  private IWXAPI api;
  private TextView leftTV;
  private TextView centerTV;
  private ImageView payResultIV;
  private TextView payResultTV;
  private TextView productNameTV;
  private TextView payMoneyTV;
  private TextView payKindTV;
  private Button operatorBtn;
  private Button aroundBtn;
  /**
   * Stays false until the server returns result "0", so the operator button offers a retry by
   * default.
   */
  private boolean isPaySuccess;
  /**
   * Set each time submitRepay gets a prepay answer; building it already starts the payment.
   */
  private WxPay mWxPay;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pay_result);
    // Registers this screen on the stack so that btn_around's finishActivities call closes it
    // together with the earlier screens.
    ActivityStack.getInstance().pushActivity(this);
    addNetworkFonction();
    this.api = NMApplication.getInstance().mIwxapi;
    // handleIntent runs before the views are looked up, so onResp may run while the view fields
    // are still null; onResp itself touches no views and leaves them to the server callback.
    this.api.handleIntent(getIntent(), this);
    initTop();
    initView();
    initState();
    initListener();
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the newest result, and the second handleIntent
    // processes a result delivered to an instance that already exists.
    setIntent(intent);
    this.api.handleIntent(intent, this);
  }

  private void initTop()
  {
    Drawable leftDrawable = getResources().getDrawable(R.drawable.back);
    // setCompoundDrawables uses the drawable's own bounds, so without this call the back icon
    // would have empty bounds and not show.
    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
    this.leftTV = ((TextView)findViewById(R.id.tv_left));
    this.centerTV = ((TextView)findViewById(R.id.tv_center));

    this.leftTV.setText(R.string.back);
    this.centerTV.setText(R.string.pay_result);

    this.leftTV.setCompoundDrawables(leftDrawable, null, null, null);

    this.leftTV.setOnClickListener(this);
  }

  private void initView()
  {
    LogUtil.LogE("[init view]");
    this.payResultIV = ((ImageView)findViewById(R.id.iv_pay_result));
    this.payResultTV = ((TextView)findViewById(R.id.tv_pay_result));
    this.productNameTV = ((TextView)findViewById(R.id.tv_product_name));
    this.payMoneyTV = ((TextView)findViewById(R.id.tv_pay_money));
    this.payKindTV = ((TextView)findViewById(R.id.tv_pay_kind));
    this.operatorBtn = ((Button)findViewById(R.id.btn_operator));
    this.aroundBtn = ((Button)findViewById(R.id.btn_around));

    // Only the values 1 and 0 are handled; any other tradeType leaves both buttons as the layout
    // defines them.
    if (NMApplication.getInstance().tradeType == 1) {
      this.operatorBtn.setVisibility(View.GONE);
      this.aroundBtn.setVisibility(View.GONE);
    } else if (NMApplication.getInstance().tradeType == 0) {
      this.operatorBtn.setVisibility(View.VISIBLE);
      this.aroundBtn.setVisibility(View.VISIBLE);
    }
  }

  private void initState()
  {
    if (NMApplication.getInstance().tradeType == 1) {
      productNameTV.setText("天津有线支付充值");
    } else if (NMApplication.getInstance().tradeType == 0) {
      productNameTV.setText("天津有线");
    }
    // Shows the shared amount as received; for example "12.50" is shown as "￥12.50".
    this.payMoneyTV.setText("￥" + NMApplication.getInstance().totalMoneyStr);
  }

  /**
   * Records the outcome in isPaySuccess so the operator button later opens the order list on success or
   * retries payment on failure.
   */
  private void setResource(boolean flag)
  {
    this.isPaySuccess = flag;
    if (flag) {
      this.payResultIV.setImageResource(R.drawable.pay_success);
      this.payResultTV.setText(R.string.pay_success);
      this.operatorBtn.setText(R.string.check_order);
    } else {
      this.payResultIV.setImageResource(R.drawable.pay_fail);
      this.payResultTV.setText(R.string.pay_fail);
      this.operatorBtn.setText(R.string.re_pay);

      // A failed charge (tradeType 1) also asks the server to delete its pending bill.
      if (NMApplication.getInstance().tradeType == 1)
        doDeleteChargeBill();
    }
  }

  /**
   * Runs only after the server confirms success, so a later getRepayParams or onResp would send
   * empty trade values.
   */
  private void clear()
  {
    NMApplication.getInstance().outTradeNoStr = "";
    NMApplication.getInstance().totalMoneyStr = "";
  }

  private void initListener() {
    this.operatorBtn.setOnClickListener(this);
    this.aroundBtn.setOnClickListener(this);
  }

  /**
   * Posts the current trade to SEND_PREPAY; on result "0" the seven signed fields go into a WxPay,
   * which sends the pay request and sets tradeType to 0. Any other result shows the server's msg.
   * A missing field throws JSONException, which is only printed, so no payment starts.
   */
  private void submitRepay() {
    requestData(getRepayParams(), Constant.ServerURL + Constant.SEND_PREPAY, TAG, new BaseActivity.RequestCallBack() {
      @Override
      public void onResponse(JSONObject response) {
        Log.d(TAG, "response:" + response.toString());
        try {
          String resultStr = response.getString("result");
          if ("0".equals(resultStr)) {
            String appidStr = response.getString("appid");
            String partneridStr = response.getString("partnerid");
            String prepayidStr = response.getString("prepayid");
            String packageStr = response.getString("package");
            String nonceStr = response.getString("noncestr");
            String timestampStr = response.getString("timestamp");
            String signStr = response.getString("sign");
            mWxPay = new WxPay(appidStr, partneridStr, prepayidStr, packageStr, nonceStr, timestampStr, signStr);
          } else {
            ToastUtil.showShort(WXPayEntryActivity.this, response.getString("msg"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onErrorResponse(String errorInfo)
      {
        ToastUtil.showShort(WXPayEntryActivity.this, errorInfo);
      }
    });
  }

  private JSONObject getRepayParams()
  {
    JSONObject params = new JSONObject();
    try {
      // Concatenating with "" turns a null field into the text "null" instead of omitting the key.
      params.put("out_trade_no", "" + NMApplication.getInstance().outTradeNoStr);
      params.put("money", "" + NMApplication.getInstance().totalMoneyStr);
      params.put("spbill_create_ip", PackageUtil.getLocalIpAddress4());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return params;
  }

  /**
   * Requests coming from WeChat are ignored; this screen reacts only to responses.
   */
  public void onReq(BaseReq req)
  {
  }

  public void onResp(BaseResp resp)
  {
    // The SDK's errCode is only logged; the server's answer below decides what the screen shows.
    Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

    // Responses of any type other than 5 get no server query and leave the screen unchanged.
    if (resp.getType() == 5) {
      JSONObject params = new JSONObject();
      try {
        params.put("out_trade_no", NMApplication.getInstance().outTradeNoStr);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      LogUtil.LogE("[leftTV]" + (this.productNameTV == null));
      String url = Constant.ServerURL + Constant.QUERY_RESULT;
      // tradeType 1 queries the charge endpoint; every other value keeps the default QUERY_RESULT.
      if (NMApplication.getInstance().tradeType == 1)
        url = Constant.ServerURL + Constant.QUERY_RESULT_CHARGE;
      else if (NMApplication.getInstance().tradeType == 0) {
        url = Constant.ServerURL + Constant.QUERY_RESULT;
      }

      requestData(params, url, TAG, new BaseActivity.RequestCallBack() {
        @Override
        public void onResponse(JSONObject response) {
          Log.d(TAG, "response:" + response.toString());
          try {
            String resultStr = response.getString("result");
            // "0" marks success and clears the shared trade, and "1" marks failure; any other
            // result changes nothing, so isPaySuccess stays false.
            if ("0".equals(resultStr)) {
              setResource(true);
              clear();
            } else if ("1".equals(resultStr)) {
              setResource(false);
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }

        // A network error is only logged, so the result views keep their layout defaults.
        @Override
        public void onErrorResponse(String errorInfo) {
          Log.d(TAG, "errorInfo:" + errorInfo);
        }
      });
    }
  }

  public void onClick(View v)
  {
    switch (v.getId()) {
    case R.id.tv_left:
      finish();
      break;
    case R.id.btn_operator:
      // After a success the button opens the order list; otherwise it retries only if WeChat is
      // installed and supports payment, and shows a toast if not.
      if (this.isPaySuccess) {
        CommonTools.startCommonActivity(this, OrderListActivity.class);
      } else if (!CommonTools.isWXAppInstalledAndSupported(this, NMApplication.getInstance().mIwxapi)) {
        ToastUtil.showShort(this, R.string.fit_wx);
      } else {
        submitRepay();
      }
      break;
    case R.id.btn_around:
      // Closes every screen tracked on ActivityStack, this one included since onCreate pushed it.
      ActivityStack.getInstance().finishActivities();
    }
  }

  /**
   * Posts the current trade number to the charge-delete endpoint; "0" and "1" each show a toast,
   * and any other result or a network error shows nothing.
   */
  private void doDeleteChargeBill()
  {
    JSONObject params = new JSONObject();
    try {
      params.put("out_trade_no", NMApplication.getInstance().outTradeNoStr);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    requestData(params, Constant.ServerURL + Constant.QUERY_RESULT_CHARGE_DELETE, TAG, new BaseActivity.RequestCallBack() {
      @Override
      public void onResponse(JSONObject response) {
        LogUtil.LogD(response.toString());
        String result = JsonUtil.getString(response, "result");
        if (result.equals("0"))
          Toast.makeText(WXPayEntryActivity.this, "已取消充值", Toast.LENGTH_SHORT).show();
        else if (result.equals("1"))
          Toast.makeText(WXPayEntryActivity.this, "取消充值失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onErrorResponse(String errorInfo)
      {
        Log.d(TAG, "errorInfo:" + errorInfo);
      }
    });
  }
}
