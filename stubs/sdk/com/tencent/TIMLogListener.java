// Stand-in for the Tencent IM SDK's TIMLogListener: hears the SDK's log.
package com.tencent;

public interface TIMLogListener {
    void log(int level, String tag, String msg);
}
