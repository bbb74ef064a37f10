/*
 * Lets the user set a new password, and asks for the old one only when NMApplication.hasPwd says
 * the account has one. That flag is set when PersonalInfoActivity loads the profile. Two
 * ModifyPwdEditText fields get live check codes from listeners, while the confirm button repeats
 * the checks and calls one of two doModifyPwd overloads: with the old password to MODIFYPWD, or
 * without it to THIRD_PARTY_LOGIN_NO_PWD. On result "0" onSuccess returns RESULT_OK, which the
 * profile screen turns into a logout.
 */
package com.solromex.tjnm;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.widgets.ModifyPwdEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PersonalInfoModifyPwdActivity extends BaseActivity implements
        View.OnClickListener {
    private ModifyPwdEditText mEdtNewPwd;
    private ModifyPwdEditText mEdtConfirmPwd;
    private static final String TAG = "PersonalInfoModifyPwdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo_modifypwd);
        initActionBar();
        findView();
        addNetworkFonction();
    }

    private void initActionBar() {
        // This screen has no save button, so the action-bar right view is hidden.
        findViewById(R.id.actionbar_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.personalinfo_modifypwd);
    }

    private void findView() {
        addOnClickListener(this, R.id.modifypwd_confirm);
        ModifyPwdEditText mEdtOldPwd = (ModifyPwdEditText) findViewById(R.id.mydifypwd_item_oldPwd_edt);
        // Accounts without a password hide the old-password row, matching the branch in onClick
        // that never reads it.
        if(!NMApplication.getInstance().hasPwd) {
            findViewById(R.id.mydifypwd_item_oldPwd).setVisibility(View.GONE);
        }
        mEdtNewPwd = (ModifyPwdEditText) findViewById(R.id.mydifypwd_item_newPwd_edt);
        // Check results: 0 empty, 1 legal, 2 illegal
        mEdtNewPwd.setOnCheckResultListener(new ModifyPwdEditText.OnCheckResultListener() {

            @Override
            public int OnCheckResult(String text) {
                // checkPwd is tried first, so any passing text is 1; only failing texts are split
                // into 0 for empty and 2 for non-empty.
                boolean checkPassed = StringUtil.checkPwd(text);
                if (checkPassed) {
                    return 1;
                }
                if (text.length() == 0) {
                    return 0;
                } else {
                    return 2;
                }

            }
        });

        mEdtConfirmPwd = (ModifyPwdEditText) findViewById(R.id.mydifypwd_item_confirmPwd_edt);
        mEdtConfirmPwd
                .setOnCheckResultListener(new ModifyPwdEditText.OnCheckResultListener() {

                    @Override
                    public int OnCheckResult(String str) {
                        boolean checkPassed = StringUtil.checkPwd(str);
                        // A 1 needs both a passing check and an exact match with the new field's
                        // current text; a passing but different text, or any non-empty failing
                        // text, is 2.
                        if (checkPassed && str.equals(mEdtNewPwd.getText().toString())) {
                            return 1;
                        }else if (checkPassed){
                            return 2;
                        }else if(str.length()!=0){
                            return 2;
                        }else{
                            return 0;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modifypwd_confirm:
                // The no-password branch sends only the new password; the other branch also sends
                // the old one.
                if(!NMApplication.getInstance().hasPwd) {
                    String newPwdStr = mEdtNewPwd.getText().toString();
                    String confirmPwdStr = mEdtConfirmPwd.getText().toString();
                    TextView modifypwd_tip = (TextView)findViewById(R.id.modifypwd_tip);
                    boolean isLegal = false;
                    // The new password is checked before the match, so an invalid one shows
                    // pwd_error even when both fields agree.
                    if (!StringUtil.checkPwd(newPwdStr)) {
                        modifypwd_tip.setText(R.string.pwd_error);
                    } else if (!newPwdStr.equals(confirmPwdStr)) {
                        modifypwd_tip.setText("新密码和确认密码不一致");
                    } else {
                        isLegal = true;
                        doModifyPwd(NMApplication.getInstance().getUuId(), newPwdStr);
                    }

                    // The tip is shown for any failed check and made INVISIBLE once a request goes
                    // out, which keeps its space in the layout.
                    if (!isLegal) {
                        findViewById(R.id.modifypwd_tip).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.modifypwd_tip).setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The old password is sent as typed, with no local check.
                    String oldPwdStr = ((EditText) findViewById(R.id.mydifypwd_item_oldPwd_edt)).getText().toString();
                    String newPwdStr = mEdtNewPwd.getText().toString();
                    String confirmPwdStr = mEdtConfirmPwd.getText().toString();

                    TextView modifypwd_tip = (TextView)findViewById(R.id.modifypwd_tip);
                    boolean isLegal = false;
                    if (!StringUtil.checkPwd(newPwdStr)) {
                        modifypwd_tip.setText(R.string.pwd_error);
                    } else if (!newPwdStr.equals(confirmPwdStr)) {
                        modifypwd_tip.setText("新密码和确认密码不一致");
                    } else {
                        isLegal = true;
                        doModifyPwd(NMApplication.getInstance().getUuId(), oldPwdStr,
                                newPwdStr);
                    }

                    if (!isLegal) {
                        findViewById(R.id.modifypwd_tip).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.modifypwd_tip).setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }



    /**
     * RESULT_OK here makes PersonalInfoActivity, which started this screen with REQUESTCODE_EXIT,
     * log the user out.
     */
    private void onSuccess(){
        Toast.makeText(PersonalInfoModifyPwdActivity.this, "修改密码成功",
                Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Changes an existing password: the server receives uuId, the old password and the new one.
     */
    private void doModifyPwd(String uuId, String oldPassword,
                             String newPassword) {
        try {
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            params.put("oldPassword", oldPassword);
            params.put("newPassword", newPassword);
            requestData(params, Constant.ServerURL
                    + Constant.MODIFYPWD, getClass()
                    .getSimpleName(), new RequestCallBack() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only result "0" counts as success; any other result shows the server's
                        // msg and keeps the screen open.
                        if (response.getString("result").equals("0")) {
                            PersonalInfoModifyPwdActivity.this.onSuccess();
                        } else {
                            String msg = response.getString("msg");
                            Toast.makeText(PersonalInfoModifyPwdActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    Toast.makeText(PersonalInfoModifyPwdActivity.this,
                            errorInfo, Toast.LENGTH_SHORT).show();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a first password for an account without one, so only uuId and the new password are
     * sent, to a different endpoint.
     */
    private void doModifyPwd(String uuId, String newPassword) {
        try {
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            params.put("newPassword", newPassword);
            requestData(params, Constant.ServerURL
                    + Constant.THIRD_PARTY_LOGIN_NO_PWD, getClass()
                    .getSimpleName(), new RequestCallBack() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success here ends the same way as a changed password, through onSuccess.
                        if (response.getString("result").equals("0")) {
                            PersonalInfoModifyPwdActivity.this.onSuccess();
                        } else {
                            String msg = response.getString("msg");
                            Toast.makeText(PersonalInfoModifyPwdActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    Toast.makeText(PersonalInfoModifyPwdActivity.this,
                            errorInfo, Toast.LENGTH_SHORT).show();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Both overloads tag their requests with the class name, so this call cancels either one
        // that is still pending.
        cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

}
