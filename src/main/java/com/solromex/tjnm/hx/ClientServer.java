/*
 * Wraps the chat SDK behind one shared instance. init sets the SDK up once in the app's main
 * process, adds a connection listener and registers a receiver for new-message broadcasts; login,
 * logout and sendMsg then act on the current user's account. Results go to the Handler last passed
 * to login: code 1 when login starts, 2 when it succeeds and 3 when it fails. Code 0 carries an
 * HXMsg for each text sent (type 0) or received (type 1). init must run before the other calls,
 * and nothing reaches a Handler until login has stored one.
 */
package com.solromex.tjnm.hx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.util.LogUtil;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Iterator;
import java.util.List;

public class ClientServer {
    /**
     * Created on the first getInstance call; every caller then shares this object's context,
     * handler and init flag.
     */
    private static ClientServer instance;
    /**
     * Application context kept by init, so the receiver registered in setReceiveMsg is tied to the
     * application rather than to an Activity.
     */
    private Context mApplicationContext;
    /**
     * Set only by login and read by every callback and the receiver. A later login replaces it, so
     * events go to whichever screen logged in last; while it is null, events are dropped.
     */
    private Handler mHandler;
    /**
     * Turns true only after the main-process setup completes, so the early return for a service
     * process leaves it false.
     */
    private boolean isInited;

    private ClientServer() {

    }

    /**
     * 单例模式
     */
    public static ClientServer getInstance() {
        // Creates the instance on the first call and hands back the same one on every later call.
        if (instance == null) {
            instance = new ClientServer();
        }
        return instance;
    }

    public void init(Context context) {
        // Once setup has finished, repeat calls do nothing, so the SDK, listener and receiver are
        // each set up a single time.
        if (!isInited) {
            mApplicationContext = context.getApplicationContext();
            int pid = android.os.Process.myPid();
            String processAppName = getAppName(pid, context);
            // 如果APP启用了远程的service，此方法会被调用2次
            // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
            // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
            if (processAppName == null || !processAppName.equalsIgnoreCase(mApplicationContext.getPackageName())) {
                Log.e(getClass().getSimpleName(), "enter the service process!");
                // 此时是被service 调用的，直接返回
                return;
            }
            // sdk init
            EMChat.getInstance().init(context);
            // set debugmode in order to get detailed sdk log
            EMChat.getInstance().setDebugMode(true);
            //取消自动登陆
            EMChat.getInstance().setAutoLogin(false);
            // initialize listener
            initListener();
            //接收消息
            setReceiveMsg();
            // Set last, so an exception thrown earlier in setup leaves the flag false and a later
            // call tries again.
            isInited = true;
        }
    }

    /**
     * 登陆聊天
     */
    public void login(final Activity activity, Handler pHandler) {
        // Stored before the request starts, so these login callbacks and all later sendMsg and
        // receiver events report to this handler.
        mHandler = pHandler;
        // The chat account name is the app's current user name.
        final String userName = NMApplication.getInstance().getCurrentUserName();
        final String password = "CHAT_PASSWORD_PLACEHOLDER";
        LogUtil.LogE("[userName] " + userName);

        // Code 1 tells the handler that login has started, before the SDK has answered.
        if (mHandler != null) {
            mHandler.obtainMessage(1).sendToTarget();
        }

        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                // On success, conversations are loaded on the activity's UI thread, and only after
                // that is code 2 sent.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //加载所有会话到内存
                        EMChatManager.getInstance().loadAllConversations();
                        LogUtil.LogD("登陆聊天服务器成功！");
                        if (mHandler != null) {
                            mHandler.obtainMessage(2).sendToTarget();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.LogD("环信登陆聊天进度：" + "progress" + progress + ":" + "status" + status);
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.LogD("环信登陆聊天错误：" + "code" + code + ":" + "message" + message);
                // Every login failure becomes code 3; the SDK's error code and message are only
                // logged.
                if (mHandler != null) {
                    mHandler.obtainMessage(3).sendToTarget();
                }
            }
        });
    }

    /**
     * 退出登陆
     */
    public void logout() {
        // Only logs the outcome; logout sends nothing to the handler.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.LogD("环信退出聊天成功");
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.LogD("环信退出聊天进度：" + "progress" + progress + ":" + "status" + status);
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.LogD("环信退出聊天错误：" + "code" + code + ":" + "message" + message);
            }
        });
    }

    /**
     * 发送消息
     */
    public void sendMsg(final String msgText) {

        // 获取到与聊天人的会话对象
        EMConversation conversation = EMChatManager.getInstance().getConversation
                ("service_agent01");
        // 创建一条要发送的消息
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);   //可以生成不同类型的消息体
        //设置消息内容
        TextMessageBody txtBody = new TextMessageBody(msgText);
        //设置消息body
        message.addBody(txtBody);
        //设置要发给谁
        message.setReceipt("service_agent01");
        // The new message is added to the local conversation with "service_agent01" before the
        // send starts.
        conversation.addMessage(message);  //把要发送的消息加入到某个会话中
        // 发送消息
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {//发送消息的回调
            @Override
            public void onError(int code, String error) {
                LogUtil.LogD("发送消息错误arg0：" + code + "@@arg1:" + error);
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.LogD("发送消息进度arg0：" + progress + "@@arg1:" + status);
            }

            @Override
            public void onSuccess() {
                LogUtil.LogD("发送消息成功");
                // Only a successful send is echoed to the handler, as an HXMsg of type 0 holding
                // the original text; errors and progress are only logged.
                if (mHandler != null) {
                    HXMsg msg = new HXMsg(0, msgText);
                    mHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        });
    }

    /**
     * 接收消息
     */

    private void setReceiveMsg() {
        // Listens for the SDK's own new-message broadcast action.
        IntentFilter intentFilter = new IntentFilter(
                EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 3 places this receiver ahead of lower-priority receivers of the ordered
        // broadcast.
        intentFilter.setPriority(3);
        //注册消息监听
        mApplicationContext.registerReceiver(new BroadcastReceiver() {
                                                 @Override
                                                 public void onReceive(Context context, Intent intent) {
                                                     // Stops the ordered broadcast here, so
                                                     // lower-priority receivers never get it.
                                                     abortBroadcast();
                                                     String msgId = intent.getStringExtra("msgid");
                                                     String msgFrom = intent.getStringExtra("from");
                                                     int msgType = intent.getIntExtra("type", 0);
                                                     LogUtil.LogD("new message id:" + msgId + " from:" + msgFrom
                                                             + " type:" + msgType);
                                                     // 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage
                                                     EMMessage message = EMChatManager.getInstance().getMessage(msgId);
                                                     // Only text messages are forwarded, as HXMsg type 1;
                                                     // other types are only logged by id, sender and
                                                     // type.
                                                     if (message.getType() == EMMessage.Type.TXT) {
                                                         TextMessageBody txtBody = (TextMessageBody) message
                                                                 .getBody();
                                                         LogUtil.LogD(txtBody.getMessage());
                                                         HXMsg msg = new HXMsg(1, txtBody.getMessage());
                                                         if (mHandler != null) {
                                                             mHandler.obtainMessage(0, msg).sendToTarget();
                                                         }
                                                     }
                                                 }
                                             }
                , intentFilter);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // create the global connection listener
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                LogUtil.LogD("环信重连成功");
                // setAppInited runs on a new thread rather than on the listener's callback thread.
                new Thread() {
                    @Override
                    public void run() {
                        EMChat.getInstance().setAppInited();
                    }
                }.start();
            }

            @Override
            public void onDisconnected(final int error) {
                // Disconnects are only logged with their error code; nothing in this class
                // retries.
                LogUtil.LogD("环信重连失败：" + "error" + error);
            }
        });
    }

    /**
     * 根据pid获取进程名称。<br>
     * 如果返回Null，说明可从context中，通过
     * app.getApplicationInfo().processName获取.<br>
     */
    private String getAppName(int pID, Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Walks the running processes looking for the one whose pid matches; its processName is
        // what init compares with the package name.
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = context.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            try {
                if (info.pid == pID) {
                    // getApplicationInfo throws when processName is not an installed package name,
                    // such as "pkg:remote"; the empty catch then skips that entry, no match
                    // remains and null comes back, which makes init return early.
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        // Null when no running process has the given pid.
        return processName;
    }

}
