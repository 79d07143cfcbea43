// Stand-in for the Tencent IM SDK's TIMConnListener: hears the client's connection state.
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
