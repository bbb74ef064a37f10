/*
 * Shows and edits the user's profile. On create it requests the profile for the current uuId, and
 * setData fills in coins, consecutive sign-in days, nickname, phone and address, keeps userPic in
 * headId and records whether the account has a password. The action-bar save checks phone,
 * nickname and address in that order, posts them with headId and finishes with RESULT_OK when the
 * server answers "0". A password change goes through PersonalInfoModifyPwdActivity, and its
 * RESULT_OK leads to the same logout as the exit button. Every request is tagged with the class
 * name, and onDestroy cancels by that tag.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class PersonalInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * userPic from the last profile load, sent back unchanged on save; until setData runs it is
     * null, and JSONObject.put with a null value leaves userPic out of the request.
     */
    private String headId;
    /**
     * Request code for the password screen; a RESULT_OK under it logs the user out in
     * onActivityResult.
     */
    private static final int REQUESTCODE_EXIT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo);
        initActionBar();
        findView();
        addNetworkFonction();
        // The profile is loaded for whatever uuId the application holds at this moment.
        doRequestData(NMApplication.getInstance().getUuId());
    }

    private void initActionBar() {
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.personalinfo_title);
        ((TextView) findViewById(R.id.actionbar_right))
                .setText(R.string.personalinfo_save);
    }

    /**
     * @see #initActionBar()
     */
    public void clickActionBarRight(View view) {
        // Saves the edited profile; only the first failing check is shown, and no request is sent
        // unless all of them pass.
        try {

            String userName = ((EditText) findViewById(R.id.personalinfo_nick))
                    .getText().toString();
            String userPhone = ((EditText) findViewById(R.id.personalinfo_phonenum))
                    .getText().toString();
            String address = ((EditText) findViewById(R.id.personalinfo_adress))
                    .getText().toString();
            // The phone must pass StringUtil.isMobileNO; nickname and address are only checked for
            // being empty, so a value made of spaces passes.
            if (!StringUtil.isMobileNO(userPhone)) {
                Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else if (userName.equals("")) {
                Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
            } else if (address.equals("")) {
                Toast.makeText(mContext, "请输入地址", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject params = new JSONObject();
                params.put("uuId", NMApplication.getInstance().getUuId());
                params.put("userName", userName);
                params.put("userPhone", userPhone);
                params.put("userPic", headId);
                params.put("address", address);
                requestData(params, Constant.ServerURL
                        + Constant.SAVEPERSONALINFO, getClass()
                        .getSimpleName(), saveCallback);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void findView() {
        // Three buttons share this activity's onClick: change password, log out and check for
        // updates.
        addOnClickListener(this, R.id.personalinfo_modifypwd,
                R.id.personalinfo_exit_account, R.id.personalinfo_update);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.personalinfo_modifypwd:
            Intent intent = new Intent(this, PersonalInfoModifyPwdActivity.class);
            // Started for a result so that onActivityResult learns when the password was changed.
            startActivityForResult(intent, REQUESTCODE_EXIT);
            break;
        case R.id.personalinfo_update:
            UpdateManager.instance.checkUpdate(
                    PersonalInfoActivity.this, false, null);
            break;
        case R.id.personalinfo_exit_account:
            exit();
            break;
        }

    }

    private void exit() {
        SharedPreferences sp = getSharedPreferences("login",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Auto-login is switched off and the uuid is cleared both in the application instance and
        // in the login preferences, so neither place still holds the old session.
        editor.putBoolean("isAutoLogin", false);
        editor.commit();
        NMApplication.getInstance().setUuId("");
        sp.edit().putString("uuid", "none").commit();
        Intent i = new Intent();
        i.setClass(this, MainContainerActivity.class);
        // The main container is started as a new task with FLAG set to LOGOUT; this activity is
        // not finished here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("FLAG", "LOGOUT");
        startActivity(i);
    }

    private BaseActivity.RequestCallBack saveCallback = new RequestCallBack() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                // On "0" the caller gets RESULT_OK with dosomething=save and this screen finishes.
                if (response.getString("result").equals("0")) {
                    Toast.makeText(PersonalInfoActivity.this, "保存成功",
                            Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putExtra("dosomething", "save");
                    setResult(Activity.RESULT_OK, data);
                    PersonalInfoActivity.this.finish();
                }
                // msg is toasted for every parsed answer, after the success toast as well.
                String msg = response.getString("msg");
                Toast.makeText(PersonalInfoActivity.this, msg,
                        Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(String errorInfo) {
            Toast.makeText(PersonalInfoActivity.this, errorInfo,
                    Toast.LENGTH_SHORT).show();

        }
    };

    private void setData(JSONObject response) {
        LogUtil.LogD(response.toString());
        try {
            JSONObject json = response.getJSONObject("data");
            headId = json.getString("userPic");
            int userCoin = json.getInt("userCoin");
            // continuousDay is read from the top level of the response, not from the data object.
            int signedCount = response.getInt("continuousDay");
            String userName = json.getString("userName");
            String userPhone = json.getString("userPhone");
            String userAddress = json.getString("address");
            ((TextView) findViewById(R.id.personalinfo_mygoldcoin_count))
                    .setText("" + userCoin);
            ((TextView) findViewById(R.id.personalinfo_signed_count))
                    .setText("" + signedCount);
            ((TextView) findViewById(R.id.personalinfo_nick))
                    .setText(userName);
            ((TextView) findViewById(R.id.personalinfo_phonenum))
                    .setText(userPhone);
            ((TextView) findViewById(R.id.personalinfo_adress))
                    .setText(userAddress);

            String userPassword = json.getString("userPassword");
            // A trimmed userPassword of "1" marks an account with no password; hasPwd then sends
            // PersonalInfoModifyPwdActivity down its path without the old password.
            NMApplication.getInstance().hasPwd = !userPassword.trim().equals("1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void doRequestData(String uuId) {
        try {
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            requestData(params, Constant.ServerURL + Constant.PERSONALINFO,
                    getClass().getSimpleName(), new RequestCallBack() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.LogD(response.toString());
                            try {
                                // Only result "0" fills the form; any other result shows the
                                // server's msg and leaves the fields empty.
                                if (response.getString("result").equals("0")) {
                                    PersonalInfoActivity.this.setData(response);
                                } else {
                                    String msg = response.getString("msg");
                                    Toast.makeText(PersonalInfoActivity.this, msg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onErrorResponse(String errorInfo) {
                            Toast.makeText(PersonalInfoActivity.this,
                                    errorInfo, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests under this class's tag are cancelled so that no callback reaches the
        // screen after it is destroyed.
        cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the password screen logs out; other results are passed on
        // to super without effect here.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUESTCODE_EXIT) {
            exit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
