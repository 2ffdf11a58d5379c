package com.valdatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valdatec.ui.activity.AuthActivity;

import standin.server.StandInServer;
import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.funnel.FunnelData;

/**
 * Shared set-up of the tests that run the whole app: the stand-in server on the ports that
 * config.xml's server_url names (one for each test), fresh app singletons for each test's new
 * Application, and waiting on the main looper for network answers.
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

    private static final String RUNNING_SERVER = "standin.server.running";

    private static StandInServer server;

    /** Activities built for this test: their windows go at its end, so no layout pass of theirs outlives it. */
    private static final List<ActivityController<?>> ACTIVITIES = new ArrayList<ActivityController<?>>();

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server, empty (FreshAppSingletons has given the test's new Application
     * fresh singletons); call from @Before, and {@link #stopServer()} from @After (test classes may run in different
     * Robolectric sandboxes, so no server outlives its test).
     */
    public static StandInServer startServer() throws Exception {
        stopServer();
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(com.galbeto.sdk.R.string.server_url));
        server = new StandInServer(url.getPort(), url.getPort() + 1);
        server.start();
        System.getProperties().put(RUNNING_SERVER, server);
        return server;
    }

    /** Stops the running server, also one that a test of another sandbox left running. */
    public static void stopServer() {
        Object running = System.getProperties().remove(RUNNING_SERVER);
        if (running != null) {
            try {
                running.getClass().getMethod("stop").invoke(running);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        server = null;
        // the test's activities lose their windows (what they posted is dropped when the test ends)
        for (ActivityController<?> controller : ACTIVITIES) {
            View window = controller.get().getWindow().getDecorView();
            if (window.isAttachedToWindow()) {
                controller.get().getWindowManager().removeViewImmediate(window);
            }
        }
        ACTIVITIES.clear();
    }

    /**
     * Drops the app's singletons, so that the next use makes them for this test's Application
     * ({@link FreshAppSingletons} calls it before each test's Application is created).
     */
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Has the activity's window taken off at the end of the test ({@link #stopServer()}). */
    public static <A extends Activity> ActivityController<A> track(ActivityController<A> activity) {
        ACTIVITIES.add(activity);
        return activity;
    }

    /**
     * Runs the main looper, its clock moving on in small steps (animations and delayed posts run),
     * until the condition holds (network answers arrive on other threads).
     */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A member signed up (through the funnel, with a screen name) on the API client of the app's
     * own context: the session is stored, so the app started next logs in by itself.
     */
    public static PhoenixAPI signedUpHere(String screenName, Gender gender) throws Exception {
        PhoenixAPI api = signUp(RuntimeEnvironment.getApplication(), screenName, gender);
        // the app's own client read the stored session when the Application was made, before this
        // sign-up; it gets it as the app started next reads it
        Field client = NetworkManager.class.getDeclaredField("phoenixAPI");
        Field session = PhoenixAPI.class.getDeclaredField("session");
        client.setAccessible(true);
        session.setAccessible(true);
        DatingApplication app = (DatingApplication) RuntimeEnvironment.getApplication();
        session.set(client.get(app.getNetworkManager()), api.getSession());
        return api;
    }

    /** Another member on another device (its own stored session), signed up, with its socket open. */
    public static PhoenixAPI otherMember(String screenName, Gender gender) throws Exception {
        final PhoenixAPI other = signUp(new OtherDevice(screenName), screenName, gender);
        other.connectToWebSocket();
        idleUntil(screenName + "'s socket", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.isSocketConnected();
            }
        });
        return other;
    }

    /**
     * A member signed up here ({@link #signedUpHere}), then the launcher activity started: it logs
     * in by itself and, after the login animation (the main looper's clock is moved on), starts
     * MainActivity, which is built from that intent and returned once Search shows. The launcher
     * activity is stopped, as under the new one. The member's user id: server.findUserId(e-mail).
     */
    public static MainActivity mainActivitySignedIn(String screenName, Gender gender) throws Exception {
        signedUpHere(screenName, gender);
        ActivityController<AuthActivity> auth = track(Robolectric.buildActivity(AuthActivity.class).setup());
        final Intent[] started = new Intent[1];
        idleUntil("MainActivity started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        auth.pause().stop();
        final MainActivity main = track(Robolectric.buildActivity(MainActivity.class, started[0]).setup()).get();
        idleUntil("Search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment search = ((DatingApplication) main.getApplication()).getFragmentMediator().findSearchFragment();
                return search != null && search.isVisible();
            }
        });
        return main;
    }

    /** Runs one action on the given client and waits for its answer. */
    public static <A extends ServerAction> A execute(PhoenixAPI api, final A action) throws Exception {
        api.executeAction(action);
        idleUntil(action.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return action.getResponse() != null || action.getException() != null;
            }
        });
        return action;
    }

    /** The texts of the visible text views under the view (itself included), in layout order. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The texts of the latest dialog while it shows. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Taps the list's row that shows the label. */
    public static void clickItem(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collectTexts(list.getChildAt(i), texts);
            if (texts.contains(label)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Lays the view out on a tall screen, so that all the rows of its lists exist. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2400);
    }

    /** The first view of the type in the tree under root (root included), or null. */
    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PhoenixAPI signUp(Context context, String screenName, Gender gender) throws Exception {
        PhoenixAPI api = new PhoenixAPI.Builder(context)
                .setServerUrl(context.getString(com.galbeto.sdk.R.string.server_url)).create();
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        RegistrationAction registration = execute(api, new RegistrationAction(screenName.toLowerCase() + "@example.com",
                "secret123", null, birthday.getTime(), gender, "New York", null, null));
        if (!registration.isSuccess()) {
            throw new AssertionError("sign-up of " + screenName + " failed");
        }
        FunnelData name = GsonConfig.getDefault().fromJson(
                "{\"userAttributes\":{\"screenname\":\"" + screenName + "\"}}", FunnelData.class);
        if (!execute(api, new FunnelAction(name)).isSuccess()) {
            throw new AssertionError("screen name of " + screenName + " refused");
        }
        return api;
    }

    /**
     * The host stands in for a device with Google Play services: the served library's check of the
     * device answers "available" (robolectric.properties registers this shadow for every test).
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesDevice {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The app's context with preference files of its own, as on another phone. */
    public static class OtherDevice extends ContextWrapper {
        private final String prefix;

        public OtherDevice(String name) {
            super(RuntimeEnvironment.getApplication());
            this.prefix = name + "_";
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return super.getSharedPreferences(prefix + name, mode);
        }
    }
}
