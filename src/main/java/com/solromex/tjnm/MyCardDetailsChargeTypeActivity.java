/*
 * Lets the user choose how to top up, card (0) or WeChat (1), and returns the choice as the
 * "chargetype" extra with RESULT_OK. On creation it asks the server for the "turnoffbutton"
 * setting and stores the reply's value field. WeChat is accepted only when that value is 1. Until
 * a reply arrives the value stays 0, so a WeChat tap made before then is refused with a toast.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsChargeTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server switch for the WeChat option; only 1 enables it.
     */
    private int value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_details_charge_type);
        initActionBar();
        initView();
        addNetworkFonction();
        getParamValue();
    }

    private void initActionBar() {
        hideView(R.id.actionbar_right);
        setTitleByStr("充值类型");
    }

    private void initView() {
        addOnClickListener(this, R.id.chargeableCard, R.id.weixin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chargeableCard:
                setResultValue(0);
                break;
            case R.id.weixin:
                // For example, a value of 0, whether it is the default or came from the server,
                // shows the closed message; a value of 1 returns chargetype 1.
                if (value != 1) {
                    ToastUtil.showShort(this, "微信充值已关闭，请稍后再试");
                } else {
                    setResultValue(1);
                }
                break;
            default:
                break;
        }
    }

    private void setResultValue(int type) {
        Intent data = new Intent();
        data.putExtra("chargetype", type);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows a progress indicator while the setting is fetched and stops it on both success and
     * error.
     */
    private void getParamValue() {
        String url = Constant.ServerURL + Constant.MYCARD_DETAILS_ORDERABLE_PROGRAM_DETAILS_TIP;
        JSONObject params = new JSONObject();
        try {
            params.put("key","turnoffbutton");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress();
        requestData(params, url, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                stopProgress();
                LogUtil.LogE("turnoff "+response.toString());
                value = JsonUtil.getInt(response, "value");
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                stopProgress();
            }
        });
    }
}
