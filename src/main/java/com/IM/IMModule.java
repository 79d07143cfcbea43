/*
 * Bridges a React Native app to the Tencent IM SDK. JS calls the @ReactMethod entry points to
 * start the SDK, log in or out, manage a group chat room, and send text to a group or to one user,
 * and each call answers through a Callback with (success, code, message). initSDK must run first,
 * because it registers this module with the IMSDKManager singleton. The manager then pushes
 * incoming messages, connection changes and forced logouts back here, and they are emitted as
 * device events whose names JS reads from getConstants. Login also starts a watchdog thread that
 * answers with a timeout if the SDK stays silent for 15 seconds.
 */
package com.IM;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the SDK manager's events through IMSDKManager.MessageListener and relays them to JS
 * using the ReactContext kept in mContext.
 */
public class IMModule extends ReactContextBaseJavaModule implements IMSDKManager.MessageListener {
    public ReactContext mContext;
    private static final String TAG = "IMModule";
    // Tencent IM app id and account type
    private static final int SDK_APPID = 0;
    /**
     * loginWithUser joins ACCOUNT_TYPE, SDK_APPID and the username with colons to build the user
     * identifier, and passes SDK_APPID again as the app id for login.
     */
    private static final String ACCOUNT_TYPE = "YOUR_ACCOUNT_TYPE";

    /**
     * Set when either login callback has run. Each login's own flag in loginWithUser decides
     * whether its answer or its 15-second timeout reaches the JS callback.
     */
    private volatile boolean isLoginCallbacked = false;

    public IMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        // The values here must stay identical to the event names emitted in onReceiveMessage,
        // onConnect and onForceOffline; otherwise JS listeners registered under these constants
        // never fire.
        Map<String, Object> constants = new HashMap<>();
        constants.put("IM_RECEIVE_CHAT_MESSAGE_EVENT", "OnReceiveChatMessage");
        constants.put("IM_SERVICE_CONNECT_EVENT", "onIMServiceConnect");
        constants.put("IM_FORCE_OFFLINE_EVENT", "onIMForceOffline");
        return constants;
    }

    @Override
    public String getName() {
        return "IMModule";
    }

    /**
     * Emits eventName with params, which may be null, to JS through the given context's device
     * event emitter; the listener methods below emit inline on mContext in the same way.
     */
    public static void sendEvent(ReactContext reactContext,
                                 String eventName,
                                 @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void initSDK() {
        // The listener is set before init so that the immediate onConnect(true, 0, "success") that
        // IMSDKManager sends after a successful init reaches this module.
        IMSDKManager.getInstance().setMessageListener(this);
        IMSDKManager.getInstance().initSDK(mContext.getApplicationContext());
    }

    /**
     * Login callbacks call this from SDK threads while loginCallbacked() may read from another
     * thread, which is why the field is volatile.
     */
    public void setLoginCallbacked(boolean isCallbacked) {
        isLoginCallbacked = isCallbacked;
    }

    public boolean loginCallbacked() {
        return isLoginCallbacked;
    }

    @ReactMethod
    public void loginWithUser(final String username, final String userSig, final Callback callback) {
        // This attempt's own flag: the first of its answer and its timeout takes the JS callback,
        // which may be invoked only once, and a later login cannot reset it.
        final AtomicBoolean answered = new AtomicBoolean(false);

        // Reset before each attempt, so loginCallbacked() tells whether the latest login has
        // answered.
        setLoginCallbacked(false);

        TIMUser user = new TIMUser();
        user.parseFromString(ACCOUNT_TYPE + ":" + SDK_APPID + ":" + username);
        // Login answers asynchronously through onError or onSuccess, and either of them races the
        // watchdog below for the answered flag.
        TIMManager.getInstance().login(SDK_APPID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                setLoginCallbacked(true);
                Log.d(TAG, "IMModule login:code " + code + " msg:" + msg);
                // On failure the JS callback gets (false, code, msg) with the SDK's own code and
                // text, but only if no other path has already answered.
                if (null != callback && answered.compareAndSet(false, true)) {
                    callback.invoke(false, code, msg);
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "IMModule login:success ");
                // Once this answer takes the callback, the watchdog does not also report a
                // timeout; an answer after the timeout is dropped.
                setLoginCallbacked(true);
                if (answered.compareAndSet(false, true)) {
                    callback.invoke(true, 0, "success");
                }
            }
        });

        // report a timeout if the login has not called back within 15 seconds
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Sleeps for 15000 ms (15 s), then reports (false, -1, "login IM time out") only
                // if neither of this login's callbacks has run by then.
                try {
                    Thread.sleep(15000);
                    if (answered.compareAndSet(false, true)) {
                        callback.invoke(false,-1,"login IM time out");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // the watchdog's work is done: end its thread
                Looper.myLooper().quit();
            }
        };

        // The watchdog runs on its own thread with its own Looper, so the 15-second sleep does not
        // block the calling bridge thread or the SDK callbacks. The Looper quits after the check.
        new Thread() {
            @Override
            public void run() {
                // new Handler() binds to the current thread's Looper, so prepare must come first;
                // loop then blocks until the runnable quits it.
                Looper.prepare();
                new Handler().post(runnable);
                Looper.loop();
            }
        }.start();


    }

    @Override
    public void onReceiveMessage(String groupID, String userIdentifier, WritableMap message) {
        WritableMap msgMap = Arguments.createMap();
        msgMap.putString("groupID", groupID);
        msgMap.putString("userIdentifier", userIdentifier);
        msgMap.putMap("message", message);
        Log.d(TAG, "IMModule onReceiveMessage即将抛给js: " + msgMap);
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("OnReceiveChatMessage", msgMap);
    }

    @Override
    public void onConnect(boolean success, int code, String msg) {
        Log.d(TAG, "IMModule onConnect: " + success+" msg:"+msg);
        WritableMap msgMap = Arguments.createMap();
        msgMap.putBoolean("success", success);
        msgMap.putInt("code", code);
        msgMap.putString("msg", msg);
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onIMServiceConnect", msgMap);
    }

    @Override
    public void onForceOffline() {
        // The forced-offline event carries no payload.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onIMForceOffline", null);
    }

    @ReactMethod
    public void createChatRoom(final String  groupID, final Callback callback) {
        Log.d(TAG, "createChatRoom");

        // CreateGroupParam is an inner class, so it is created through the manager instance. The
        // group's name and id are both set to groupID, and its type is AVChatRoom.
        TIMGroupManager.CreateGroupParam param = TIMGroupManager.getInstance().new CreateGroupParam();
        param.setGroupName(groupID);
        param.setGroupId(groupID);
        param.setGroupType("AVChatRoom");
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "createChatRoom failed. code: " + code + " errmsg: " + msg);
                // SDK error 10025 is answered as success with code 0 and the SDK message, while
                // every other error passes its code through; on a real success the third argument
                // is the new group id.
                if (10025 == code) {
                    callback.invoke(true, 0, msg);
                } else {
                    callback.invoke(false, code, msg);
                }
            }

            @Override
            public void onSuccess(String groupId) {
                callback.invoke(true, 0, groupId);
            }
        });
    }

    @ReactMethod
    public void joinChatRoom(String groupID, final Callback callback) {
        // The fixed string is sent as the join request's reason; the callback then answers with
        // the same (success, code, message) shape as the other room methods.
        TIMGroupManager.getInstance().applyJoinGroup(groupID, "加入直播聊天室", new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "joinChatRoom failed. code: " + code + " errmsg: " + msg);
                callback.invoke(false, code, msg);
            }

            @Override
            public void onSuccess() {
                callback.invoke(true, 0, "joinChatRoom success");
            }
        });
    }

    @ReactMethod
    public void quitChatRoom(String groupID, final Callback callback) {
        Log.d(TAG, "quitChatRoom");

        TIMGroupManager.getInstance().quitGroup(groupID, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "quitChatRoom failed. code: " + code + " errmsg: " + msg);
                callback.invoke(false, code, msg);
            }

            @Override
            public void onSuccess() {
                callback.invoke(true, 0, "quit success");
            }
        });
    }

    @ReactMethod
    public void deleteChatRoom(String groupID, final Callback callback) {
        Log.d(TAG, "deleteChatRoom");

        TIMGroupManager.getInstance().deleteGroup(groupID, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "deleteChatRoom failed. code: " + code + " errmsg: " + msg);
                callback.invoke(false, code, msg);
            }

            @Override
            public void onSuccess() {
                callback.invoke(true, 0, "delete success");
            }
        });
    }


    @ReactMethod
    public void logout(final Callback callback) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "logout failed. code: " + code + " errmsg: " + msg);
                callback.invoke(false, code, msg);
            }

            @Override
            public void onSuccess() {
                callback.invoke(true, 0, "logout success");
            }
        });
    }

    @ReactMethod
    public void sendMessageText(String text, String groupID, final Callback callback) {
        // Sends to the group conversation keyed by groupID, with a message built from a single
        // text element.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupID);
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        // A non-zero result from addElement counts as failure: the callback gets (false, -1,
        // "sendMessage error") and nothing is sent.
        if (msg.addElement(elem) != 0) {
            Log.d(TAG, "sendMessageText--addElement failed");
            callback.invoke(false, -1, "sendMessage error");
        } else {
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String msg) {
                    Log.d(TAG, "send message failed. code: " + code + " errmsg: " + msg);
                    callback.invoke(false, code, msg);
                }

                @Override
                public void onSuccess(TIMMessage msg) {
                    callback.invoke(true, 0, "send success");
                }
            });
        }
    }

    @ReactMethod
    public void sendMessageTextOfChat(String text, String userID, final Callback callback) {
        // Works like sendMessageText, except the conversation is one-to-one (C2C) and keyed by the
        // recipient's userID.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userID);
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();

        elem.setText(text);
        if (msg.addElement(elem) != 0) {
            Log.d(TAG, "sendMessageText--addElement failed");
            callback.invoke(false, -1, "sendMessage error");
        } else {
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String msg) {
                    Log.d(TAG, "send message failed. code: " + code + " errmsg: " + msg);
                    callback.invoke(false, code, msg);
                }

                @Override
                public void onSuccess(TIMMessage msg) {
                    callback.invoke(true, 0, "send success");
                }
            });
        }
    }

}
