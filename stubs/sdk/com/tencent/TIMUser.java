// Stand-in for the Tencent IM SDK's TIMUser: a user's identity.
package com.tencent;

public class TIMUser {
    private String identifier = "";

    /**
     * Reads "<account type>:<app id>:<identifier>"; the identifier is the last part.
     */
    public void parseFromString(String s) {
        identifier = s.substring(s.lastIndexOf(':') + 1);
    }

    public String getIdentifier() {
        return identifier;
    }
}
