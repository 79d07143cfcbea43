// Stand-in for the Tencent IM SDK's TIMMessage: a message, as sent and as received.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elements = new ArrayList<>();
    String sender;
    TIMConversation conversation;

    /**
     * Returns 0 when the element is taken, 1 when it is refused: none, or a text element
     * without text.
     */
    public int addElement(TIMElem elem) {
        if (elem == null || (elem instanceof TIMTextElem && ((TIMTextElem) elem).getText().isEmpty())) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
