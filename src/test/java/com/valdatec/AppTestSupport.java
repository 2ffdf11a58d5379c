package com.valdatec;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Shared set-up of the tests that run the whole app: the stand-in server on the ports that
 * config.xml's server_url names (one for each test), fresh app singletons for
 * each test's new Application, and waiting on the main looper for network answers.
 */
public final class AppTestSupport {

    /** App classes whose static instance would outlive the Application of the test that made it. */
    private static final String[] SINGLETONS = {
            "com.galbeto.sdk.manager.NetworkManager", "com.galbeto.sdk.manager.UserManager",
            "com.galbeto.sdk.manager.PreferenceManager", "com.galbeto.sdk.manager.FacebookManager",
            "com.galbeto.sdk.manager.FeatureManager", "com.galbeto.sdk.manager.MailManager",
            "com.galbeto.sdk.manager.ChatManager", "com.galbeto.sdk.manager.GooglePlusManager",
            "com.galbeto.sdk.manager.AnimationManager", "com.galbeto.sdk.manager.ContactsManager",
            "com.galbeto.sdk.manager.NotificationViewManager", "com.galbeto.sdk.manager.PushMessageManager",
            "com.galbeto.sdk.remarketing.RemarketingManager", "com.galbeto.sdk.settings.ServerSettings",
            "com.galbeto.sdk.settings.ApplicationSettings", "com.galbeto.sdk.ui.DialogHelper",
            "com.galbeto.sdk.ui.widget.notification.NotificationViewFactory", "com.galbeto.sdk.util.DateTimeUtils",
            "com.valdatec.manager.AnimationManager", "com.valdatec.manager.PushMessageManager"};

    private static final long TIMEOUT_MS = 20000;

    private static StandInServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server, empty, and gives the test's new Application fresh singletons;
     * call from @Before, and {@link #stopServer()} from @After (test classes may run in different
     * Robolectric sandboxes, so no server outlives its test).
     */
    public static StandInServer startServer() throws Exception {
        resetSingletons();
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(com.galbeto.sdk.R.string.server_url));
        server = new StandInServer(url.getPort(), url.getPort() + 1);
        server.start();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getName().equals("instance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
