// Stand-in for the Tencent IM SDK's TIMGroupManager: group calls of a TIMManager client, on the
// groups that the in-memory server keeps. getInstance() acts for the app's client.
package com.tencent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
    static class Group {
        final String owner;
        final Set<String> members = new HashSet<>();

        Group(String owner) {
            this.owner = owner;
            members.add(owner);
        }
    }

    /** Server side: the groups by ID. */
    static final Map<String, Group> groups = new HashMap<>();

    private static final TIMGroupManager instance = new TIMGroupManager(TIMManager.getInstance());

    private final TIMManager client;

    TIMGroupManager(TIMManager client) {
        this.client = client;
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public class CreateGroupParam {
        String name;
        String id;
        String type;

        public void setGroupName(String name) {
            this.name = name;
        }

        public void setGroupId(String id) {
            this.id = id;
        }

        public void setGroupType(String type) {
            this.type = type;
        }
    }

    public void createGroup(final CreateGroupParam param, final TIMValueCallBack<String> cb) {
        String me = client.identifier;
        Group group = groups.get(param.id);
        if (me == null) {
            fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (group != null && group.owner.equals(me)) {
            fail(cb, TIMManager.ERR_GROUP_ID_OWNED, "group " + param.id + " is already yours");
        } else if (group != null) {
            fail(cb, TIMManager.ERR_GROUP_ID_TAKEN, "group " + param.id + " belongs to someone else");
        } else {
            groups.put(param.id, new Group(me));
            TIMManager.post(() -> cb.onSuccess(param.id));
        }
    }

    /**
     * The reason and the group's type are ignored here, so anyone signed in joins at once; in the
     * SDK the group's type decides whether a join is allowed or needs approval.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        Group group = find(groupId, cb);
        if (group != null) {
            group.members.add(client.identifier);
            TIMManager.post(cb::onSuccess);
        }
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        Group group = find(groupId, cb);
        if (group == null) {
            return;
        }
        if (group.members.remove(client.identifier)) {
            TIMManager.post(cb::onSuccess);
        } else {
            fail(cb, TIMManager.ERR_NOT_MEMBER, "not a member of group " + groupId);
        }
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        Group group = find(groupId, cb);
        if (group == null) {
            return;
        }
        if (group.owner.equals(client.identifier)) {
            groups.remove(groupId);
            TIMManager.post(cb::onSuccess);
        } else {
            fail(cb, TIMManager.ERR_NOT_OWNER, "group " + groupId + " is not yours");
        }
    }

    /** The group, or null once cb has been told that no one is signed in or there is no such group. */
    private Group find(String groupId, TIMCallBack cb) {
        Group group = groups.get(groupId);
        if (client.identifier == null) {
            fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (group == null) {
            fail(cb, TIMManager.ERR_GROUP_NOT_FOUND, "no group " + groupId);
        } else {
            return group;
        }
        return null;
    }

    private static void fail(final Object cb, final int code, final String msg) {
        TIMManager.post(() -> {
            if (cb instanceof TIMCallBack) {
                ((TIMCallBack) cb).onError(code, msg);
            } else {
                ((TIMValueCallBack<?>) cb).onError(code, msg);
            }
        });
    }
}
