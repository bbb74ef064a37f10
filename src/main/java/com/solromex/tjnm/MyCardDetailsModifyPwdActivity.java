/*
 * Changes a card's password through three ModifyPwdEditText fields (old, new, confirm). Each field
 * gets a check listener that returns 1 or 2 from StringUtil.checkPwd2, and the confirm field also
 * requires a match with the new field. Pressing confirm checks the new password, then whether it
 * matches the confirmation, and shows the failing rule in the tip view. When both checks pass, it
 * posts the cusCode from the launching Intent together with the new password. A "0" result toasts
 * success, sets RESULT_OK and finishes, and pending requests are cancelled in onDestroy.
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

public class MyCardDetailsModifyPwdActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "PersonalInfoModifyPwdActivity";
    private ModifyPwdEditText mEdtNewPwd;
    private ModifyPwdEditText mEdtConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_details_modifypwd);
        initActionBar();
        findView();
        addNetworkFonction();
    }

    private void initActionBar() {
        findViewById(R.id.actionbar_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.personalinfo_modifypwd);
    }

    private void findView() {
        addOnClickListener(this, R.id.modifypwd_confirm);
        ModifyPwdEditText mydifypwd_item_oldPwd_edt = (ModifyPwdEditText) findViewById(R.id.mydifypwd_item_oldPwd_edt);
        mydifypwd_item_oldPwd_edt
                .setOnCheckResultListener(new ModifyPwdEditText.OnCheckResultListener() {

                    // Returns 1 when checkPwd2 accepts the text and 2 otherwise; ModifyPwdEditText
                    // decides what each code shows.
                    public int OnCheckResult(String content) {
                        return StringUtil.checkPwd2(content) ? 1 : 2;
                    }
                });

        mEdtNewPwd = (ModifyPwdEditText) findViewById(R.id.mydifypwd_item_newPwd_edt);
        mEdtNewPwd.setOnCheckResultListener(new ModifyPwdEditText.OnCheckResultListener() {

            public int OnCheckResult(String content) {
                return StringUtil.checkPwd2(content) ? 1 : 2;
            }
        });

        mEdtConfirmPwd = (ModifyPwdEditText) findViewById(R.id.mydifypwd_item_confirmPwd_edt);
        mEdtConfirmPwd.setOnCheckResultListener(new ModifyPwdEditText.OnCheckResultListener() {

            public int OnCheckResult(String content) {
                // && binds tighter than ?:, so 1 needs both a valid password and equality with the
                // current new-password text; the text is read when the check runs, not when the
                // listener is set.
                return StringUtil.checkPwd2(content)
                        && content.equals(mEdtNewPwd.getText().toString()) ? 1
                        : 2;
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modifypwd_confirm:
                String oldPwdStr = ((EditText) findViewById(R.id.mydifypwd_item_oldPwd_edt)).getText().toString();
                String newPwdStr = mEdtNewPwd.getText().toString();
                String confirmPwdStr = mEdtConfirmPwd.getText().toString();
                boolean isLegal = false;
                final TextView modifypwd_tip = ((TextView) findViewById(R.id.modifypwd_tip));
                // The new password is checked first, so a new password that fails checkPwd2 shows
                // the length message even when the confirmation also differs.
                if (!StringUtil.checkPwd2(newPwdStr)) {
                    modifypwd_tip.setText("请输入6位密码");
                } else if (!newPwdStr.equals(confirmPwdStr)) {
                    modifypwd_tip.setText("新密码和确认密码不一致");
                } else {
                    isLegal = true;
                    doModifyPwd(NMApplication.getInstance().getUuId(), oldPwdStr,
                            newPwdStr);
                }
                // The tip is shown only when a check failed; INVISIBLE hides it on success but
                // keeps its layout space.
                if (!isLegal) {
                    findViewById(R.id.modifypwd_tip).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.modifypwd_tip).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void onSuccess() {
        Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the request from the "cusCode" extra of the launching Intent and sends the new
     * password as cusPassword.
     */
    private void doModifyPwd(String uuId, String oldPassword,
                             String newPassword) {
        try {
            JSONObject params = new JSONObject();
            params.put("cusCode", getIntent().getStringExtra("cusCode"));
            params.put("cusPassword", newPassword);
            requestData(params, Constant.ServerURL
                    + Constant.MYCARD_DETAILS_MODIFYPWD, getClass()
                    .getSimpleName(), new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only result "0" counts as success; any other result toasts the server's
                        // msg, and a missing key is logged.
                        if (response.getString("result").equals("0")) {
                            onSuccess();
                        } else {
                            String msg = response.getString("msg");
                            Toast.makeText(MyCardDetailsModifyPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    Toast.makeText(MyCardDetailsModifyPwdActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels this screen's tagged requests before teardown.
        cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }
}
