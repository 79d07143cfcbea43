// Stand-in for the Tencent IM SDK's TIMUserStatusListener: hears that the user was signed in elsewhere or that the signature expired.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
