/*
 * Drives the IM native module, as AppReactPackage creates it, against the TIM classes' in-memory
 * server under Robolectric, with a RecordingCatalystInstance in place of JavaScript. setUp clears
 * the server's static sign-in and group tables, builds the module from a real MainActivity and
 * calls initSDK. Each test then calls module methods through call, which idles the main looper so
 * posted answers have run. It compares the [success, code, message] arguments and the recorded
 * events. Other users are separate TIMManager clients made by signIn, and what they receive
 * collects in bobReceived.
 */
package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.IM.IMModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCatalystInstance;
import com.facebook.soloader.SoLoader;
import com.mivanix.AppReactPackage;
import com.mivanix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** IMModule as the app's package registers it, with other users on clients of the in-memory server. */
@RunWith(RobolectricTestRunner.class)
public class IMModuleTest {
    private IMModule im;
    private RecordingCatalystInstance js;
    private final List<TIMMessage> bobReceived = new ArrayList<>();

    @Before
    public void setUp() {
        // TIMManager.signedIn and TIMGroupManager.groups are static, so they outlive each test;
        // clearing them, and the shared getInstance() client's identifier, starts every test with
        // no one signed in and no rooms.
        TIMManager.signedIn.clear();
        TIMGroupManager.groups.clear();
        TIMManager.getInstance().identifier = null;
        // Keeps SoLoader from loading native libraries when React Native classes ask for them on
        // the JVM.
        SoLoader.setInTestMode();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = RecordingCatalystInstance.contextFor(activity);
        // The cast takes the first module the package registers; if the package's order changes,
        // this fails with ClassCastException.
        im = (IMModule) new AppReactPackage().createNativeModules(context).get(0);
        js = RecordingCatalystInstance.of(context);
        // initSDK's connect event is only recorded after the main looper idles, as the first test
        // shows.
        im.initSDK();
    }

    /** Calls a module method with a JavaScript callback and answers what it was called with. */
    private static List<Object> call(Consumer<Callback> method) {
        List<Object> result = new ArrayList<>();
        // Callback.invoke takes varargs, and all of them are kept in call order, so a callback
        // invoked twice would show six values instead of three.
        method.accept(args -> result.addAll(Arrays.asList(args)));
        // Runs what the module posted to the main looper, so answers delivered there are in result
        // on return; an answer that arrives from another thread after this point is missed.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Any error from the client fails the test at once, with the client's description.
     */
    private static final TIMCallBack OK = new TIMCallBack() {
        public void onError(int code, String desc) {
            throw new AssertionError(desc);
        }

        public void onSuccess() {
        }
    };

    /**
     * Does the same as OK for calls that answer with a value; the value is ignored.
     */
    private static <T> TIMValueCallBack<T> sent() {
        return new TIMValueCallBack<T>() {
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            public void onSuccess(T value) {
            }
        };
    }

    /** The event's name as getConstants gives it to JavaScript. */
    private String event(String constant) {
        // Names come from the module's constants, so a renamed event needs no change here.
        return (String) im.getConstants().get(constant);
    }

    private TIMManager signIn(String user) {
        // A new client rather than the shared getInstance() one, so it acts as a second user
        // beside the module's session.
        TIMManager client = new TIMManager();
        TIMUser timUser = new TIMUser();
        timUser.parseFromString("type:0:" + user);
        // Every client made by this helper appends to the one bobReceived list.
        client.addMessageListener(msgs -> bobReceived.addAll(msgs));
        client.login(0, timUser, "sig", OK);
        return client;
    }

    private static TIMMessage text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    @Test
    public void initLoginForceOfflineAndLogout() {
        // Lets the connect event that initSDK posted arrive before the first assertion.
        shadowOf(Looper.getMainLooper()).idle();
        JavaOnlyMap connected = JavaOnlyMap.of("success", true, "code", 0, "msg", "success");
        assertEquals(List.of(connected), js.events(event("IM_SERVICE_CONNECT_EVENT")));
        assertEquals(List.of(true, 0, "success"), call(cb -> im.loginWithUser("alice", "sig", cb)));
        // Logging in reports one more connect event with the same data, so two are expected.
        assertEquals(List.of(connected, connected), js.events(event("IM_SERVICE_CONNECT_EVENT")));
        assertEquals(List.of(true, 0, "logout success"), call(im::logout));

        call(cb -> im.loginWithUser("alice", "sig", cb));
        // A second client signing in as alice forces the module's session offline; the event
        // carries null data, and the later logout then fails.
        signIn("alice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList((Object) null), js.events(event("IM_FORCE_OFFLINE_EVENT")));
        assertEquals(false, call(im::logout).get(0));
    }

    @Test
    public void aLoginAnsweredAfterItsTimeoutCallsBackOnce() throws InterruptedException {
        List<Object> result = new CopyOnWriteArrayList<>();
        im.loginWithUser("alice", "sig", args -> result.addAll(Arrays.asList(args)));
        // Polls for up to 200 × 100 ms = 20 s without idling the main looper, so only an answer
        // from another thread, the module's timeout, can fill result; CopyOnWriteArrayList is used
        // because that thread writes to it.
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Now the login's own answer runs; result still holding exactly one triple shows that this
        // answer is not passed to the callback a second time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, -1, "login IM time out"), result);
    }

    @Test
    public void createJoinQuitAndDeleteARoom() {
        call(cb -> im.loginWithUser("alice", "sig", cb));
        assertEquals(List.of(true, 0, "room1"), call(cb -> im.createChatRoom("room1", cb)));
        assertEquals(List.of(true, 0, "joinChatRoom success"), call(cb -> im.joinChatRoom("room1", cb)));
        assertEquals(List.of(true, 0, "quit success"), call(cb -> im.quitChatRoom("room1", cb)));
        assertEquals(List.of(true, 0, "delete success"), call(cb -> im.deleteChatRoom("room1", cb)));
        // After the delete, joining the same id fails with the group-not-found code.
        assertEquals(List.of(false, TIMManager.ERR_GROUP_NOT_FOUND, "no group room1"),
                call(cb -> im.joinChatRoom("room1", cb)));
    }

    @Test
    public void groupAndC2CTextsGoBothWays() {
        call(cb -> im.loginWithUser("alice", "sig", cb));
        call(cb -> im.createChatRoom("room1", cb));
        TIMManager bob = signIn("bob");
        // Bob joins with an empty second argument; OK fails the test if the join is refused.
        new TIMGroupManager(bob).applyJoinGroup("room1", "", OK);
        bob.getConversation(TIMConversationType.Group, "room1").sendMessage(text("hello"), sent());
        bob.getConversation(TIMConversationType.C2C, "alice").sendMessage(text("psst"), sent());
        shadowOf(Looper.getMainLooper()).idle();
        // For a C2C message, groupID carries the sender, bob, rather than a room id.
        assertEquals(List.of(
                JavaOnlyMap.of("groupID", "room1", "userIdentifier", "bob", "message", JavaOnlyMap.of("text", "hello")),
                JavaOnlyMap.of("groupID", "bob", "userIdentifier", "bob", "message", JavaOnlyMap.of("text", "psst"))),
                js.events(event("IM_RECEIVE_CHAT_MESSAGE_EVENT")));

        assertEquals(List.of(true, 0, "send success"), call(cb -> im.sendMessageText("hi all", "room1", cb)));
        assertEquals(List.of(true, 0, "send success"), call(cb -> im.sendMessageTextOfChat("hi bob", "bob", cb)));
        // Bob's listener sees alice's group message first, then the C2C one, whose conversation
        // peer is alice.
        assertEquals(2, bobReceived.size());
        assertEquals("room1", bobReceived.get(0).getConversation().getPeer());
        assertEquals("hi all", ((TIMTextElem) bobReceived.get(0).getElement(0)).getText());
        assertEquals("alice", bobReceived.get(1).getConversation().getPeer());
        assertEquals("alice", bobReceived.get(1).getSender());
    }

    @Test
    public void refusalsReachTheCallerAsFailures() {
        // An empty userSig is refused with the invalid-parameters code, and createChatRoom before
        // any login is refused with not-logged-in.
        assertEquals(List.of(false, TIMManager.ERR_INVALID_PARAMETERS, "identifier and userSig are required"),
                call(cb -> im.loginWithUser("alice", "", cb)));
        assertEquals(List.of(false, TIMManager.ERR_NOT_LOGGED_IN, "not logged in"),
                call(cb -> im.createChatRoom("room1", cb)));

        call(cb -> im.loginWithUser("alice", "sig", cb));
        call(cb -> im.createChatRoom("room1", cb));
        // Creating a room alice already owns still reports success, with its own message.
        assertEquals(List.of(true, 0, "group room1 is already yours"), call(cb -> im.createChatRoom("room1", cb)));
        TIMManager bob = signIn("bob");
        TIMGroupManager bobGroups = new TIMGroupManager(bob);
        // CreateGroupParam is an inner class, so it is made through a TIMGroupManager instance.
        TIMGroupManager.CreateGroupParam param = bobGroups.new CreateGroupParam();
        param.setGroupId("room2");
        bobGroups.createGroup(param, sent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, TIMManager.ERR_GROUP_ID_TAKEN, "group room2 belongs to someone else"),
                call(cb -> im.createChatRoom("room2", cb)));
        assertEquals(List.of(false, TIMManager.ERR_NOT_OWNER, "group room2 is not yours"),
                call(cb -> im.deleteChatRoom("room2", cb)));
        assertEquals(List.of(false, TIMManager.ERR_NOT_MEMBER, "not a member of group room2"),
                call(cb -> im.sendMessageText("hi", "room2", cb)));
        // An empty text fails with the module's own -1 and a generic message rather than a server
        // code.
        assertEquals(List.of(false, -1, "sendMessage error"), call(cb -> im.sendMessageText("", "room1", cb)));
        assertEquals(List.of(false, -1, "sendMessage error"), call(cb -> im.sendMessageTextOfChat("", "bob", cb)));
    }
}
