// Stand-in for the Tencent IM SDK's TIMMessageListener: hears the messages that reach this client.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
