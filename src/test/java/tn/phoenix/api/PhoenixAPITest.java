/*
 * Runs PhoenixAPI clients against a local StandInServer that starts once for the whole class on
 * two ports found free at start-up and is reset before each test. Each client comes from newApi,
 * which points the Builder at a chosen REST port and the shared socket port and records the client
 * so it is destroyed after the test. A test subscribes a Handlers object to an action class,
 * executes the action and then waits in awaitAction, which pumps Robolectric's main looper until
 * the handler holds the action; results are read only after that. register chains these steps to
 * create a member and look up its id on the server.
 */
package tn.phoenix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;
import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RefreshTokenAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.AuthData;
import tn.phoenix.api.data.Gender;

/**
 * PhoenixAPI on its own against the stand-in server (free ports, set through the Builder): what
 * NetworkManagerApiTest does not reach (stored session, multipart, token refresh, transport
 * failure, unregistering).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoenixAPITest {

    private static final String PASSWORD = "secret123";

    /**
     * Static because the server is started in startServer and stopped in stopServer, so it lives
     * for the whole class.
     */
    private static StandInServer server;
    private static int restPort;
    private static int socketPort;

    /**
     * JUnit makes a new test instance for each test method, so this list holds only the current
     * test's clients.
     */
    private final List<PhoenixAPI> apis = new ArrayList<PhoenixAPI>();

    @BeforeClass
    public static void startServer() throws Exception {
        restPort = freePort();
        socketPort = freePort();
        server = new StandInServer(restPort, socketPort);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        // Tests register the same e-mail addresses, so each one starts from the server's reset
        // state.
        server.reset();
    }

    @After
    public void closeSockets() {
        for (PhoenixAPI api : apis) {
            api.destroy();
        }
    }

    @Test
    public void sessionIsStoredAndTakenUpByTheNextClient() throws Exception {
        // A second member is registered first so there is an id for the restarted client to fetch.
        String otherId = register(newApi(restPort), "other@example.com");
        PhoenixAPI api = newApi(restPort);
        register(api, "me@example.com");
        final String token = api.getSession().getAccessToken();
        // The session is written to storage after the registration result arrives, so the test
        // polls this storage until it holds the new token instead of reading it once.
        final StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        idleUntil("the session stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ServerSession stored = storage.getSession();
                return stored != null && token.equals(stored.getAccessToken());
            }
        });

        // Built only after the stored session is confirmed, and without registering, so its
        // session can only have come from storage.
        PhoenixAPI restarted = newApi(restPort);
        assertEquals(token, restarted.getSession().getAccessToken());
        Handlers handlers = new Handlers();
        restarted.registerServerAction(handlers, ProfileAction.class);
        ProfileAction profile = new ProfileAction(otherId, "test");
        restarted.executeAction(profile);
        awaitAction(handlers, ProfileAction.class);
        assertTrue(profile.isSuccess());
        assertEquals(otherId, profile.getResponse().getData().getId());
    }

    @Test
    public void photoUploadSendsTheStreamAsMultipart() throws Exception {
        PhoenixAPI api = newApi(restPort);
        register(api, "me@example.com");
        Handlers handlers = new Handlers();
        api.registerServerAction(handlers, UploadPhotoAction.class);
        // Filling with (byte)(i * 7) gives varied bytes, for example i = 40 gives 280, stored as
        // 24. A dropped, added or reordered byte in the multipart body would then fail the array
        // comparison.
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }

        UploadPhotoAction upload = new UploadPhotoAction(new ByteArrayInputStream(photo), "me.jpg", null);
        api.executeAction(upload);
        awaitAction(handlers, UploadPhotoAction.class);

        assertTrue(upload.isSuccess());
        String photoId = upload.getResponse().getData().getPhotoId();
        InputStream stored = new URL("http://localhost:" + restPort + "/photos/" + photoId + ".jpg").openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = stored.read(); b != -1; b = stored.read()) {
            bytes.write(b);
        }
        stored.close();
        assertArrayEquals(photo, bytes.toByteArray());
    }

    @Test
    public void staleTokenIsRefreshedAndTheCallSentAgain() throws Exception {
        PhoenixAPI api = newApi(restPort);
        String otherId = register(newApi(restPort), "other@example.com");
        register(api, "me@example.com");
        Handlers handlers = new Handlers();
        // RefreshTokenAction is subscribed too so that the test can see the refresh took place and
        // succeeded.
        api.registerServerAction(handlers, ProfileAction.class, RefreshTokenAction.class);
        // Sets the access token to "stale" through the same JSON mapping the client uses. The
        // assertions then require a refresh before the profile call succeeds.
        api.getSession().update(GsonConfig.getDefault().fromJson(
                "{\"access_token\":\"stale\"}", AuthData.class));

        ProfileAction profile = new ProfileAction(otherId, "test");
        api.executeAction(profile);
        awaitAction(handlers, ProfileAction.class);

        assertTrue(handlers.get(RefreshTokenAction.class).isSuccess());
        assertTrue(profile.isSuccess());
        assertNotEquals("stale", api.getSession().getAccessToken());
    }

    @Test
    public void transportFailureReachesHandlerWithItsException() throws Exception {
        // A port found free is one nothing listens on, so the connection is refused and the
        // handler should get a ConnectException, with no response.
        PhoenixAPI api = newApi(freePort());
        Handlers handlers = new Handlers();
        api.registerServerAction(handlers, GeoSuggestAction.class);

        GeoSuggestAction action = new GeoSuggestAction("M", "FR");
        api.executeAction(action);
        awaitAction(handlers, GeoSuggestAction.class);

        assertFalse(action.isSuccess());
        assertNull(action.getResponse());
        assertTrue(action.getException() instanceof ConnectException);
    }

    @Test
    public void unregisteredSubscriberGetsNothing() throws Exception {
        PhoenixAPI api = newApi(restPort);
        Handlers gone = new Handlers();
        Handlers staying = new Handlers();
        api.registerServerAction(gone, GeoSuggestAction.class);
        api.registerServerAction(staying, GeoSuggestAction.class);
        // Only one of the two subscribers is removed, so the test can tell unregistering apart
        // from no delivery at all.
        api.unregisterServerAction(gone, GeoSuggestAction.class);

        api.executeAction(new GeoSuggestAction("M", "FR"));
        // Waiting for the remaining subscriber's delivery first ensures dispatch has happened.
        // Otherwise the empty check on gone could pass just because nothing had been delivered
        // yet.
        awaitAction(staying, GeoSuggestAction.class);

        assertTrue(gone.received.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private PhoenixAPI newApi(int port) {
        // The socket port is always the shared one, even when the REST port is a dead port, as in
        // the transport-failure test.
        PhoenixAPI api = new PhoenixAPI.Builder(RuntimeEnvironment.getApplication())
                .setServerUrl("http://localhost:" + port)
                .setSocketPort(socketPort)
                .create();
        apis.add(api);
        return api;
    }

    private static RegistrationAction registration(String email) {
        Calendar birthday = Calendar.getInstance();
        // The birthday is always 30 years before the current date, so the member's age does not
        // depend on the day the tests run.
        birthday.add(Calendar.YEAR, -30);
        return new RegistrationAction(email, PASSWORD, null, birthday.getTime(), Gender.MALE,
                "Paris", null, null);
    }

    /**
     * Registers a member through the given client and returns its id.
     */
    private static String register(PhoenixAPI api, String email) throws Exception {
        Handlers handlers = new Handlers();
        api.registerServerAction(handlers, RegistrationAction.class);
        RegistrationAction action = registration(email);
        api.executeAction(action);
        awaitAction(handlers, RegistrationAction.class);
        // Unsubscribed so this helper's handler is not left on a client the test keeps using.
        api.unregisterServerAction(handlers, RegistrationAction.class);
        assertTrue(action.isSuccess());
        // The id comes from the server's records by e-mail, not from the registration response.
        return server.findUserId(email);
    }

    private static <T> T awaitAction(final Handlers handlers, final Class<T> type) throws Exception {
        idleUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handlers.get(type) != null;
            }
        });
        return handlers.get(type);
    }

    private static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Fails after 15 seconds of polling.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks queued so far on Robolectric's main looper, so callbacks posted there
            // reach the handlers. The sleep gives work on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port. The socket is closed again so the server or a
        // test can use the number.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Handlers are private, as most of the app's are.
     */
    @SuppressWarnings("unused")
    static class Handlers {
        /**
         * get and add both lock this list, since deliveries may come from a thread other than the
         * test's.
         */
        final List<Object> received = new ArrayList<Object>();

        <T> T get(Class<T> type) {
            // Returns the first received instance of the type, in arrival order. It returns null
            // until one arrives, which is what awaitAction polls on.
            synchronized (received) {
                for (Object o : received) {
                    if (type.isInstance(o)) {
                        return type.cast(o);
                    }
                }
            }
            return null;
        }

        private void add(Object o) {
            synchronized (received) {
                received.add(o);
            }
        }

        /**
         * One overload for each action class these tests subscribe to, and each only records what
         * it receives.
         */
        private void onServerAction(RegistrationAction action) {
            add(action);
        }

        private void onServerAction(ProfileAction action) {
            add(action);
        }

        private void onServerAction(GeoSuggestAction action) {
            add(action);
        }

        private void onServerAction(UploadPhotoAction action) {
            add(action);
        }

        private void onServerAction(RefreshTokenAction action) {
            add(action);
        }
    }
}
