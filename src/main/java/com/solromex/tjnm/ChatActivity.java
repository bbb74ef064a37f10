/*
 * Runs a customer-service chat screen over two channels: ClientServer logs in on create, and its
 * results and incoming messages come back through mHandler. Outgoing text is not sent through
 * ClientServer. It is posted with the user's uuId to the app server's SEND_MSG endpoint, and only
 * a success reply adds it to the list. When the handler gets code 3, register() asks the app
 * server to register the current user name and then logs in again with the same handler. onDestroy
 * logs out, pairing with the login in onCreate.
 */
package com.solromex.tjnm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.hx.ClientServer;
import com.solromex.tjnm.hx.HXMsg;
import com.solromex.tjnm.hx.MessageAdapter;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private MessageAdapter mMsgAdapter;
    private AutoClearEditText mMsgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);


        initActionBar();
        findView();
        addNetworkFonction();

        // The login gets mHandler, so login progress, registration needs and incoming messages all
        // arrive as the handler's what codes and never as return values.
        ClientServer.getInstance().login(this, mHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Logout runs before super.onDestroy, so the session opened in onCreate ends with this
        // screen.
        ClientServer.getInstance().logout();
        super.onDestroy();
    }

    private void initActionBar() {
        setRightTextStr("清空");
        // The right action bar text is set and then hidden, so no clear action is offered on this
        // screen.
        hideView(R.id.actionbar_right);
        setTitleByStr("天津有线客服");
    }

    private void findView() {

        addOnClickListener(this, R.id.replay_commit_btn);
        ListView listView = (ListView) findViewById(R.id.list);
        mMsgAdapter = new MessageAdapter(this);
        listView.setAdapter(mMsgAdapter);

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Lifting a finger on the list hides the soft keyboard. The listener returns
                // false, so the list still handles scrolling and clicks itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    LogUtil.LogE("ACTION UP---------------------------");
                    UIUtil.showSoftInput(ChatActivity.this, false);
                }

                return false;
            }
        });

        mMsgText = (AutoClearEditText) findViewById(R.id.msgText);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.replay_commit_btn:
                // The send button goes through the app server request, not through
                // ClientServer.sendMsg.
                sendMsgByOurServer();
                break;

            default:
                break;
        }

    }

    /**
     * Sends the typed text straight through ClientServer and clears the field. Empty text only
     * shows a toast and sends nothing.
     */
    private void sendMsg() {

        String msg = mMsgText.getText().toString();
        if (msg.equals("")) {
            Toast.makeText(this, "不可以发送空消息", Toast.LENGTH_SHORT).show();
        } else {
            ClientServer.getInstance().sendMsg(msg);
            mMsgText.setText("");
        }

    }

    private void sendMsgByOurServer() {

        // The text is final because the response callback reads it later. The field is cleared
        // only on success, so after a failure the text stays for a retry.
        final String msg = mMsgText.getText().toString();
        if (msg.equals("")) {
            Toast.makeText(this, "不可以发送空消息", Toast.LENGTH_SHORT).show();
        } else {

            JSONObject params = new JSONObject();
            try {
                params.put("uuId", NMApplication.getInstance().getUuId());
                params.put("appmsg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.LogD(params.toString());
            requestData(params, Constant.ServerURL + Constant.SEND_MSG,
                    getClass().getSimpleName(), new RequestCallBack() {

                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.LogD(response.toString());
                            String result = JsonUtil.getString(response,
                                    "result");
                            String resultMsg = JsonUtil.getString(response,
                                    "msg");
                            // A result of "0" means the server accepted the text. The message is
                            // still added even when the reply text holds the "非工作时间" notice, which
                            // is only shown as an extra toast. Any other result, or a network
                            // error, shows the failure toast and leaves the text in place.
                            if (result.equals("0")) {

                                if (resultMsg.contains("非工作时间")) {
                                    showToast(resultMsg);
                                }

                                HXMsg hxMsg = new HXMsg(0, msg);
                                mMsgAdapter.addMsg(hxMsg);
                                mMsgText.setText("");
                            } else {
                                Toast.makeText(mContext, "消息发送失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onErrorResponse(String errorInfo) {
                            Toast.makeText(mContext, "消息发送失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and can touch the adapter and progress views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            LogUtil.LogE("msg " + msg.what);
            switch (msg.what) {
                // Code 0 carries an HXMsg in obj and appends it. Codes 1 and 2 show and hide
                // progress. Code 3 hides progress and starts registration.
                case 0:
                    HXMsg hxMsg = (HXMsg) msg.obj;
                    mMsgAdapter.addMsg(hxMsg);
                    break;
                case 1:
                    showProgress();
                    break;
                case 2:
                    stopProgress();
                    break;
                case 3:
                    stopProgress();
                    register();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers the current user name as "phone" with the server's HX_REGISTER endpoint. Any
     * response, whatever its content, triggers a fresh login with the same handler. Only a
     * transport error stops the flow, with a retry toast.
     */
    private void register() {
        String url = Constant.ServerURL + Constant.HX_REGISTER;
        JSONObject param = new JSONObject();
        try {
            param.put("phone", NMApplication.getInstance().getCurrentUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestData(param, url, getClass().getSimpleName(),
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE("[zhuce]" + response);
                        ClientServer.getInstance().login(ChatActivity.this, mHandler);
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        LogUtil.LogE("[zhuce error]" + errorInfo);
                        showToast("客服接入失败，请重试");
                    }
                });
    }

}
