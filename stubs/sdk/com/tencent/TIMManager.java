// Stand-in for the Tencent IM SDK's TIMManager: an IM client. Its server is in memory and shared
// by every client in this process: who is signed in where (here) and the groups (TIMGroupManager).
// getInstance() is the app's client; the package-private constructor makes other clients (another
// user, another device). Callbacks and listeners run on the main thread after the call returns.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.Set;
import java.util.Map;

public class TIMManager {
    static final int ERR_INVALID_PARAMETERS = 7001;
    static final int ERR_NOT_LOGGED_IN = 7002;
    static final int ERR_GROUP_NOT_FOUND = 7003;
    static final int ERR_NOT_MEMBER = 7004;
    static final int ERR_NOT_OWNER = 7005;
    static final int ERR_GROUP_ID_TAKEN = 7006;
    static final int ERR_GROUP_ID_OWNED = 10025;

    /** Server side: the client where each identifier is signed in. */
    static final Map<String, TIMManager> signedIn = new HashMap<>();

    private static final TIMManager instance = new TIMManager();

    String identifier;
    final Set<TIMMessageListener> messageListeners = new LinkedHashSet<>();
    private TIMConnListener connListener;
    private TIMUserStatusListener userStatusListener;
    private TIMLogListener logListener;

    TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The context is ignored and nothing is set up in this stub, whereas the SDK initialises its
     * client here.
     */
    public boolean init(Context context) {
        return true;
    }

    /**
     * The listener is kept but never called in this stub, whereas the SDK passes its log lines to
     * it.
     */
    public void setLogListener(TIMLogListener listener) {
        logListener = listener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    /**
     * Signs the user in. A client where the same identifier is signed in is forced offline.
     */
    public void login(int appId, TIMUser user, String userSig, final TIMCallBack cb) {
        String id = user.getIdentifier();
        // Any non-empty userSig is accepted here, whereas the SDK has the server verify the
        // signature.
        if (id == null || id.isEmpty() || userSig == null || userSig.isEmpty()) {
            post(() -> cb.onError(ERR_INVALID_PARAMETERS, "identifier and userSig are required"));
            return;
        }
        final TIMManager other = signedIn.get(id);
        if (other != null && other != this) {
            other.identifier = null;
            post(() -> {
                if (other.userStatusListener != null) {
                    other.userStatusListener.onForceOffline();
                }
            });
        }
        if (identifier != null) {
            signedIn.remove(identifier);
        }
        identifier = id;
        signedIn.put(id, this);
        post(() -> {
            if (connListener != null) {
                connListener.onConnected();
            }
            cb.onSuccess();
        });
    }

    public void logout(final TIMCallBack cb) {
        if (identifier == null) {
            post(() -> cb.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        signedIn.remove(identifier);
        identifier = null;
        post(cb::onSuccess);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer, this);
    }
}
