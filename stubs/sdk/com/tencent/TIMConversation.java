// Stand-in for the Tencent IM SDK's TIMConversation: sends messages to a group's members or to
// one user, through the in-memory server that TIMManager and TIMGroupManager keep.
package com.tencent;

import java.util.Collections;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final TIMManager client;

    TIMConversation(TIMConversationType type, String peer, TIMManager client) {
        this.type = type;
        this.peer = peer;
        this.client = client;
    }

    /**
     * The group's ID, or the other user's identifier.
     */
    public String getPeer() {
        return peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String sender = client.identifier;
        if (sender == null) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (type == TIMConversationType.Group) {
            TIMGroupManager.Group group = TIMGroupManager.groups.get(peer);
            if (group == null || !group.members.contains(sender)) {
                TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_MEMBER, "not a member of group " + peer));
                return;
            }
            for (String member : group.members) {
                if (!member.equals(sender)) {
                    deliver(msg, sender, member, peer);
                }
            }
        } else {
            deliver(msg, sender, peer, sender);
        }
        msg.sender = sender;
        msg.conversation = this;
        TIMManager.post(() -> cb.onSuccess(msg));
    }

    /** Hands a copy of msg to the receiver's client, when the receiver is signed in. */
    private void deliver(TIMMessage msg, String sender, String receiver, String receiverPeer) {
        // A receiver who is not signed in gets nothing, either now or later, because nothing is
        // stored for offline users; the SDK can keep messages for users who are offline.
        final TIMManager to = TIMManager.signedIn.get(receiver);
        if (to == null) {
            return;
        }
        final TIMMessage copy = new TIMMessage();
        copy.elements.addAll(msg.elements);
        copy.sender = sender;
        copy.conversation = new TIMConversation(type, receiverPeer, to);
        TIMManager.post(() -> {
            for (TIMMessageListener l : to.messageListeners) {
                l.onNewMessages(Collections.singletonList(copy));
            }
        });
    }
}
