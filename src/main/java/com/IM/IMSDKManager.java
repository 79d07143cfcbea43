/*
 * Starts the Tencent IM SDK and turns its callbacks into calls on a single MessageListener.
 * initSDK initializes TIMManager with the given context, reports success to the listener straight
 * away, then registers this object for connection, message and user-status events. Each incoming
 * message is reduced to its conversation peer, sender and text before being handed on. Connection
 * changes and forced logouts go to onConnect and onForceOffline. Events that arrive while no
 * listener is set are dropped.
 */
package com.IM;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.TIMConnListener;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMLogListener;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserStatusListener;

import java.util.List;

public class IMSDKManager implements TIMMessageListener,
        TIMUserStatusListener,
        TIMConnListener
{
    private static final String TAG = "IMSDKManager";
    private Context mContext;
    /**
     * Created eagerly, so every caller shares this one instance along with its listener and
     * context.
     */
    private static IMSDKManager instance = new IMSDKManager();

    public interface MessageListener {
        void onReceiveMessage(String groupID, String userIdentifier, WritableMap message);
        void onConnect(boolean success, int code, String msg);
        void onForceOffline();
    }

    /**
     * Only one listener is kept; each call to setMessageListener replaces the previous one.
     */
    public MessageListener msgListener;
    public void setMessageListener(MessageListener listener){
        msgListener = listener;
    }

    public static IMSDKManager getInstance(){
        return instance;
    }

    public void initSDK(Context context) {
        mContext = context;
        // If init fails, the result is logged as false and nothing is sent to the listener, yet
        // the listeners below are still registered.
        boolean succ = TIMManager.getInstance().init(context);
        Log.d(TAG, "initSDKSuccess?: "+succ);
        if (succ && null!=msgListener)
            msgListener.onConnect(true, 0, "success");
        /**
         * 初始化SDK基本配置
         */
        TIMManager.getInstance().setLogListener(new TIMLogListener() {
            public void log(int level, String tag, String msg) {
                Log.d(TAG, "IMSDK--log: "+msg);
            }
        });

        //设置网络事件监听器
        TIMManager.getInstance().setConnectionListener(this);

        TIMManager.getInstance().addMessageListener(this);

        TIMManager.getInstance().setUserStatusListener(this);


    }

    public boolean onNewMessages(List<TIMMessage> list) {
        Log.d(TAG, "onNewMessages");

        for (TIMMessage msg : list) {
            String groupID = msg.getConversation().getPeer();
            String userIdentifier = msg.getSender();
            // Stays empty when the message has no text element; when there are several text
            // elements, the last one wins because each overwrites the one before.
            String msgText = "";
            // 获取消息内容元素
            for (int i = 0; i < msg.getElementCount(); ++i) {
                TIMElem elem = msg.getElement(i);

                //获取当前元素的类型
                TIMElemType elemType = elem.getType();
                if (elemType == TIMElemType.Text) {
                    TIMTextElem text_elem = (TIMTextElem) elem;
                    msgText = text_elem.getText();
                } else if (elemType == TIMElemType.Image) {
                    // image messages are not handled
                } else {
                    // 其他消息类型暂不做处理
                }
            }
            // One event is emitted per message and carries only the text; image and other elements
            // add nothing to it.
            WritableMap map = Arguments.createMap();
            map.putString("text", msgText);
            if (null!=msgListener) {
                msgListener.onReceiveMessage(groupID, userIdentifier, map);
            }
        }

        return false;
    }

    public void onForceOffline() {
        Log.d(TAG, "receive force offline message");
        if (null!=msgListener)
            msgListener.onForceOffline();
        //被其他终端踢下线
    }

    public void onUserSigExpired() {
        //票据过期，需要重新登录
    }

    public void onConnected() {
        if (null!=msgListener)
            msgListener.onConnect(true, 0, "success");
        Log.d(TAG, "onConnected: ");
        //网络连接成功
    }

    public void onDisconnected(int code, String desc) {
        Log.d(TAG, "onDisconnected: ");
        //网络连接断开
        if (null!=msgListener)
            msgListener.onConnect(false, code, "failed: "+desc);
    }

    public void onWifiNeedAuth(String name) {
        Log.d(TAG, "onWifiNeedAuth: ");
        //wifi需要认证
    }



}
