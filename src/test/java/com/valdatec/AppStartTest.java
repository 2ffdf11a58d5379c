/*
 * Two tests start the app in Robolectric against a local server, which AppTestSupport starts
 * before each test and stops after it. The first test finds the launcher intent through the
 * package manager and builds AuthActivity from it. It checks that the log-in and register entries
 * show, prints the visible texts, then moves the main looper's clock on and checks that the
 * registration form replaced them. The second signs a member up and reaches MainActivity on
 * Search, then checks the custom action bar and where the content starts. It then draws the window
 * into a PNG, which native graphics mode fills with real pixels.
 */
package com.valdatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.OneStepRegistrationFragment;
import com.valdatec.ui.activity.AuthActivity;

import android.support.v4.app.Fragment;

import tn.phoenix.api.data.Gender;


/**
 * The start: the stand-in server on the ports that config.xml's server_url names, then the
 * launcher activity of the manifest, as Android starts it. Prints the visible texts of the first screen, and
 * saves target/screenshots/start.png of Search after log-in (README: how it starts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    /**
     * startServer first stops any server still named in the system properties, so the ports that
     * server_url names are free again for this test.
     */
    @Before
    public void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Besides stopping the server, this removes the windows of every activity passed to track, so
     * their posted layout passes do not run in the next test.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void freshInstallShowsTheStartScreenWithLogInAndRegister() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DatingApplication);
        // Asking the package manager for the launch intent checks the manifest's launcher entry
        // itself, not only that AuthActivity can be started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(AuthActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start, resume and the first layout; track() lets stopServer take
        // the window down at the end.
        AuthActivity activity = AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class, launch).setup()).get();

        View login = activity.findViewById(com.galbeto.sdk.R.id.start_login_with_email);
        View register = activity.findViewById(com.galbeto.sdk.R.id.start_reg_with_email);
        assertTrue(login.isShown());
        assertTrue(register.isShown());
        List<String> texts = new ArrayList<String>();
        // collectTexts skips every subtree that is not VISIBLE and every empty text, so the
        // printed list holds only what the user can read.
        AppTestSupport.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);

        // on the first run AuthFragment opens the registration form half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The form sits two managers deep: the fragment in content_container holds
        // fragment_container in its child manager; if either is empty, the test stops with a
        // NullPointerException, not a failed assertion.
        Fragment current = activity.getSupportFragmentManager().findFragmentById(com.galbeto.sdk.R.id.content_container)
                .getChildFragmentManager().findFragmentById(com.galbeto.sdk.R.id.fragment_container);
        assertTrue(current instanceof OneStepRegistrationFragment);
    }

    @Test
    public void afterLogInSearchShowsTheMenuButtonAndItsTitleInTheBarRightAboveIt() throws Exception {
        // This returns only once Search is visible, or it fails after the 20-second limit of
        // idleUntil.
        MainActivity main = AppTestSupport.mainActivitySignedIn("Ann", Gender.FEMALE);
        View bar = main.getSupportActionBar().getCustomView();
        assertTrue(bar.findViewById(com.galbeto.sdk.R.id.menu_button).isShown());
        List<String> texts = new ArrayList<String>();
        AppTestSupport.collectTexts(bar, texts);
        // The comparison is with the whole list, so the bar must show exactly one non-empty
        // visible text: "Search".
        assertEquals(Arrays.asList("Search"), texts);
        // the screen starts right below the bar
        int[] at = new int[2];
        main.findViewById(com.galbeto.sdk.R.id.content_container).getLocationInWindow(at);
        // The content's top in window coordinates must equal the bar's height: no gap and no
        // overlap between them.
        assertEquals(main.getSupportActionBar().getHeight(), at[1]);
        // Moving the clock on 300 ms lets delayed posts and animations run before the window is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        saveScreenshot(main.getWindow().getDecorView(), "start.png");
    }

    /**
     * The decor view must already be laid out: with a width or height of 0, createBitmap throws
     * IllegalArgumentException.
     */
    private static void saveScreenshot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name);
        // mkdirs works from the working directory; its false result when the folder already exists
        // is ignored.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            // PNG is lossless, so the quality of 100 has no effect; a false result fails the test,
            // and the finally block closes the file either way.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        } finally {
            stream.close();
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
