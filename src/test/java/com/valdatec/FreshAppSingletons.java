package com.valdatec;

import android.os.HandlerThread;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import com.facebook.Session;
import com.galbeto.sdk.manager.PaymentManager;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvodor.sdk.tracking.BMT;

import de.greenrobot.event.EventBus;

/**
 * Robolectric keeps static fields from test to test, but makes a new Application for each: the
 * app's singletons are dropped before it is created, so its onCreate builds and wires fresh ones.
 */
public class FreshAppSingletons implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            AppTestSupport.resetSingletons();
            // and those that onCreate wires up: the app's bus (EventBus.getDefault()) and PaymentManager
            clear(EventBus.class, "defaultInstance");
            clear(PaymentManager.class, "paymentManager");
            // nineoldandroids keeps running animators in static lists; one left running holds up the next test's
            ValueAnimator.clearAllAnimations();
            // and the Facebook SDK's session with the context of the Application it was opened in
            clear(Session.class, "activeSession");
            clear(Session.class, "staticContext");
            // and the BMT tracking SDK's init and singletons, so that the next BMT.init starts a tracking
            // thread and database of the new Application's
            for (String name : new String[] {"db.DatabaseManager", "api.ApiManager", "api.AutoTracker",
                    "api.NetworkManager", "api.PreferenceManager"}) {
                clear(Class.forName("com.talvodor.sdk." + name), "instance");
            }
            Field thread = BMT.class.getDeclaredField("handlerThread");
            thread.setAccessible(true);
            if (thread.get(null) != null) {
                ((HandlerThread) thread.get(null)).quit();
            }
            Field initialized = BMT.class.getDeclaredField("isInitialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
            // and the image loader, whose init with the new Application's settings and caches is ignored while
            // it holds an earlier one's (a bitmap scaled for an earlier test's view came back from its memory cache)
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
