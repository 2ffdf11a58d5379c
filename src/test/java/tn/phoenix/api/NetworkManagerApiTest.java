/*
 * Exercises the app's NetworkManager and the PhoenixAPI client against the server that
 * AppTestSupport starts, covering HTTP actions, session tokens and socket traffic. setUp registers
 * one Handlers object for the actions and messages under test. Each test triggers a request and
 * then awaits the first received object of the expected type, polling with idleUntil. The socket
 * test adds a second member through its own PhoenixAPI client. tearDown destroys that client after
 * unregistering the handlers and disconnecting sockets, then stops the server.
 */
package tn.phoenix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.ChatManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valdatec.AppTestSupport.idleUntil;

import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.actions.FeedAction;
import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.messages.WinkMessage;
import tn.phoenix.api.rpc.SendWinkAction;
import tn.phoenix.api.rpc.chatrooms.ChatRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;

/**
 * The API client as NetworkManager joins it, against the stand-in server on the ports that
 * config.xml names.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerApiTest {

    /**
     * Password for the main member; connectedOther reuses it for the second member.
     */
    private static final String PASSWORD = "secret123";
    /**
     * Email of the main member; register also sets it as the login name.
     */
    private static final String EMAIL = "me@example.com";

    private StandInServer server;

    private DatingApplication application;
    private NetworkManager networkManager;
    /**
     * Receives the callbacks for the app's NetworkManager. JUnit makes a new test instance for
     * each test, so it starts empty every time.
     */
    private final Handlers handlers = new Handlers();
    /**
     * Clients created by connectedOther, so that tearDown can destroy each of them.
     */
    private final List<PhoenixAPI> others = new ArrayList<PhoenixAPI>();

    @Before
    public void setUp() throws Exception {
        application = (DatingApplication) RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        networkManager = application.getNetworkManager();
        // Handlers are registered before any request in a test is made, so a reply cannot arrive
        // before its subscriber.
        networkManager.registerServerAction(handlers, RegistrationAction.class, LoginAction.class,
                FeedAction.class, GeoSuggestAction.class);
        networkManager.registerRPCAction(handlers, SendWinkAction.class, JoinRoomAction.class);
        networkManager.registerServerMessage(handlers, WinkMessage.class);
        networkManager.registerRoomMessage(handlers, ChatRoomMessage.class);
    }

    @After
    public void tearDown() {
        networkManager.unregisterServerActions(handlers);
        networkManager.unregisterRPCActions(handlers);
        networkManager.unregisterRoomMessages(handlers);
        // Sockets are dropped before the server stops.
        networkManager.disconnectSockets();
        for (PhoenixAPI other : others) {
            other.destroy();
        }
        AppTestSupport.stopServer();
    }

    @Test
    public void sessionOfRegistrationAndLoginIsKeptAndSent() throws Exception {
        registerAndLogIn();
        // The token is read after login, which replaces the registration token; the header check
        // below must match this one.
        String loginToken = networkManager.getPhoenixSession().getAccessToken();

        networkManager.requestNewsFeed();

        FeedAction feed = await(FeedAction.class);
        assertTrue(feed.isSuccess());
        // The header is Bearer followed by the token, with a single space between them.
        assertEquals("Bearer " + loginToken, networkManager.getHeaders().get("Authorization"));
    }

    @Test
    public void getActionReachesItsSubscriber() throws Exception {
        // Asks for places in country FR matching M; the first suggestion must be Marseille.
        networkManager.requestLookupAddress("FR", "M");

        GeoSuggestAction action = await(GeoSuggestAction.class);
        assertTrue(action.isSuccess());
        assertEquals("Marseille", action.getResponse().getData().getLocations().get(0));
    }

    @Test
    public void wrongPasswordReachesTheHandlerAsAServerError() throws Exception {
        register();

        // The account exists after register, so only the password is wrong.
        networkManager.requestLogin(new LoginData("me", EMAIL, "wrong-password"));

        LoginAction login = await(LoginAction.class);
        assertFalse(login.isSuccess());
        // A failed action with no exception means the server answered with an error, rather than
        // the request failing.
        assertNull(login.getException());
        // register left the session alive, and the refused login must leave it not alive.
        assertFalse(networkManager.getPhoenixSession().isAlive());
    }

    @Test
    public void socketCarriesRpcRepliesPushedMessagesAndRoomMessages() throws Exception {
        // Set before logging in; the test then waits for the app's socket to connect.
        application.setHaveUI(true);
        String myId = registerAndLogIn();
        idleUntil("socket connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return networkManager.isSocketConnected();
            }
        });
        PhoenixAPI other = connectedOther("other@example.com");
        String otherId = server.findUserId("other@example.com");
        Handlers otherHandlers = new Handlers();
        other.registerServerMessage(otherHandlers, WinkMessage.class);
        other.registerRPCAction(otherHandlers, RoomsListAction.class, JoinRoomAction.class);

        // A wink from the app must reach the other client as a WinkMessage whose sender is this
        // member.
        networkManager.sendWink(new User(otherId));
        assertTrue(await(SendWinkAction.class).isSuccess());
        assertEquals(myId, awaitIn(otherHandlers, WinkMessage.class).getFromId());

        // The reverse direction: the other client's wink reaches this app's handlers.
        other.executeRPCAction(new SendWinkAction(myId));
        assertEquals(otherId, await(WinkMessage.class).getFromId());

        other.executeRPCAction(new RoomsListAction());
        // Takes the id of the first room in the list the other client receives; the list must hold
        // at least one room.
        String rid = awaitIn(otherHandlers, RoomsListAction.class).getResponse().getResult().getData()
                .get(0).getRid();
        // The app joins the room before the other client posts, and the message must then arrive
        // with its body and the other member as sender.
        ChatManager.getInstance(application).joinRoom(rid);
        await(JoinRoomAction.class);
        other.executeRPCAction(new SendMessageAction(rid, "hello room"));
        ChatRoomMessage message = await(ChatRoomMessage.class);
        assertEquals("hello room", message.getBody());
        assertEquals(otherId, message.getUserId());
    }

    // ------------------------------------------------------------------ helpers

    private void register() throws Exception {
        Calendar birthday = Calendar.getInstance();
        // A birthday 30 years before today.
        birthday.add(Calendar.YEAR, -30);
        RegistrationData data = new RegistrationData(EMAIL, null, null, PASSWORD,
                birthday.getTimeInMillis(), Gender.MALE, Gender.FEMALE, "Paris");
        // The email also serves as the login name.
        data.setLogin(EMAIL);
        networkManager.requestRegistration(data);
        assertTrue(await(RegistrationAction.class).isSuccess());
        // Registration alone already gives a live session.
        assertTrue(networkManager.getPhoenixSession().isAlive());
    }

    private String registerAndLogIn() throws Exception {
        register();
        String registrationToken = networkManager.getPhoenixSession().getAccessToken();
        networkManager.requestLogin(new LoginData("me", EMAIL, PASSWORD));
        assertTrue(await(LoginAction.class).isSuccess());
        assertTrue(networkManager.getPhoenixSession().isAlive());
        // Logging in must issue a token different from the one registration gave.
        assertNotEquals(registrationToken, networkManager.getPhoenixSession().getAccessToken());
        // Returns the server's id for the email, which the socket test compares with senders.
        return server.findUserId(EMAIL);
    }

    private PhoenixAPI connectedOther(String email) throws Exception {
        final PhoenixAPI other = new PhoenixAPI.Builder(application)
                .setServerUrl(application.getString(com.galbeto.sdk.R.string.server_url)).create();
        others.add(other);
        // The client starts with no session before it registers the second member.
        other.clearSession();
        Handlers registered = new Handlers();
        other.registerServerAction(registered, RegistrationAction.class);
        Calendar birthday = Calendar.getInstance();
        // The second member's birthday is 25 years before today.
        birthday.add(Calendar.YEAR, -25);
        other.executeAction(new RegistrationAction(email, PASSWORD, null, birthday.getTime(),
                tn.phoenix.api.data.Gender.FEMALE, "Paris", null, null));
        assertTrue(awaitIn(registered, RegistrationAction.class).isSuccess());
        // The socket is connected only after registration has succeeded, and the helper waits
        // until it reports connected.
        other.connectToWebSocket();
        idleUntil("other socket connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.isSocketConnected();
            }
        });
        return other;
    }

    private <T> T await(Class<T> type) throws Exception {
        // Awaits in the handlers registered with the app's NetworkManager.
        return awaitIn(handlers, type);
    }

    private static <T> T awaitIn(final Handlers handlers, final Class<T> type) throws Exception {
        // Polls until some received object is an instance of type, then returns the first such
        // object. Later objects of the same type are never returned.
        idleUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handlers.get(type) != null;
            }
        });
        return handlers.get(type);
    }

    @SuppressWarnings("unused")
    static class Handlers {
        private final List<Object> received = new ArrayList<Object>();

        /**
         * Matches with isInstance, so a subclass instance also satisfies type. The method returns
         * null while nothing fits. It is synchronized with add, so a read does not interleave with
         * an add.
         */
        synchronized <T> T get(Class<T> type) {
            for (Object o : received) {
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
            }
            return null;
        }

        private synchronized void add(Object o) {
            received.add(o);
        }

        /**
         * Each overload stores its argument unchanged; the parameter type gives the action or
         * message class that the overload stands for.
         */
        private void onServerAction(RegistrationAction action) {
            add(action);
        }

        private void onServerAction(LoginAction action) {
            add(action);
        }

        private void onServerAction(FeedAction action) {
            add(action);
        }

        private void onServerAction(GeoSuggestAction action) {
            add(action);
        }

        private void onRPCAction(SendWinkAction action) {
            add(action);
        }

        private void onRPCAction(RoomsListAction action) {
            add(action);
        }

        private void onRPCAction(JoinRoomAction action) {
            add(action);
        }

        /**
         * Pushed wink and chat room messages are also stored through overloads named onRPCAction.
         */
        private void onRPCAction(WinkMessage message) {
            add(message);
        }

        private void onRPCAction(ChatRoomMessage message) {
            add(message);
        }
    }
}
