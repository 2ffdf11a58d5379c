/*
 * Starts DisplayAppWallActivity twice through Robolectric and reads what its WebView loaded
 * through the shadow. With cached markup and a base URL in the intent, the markup is loaded with
 * that base and the WebView sits inside webViewPlaceholder. With only the URL extra, the URL
 * itself is loaded.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayAppWallActivityTest {

    @Test
    public void showsTheCachedMarkupOrElseTheWallUrl() {
        // The URL extra is set as well, so the assertions show that the cached markup is used
        // instead of it.
        Intent cached = new Intent(RuntimeEnvironment.getApplication(), DisplayAppWallActivity.class)
                .putExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA", "<html><body>Wall</body></html>")
                .putExtra("com.obderen.sdk.APP_WALL_CACHE_BASE_URL_EXTRA", "http://wall.test/")
                .putExtra("com.obderen.sdk.APP_WALL_URL_EXTRA", "http://wall.test/ignored");
        DisplayAppWallActivity activity = Robolectric.buildActivity(DisplayAppWallActivity.class, cached).setup().get();
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        assertEquals("<html><body>Wall</body></html>", shown.data);
        assertEquals("http://wall.test/", shown.baseUrl);
        // The WebView must be attached under the placeholder view, which is checked through its
        // parent.
        assertEquals(activity.webViewPlaceholder, activity.webView.getParent());

        Intent live = new Intent(RuntimeEnvironment.getApplication(), DisplayAppWallActivity.class)
                .putExtra("com.obderen.sdk.APP_WALL_URL_EXTRA", "http://wall.test/live");
        activity = Robolectric.buildActivity(DisplayAppWallActivity.class, live).setup().get();
        assertEquals("http://wall.test/live", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
