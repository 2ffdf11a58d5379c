/*
 * Runs the tracking SDK from end to end in Robolectric. BMT.init and BMT.track store events in the
 * SDK's database on BMT's tracking thread, and UploadService reads them and posts them through
 * NetworkManager's HttpClient. The first test swaps that client by reflection for RecordingClient,
 * which first fails and then answers 200, and checks both the stored events and the form of the
 * last post. The second test breaks the sessions table before init and checks that the tracking
 * thread ends and is not replaced. Both tests reach private static fields by reflection, so
 * renaming a field breaks them only at run time.
 */
package com.talvodor.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.talvodor.sdk.db.DatabaseManager;
import com.talvodor.sdk.db.EventDAO;
import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.tracking.Configuration;
import com.talvodor.sdk.tracking.Event;
import com.talvodor.sdk.tracking.ExtraData;
import com.talvodor.sdk.tracking.Session;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The SDK does not depend on the app: a plain Application keeps the app's own BMT.init out.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadServiceTest {

    /**
     * The SDK's HttpClient with its transport replaced: no connection is opened. It records each
     * request it is given and answers with {@code status}, or fails like an unreachable host while
     * status is 0.
     */
    private static class RecordingClient extends DefaultHttpClient {
        /**
         * Filled in call order, so index 3 is the fourth request the test made.
         */
        final List<HttpPost> requests = new ArrayList<>();
        /**
         * Changed between uploads: the test leaves it at 0 for the failing round and sets 200
         * before the second.
         */
        int status;

        @Override
        protected RequestDirector createClientRequestDirector(HttpRequestExecutor requestExec,
                ClientConnectionManager conman, ConnectionReuseStrategy reustrat, ConnectionKeepAliveStrategy kastrat,
                HttpRoutePlanner rouplan, HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler,
                RedirectStrategy redirectStrategy, AuthenticationStrategy targetAuthStrategy,
                AuthenticationStrategy proxyAuthStrategy, UserTokenHandler userTokenHandler, HttpParams params) {
            // The director ignores target and context. The cast to HttpPost lets the test read
            // each request's form entity later.
            return (target, request, context) -> {
                requests.add((HttpPost) request);
                if (status == 0) {
                    throw new IOException("host unreachable");
                }
                return new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
            };
        }
    }

    @Test
    public void storesTrackedEventsAndDeletesThemOnlyAfterASuccessfulUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GZIP is off, so the posted entity can be read below as plain form data.
        BMT.init(app, 4711L, new Configuration.Builder().setUploadInterval(Configuration.UploadInterval.FIFTEEN_MINUTES)
                .setGZIPEnabled(false).setLogcatEnabled(false).setUncaugthExceptionTracking(false).build());
        BMT.SessionData.setConfigurationID(1);
        // User ID is added twice and Plan is removed, and the stored session ends up with a single
        // User ID entry: entries with the same key collapse.
        BMT.SessionData.addExtraData(new ExtraData("User ID", "42"));
        BMT.SessionData.addExtraData(new ExtraData("Plan", "gold"));
        BMT.SessionData.addExtraData(new ExtraData("User ID", "42"));
        BMT.SessionData.removeExtraDataByKey("Plan");
        BMT.track(new Event(Event.Type.LOGIN, "LOGIN"));
        BMT.track(new Event(Event.Type.PURCHASE, "PURCHASE"));
        // BMT's own tracking thread (threads of earlier tests in this sandbox are shut down)
        Field trackingThread = BMT.class.getDeclaredField("handlerThread");
        trackingThread.setAccessible(true);
        // Idling the looper of BMT's own thread runs the queued init and track work now, so the
        // database holds the events before the assertions read it.
        shadowOf(((HandlerThread) trackingThread.get(null)).getLooper()).idle();

        // Stored: the automatic install event and the two tracked ones, unsent; the later session
        // holds configuration 1 and only the extra data left after the removal.
        DatabaseManager db = DatabaseManager.getInstance(app);
        // Three stored items: the install event plus LOGIN and PURCHASE.
        EventDAO events = db.getEventDAO();
        assertEquals(3, events.readAllItems().size());
        assertEquals(1, events.readItemsByType(Event.Type.INSTALL).size());
        Event login = events.readItemsByType(Event.Type.LOGIN).get(0);
        assertFalse(login.isSent());
        // The session is read by the id stored on the event, then its extra data by the id list
        // the session holds.
        Session session = db.getSessionDAO().readItem(login.getSessionID());
        assertEquals(1, session.getConfigurationID());
        List<ExtraData> extraData = db.getExtraDataDAO().readItems(session.getExtraDataList());
        assertEquals(1, extraData.size());
        assertEquals("User ID", extraData.get(0).getKey());
        assertEquals("42", extraData.get(0).getValue());

        RecordingClient transport = new RecordingClient();
        Field httpClient = NetworkManager.class.getDeclaredField("httpClient");
        httpClient.setAccessible(true);
        // Replaces the client on the NetworkManager singleton, so the UploadService built next
        // sends through RecordingClient.
        httpClient.set(NetworkManager.getInstance(app), transport);
        UploadService service = Robolectric.buildService(UploadService.class).create().get();

        // Called directly instead of through startService, so the upload runs on this thread and
        // finishes before the assertions.
        service.onHandleIntent(new Intent(app, UploadService.class));
        // With status 0 every post throws. Two requests went out, yet all three events remain
        // stored.
        assertEquals(2, transport.requests.size());
        assertEquals(3, events.readAllItems().size());

        // From now on every post is answered with 200. This round sends two more posts, and the
        // stored events are deleted.
        transport.status = 200;
        service.onHandleIntent(new Intent(app, UploadService.class));
        assertTrue(events.readAllItems().isEmpty());
        assertEquals(4, transport.requests.size());
        // The fourth request is inspected, and its URL-encoded form fields are collected into a
        // map by name.
        HttpPost post = transport.requests.get(3);
        assertEquals("https://tracker.example/Containers.aspx", post.getURI().toString());
        Map<String, String> form = new HashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(post.getEntity())) {
            form.put(pair.getName(), pair.getValue());
        }
        // In this post ac is 0, a holds the events as a JSON array, c the extra data and v an
        // object carrying the platform.
        assertEquals("0", form.get("ac"));
        JSONArray sent = new JSONArray(form.get("a"));
        assertEquals(2, sent.length());
        // The array holds two events in tracking order, LOGIN then PURCHASE, with the site id and
        // configuration id given above.
        assertEquals(Event.Type.LOGIN.getServerValue(), sent.getJSONObject(0).getInt("Type"));
        assertEquals("PURCHASE", sent.getJSONObject(1).getString("Title"));
        assertEquals(4711L, sent.getJSONObject(1).getLong("SiteID"));
        assertEquals(1, sent.getJSONObject(1).getInt("ConfigurationID"));
        // The TimeStamp sent is the stored creation date plus the fixed constant the test expects.
        assertEquals(login.getCreationDate() + 62135604000000L, sent.getJSONObject(0).getLong("TimeStamp"));
        JSONArray extra = new JSONArray(form.get("c"));
        assertEquals(1, extra.length());
        assertEquals("User ID", extra.getJSONObject(0).getString("Name"));
        assertEquals("42", extra.getJSONObject(0).getString("Value"));
        JSONObject system = new JSONObject(form.get("v"));
        assertEquals("android", system.getString("Platform"));
    }

    @Test
    public void aSessionThatCannotBeRecoveredStopsTrackingInsteadOfRestartingIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK's database with a sessions table that lacks its columns: each recovery of the session
        // fails the same way
        DatabaseManager.getInstance(app);
        // DatabaseManager.getInstance runs first so that the database and its tables exist to be
        // altered; the handle is closed before BMT.init.
        SQLiteDatabase broken = app.openOrCreateDatabase("talvodor.db", 0, null);
        broken.execSQL("DROP TABLE sessions");
        broken.execSQL("CREATE TABLE sessions (x INTEGER)");
        broken.close();
        BMT.init(app, 4711L, new Configuration.Builder().setUploadInterval(Configuration.UploadInterval.FIFTEEN_MINUTES)
                .setLogcatEnabled(false).setUncaugthExceptionTracking(false).build());
        Field trackingThread = BMT.class.getDeclaredField("handlerThread");
        trackingThread.setAccessible(true);
        HandlerThread first = (HandlerThread) trackingThread.get(null);
        // Waits up to five seconds for the tracking thread to end; the assertion then shows it
        // stopped rather than still running after the timeout.
        first.join(5000);
        assertFalse(first.isAlive());
        // The pause leaves time for a replacement thread to start, and the field still holding the
        // same dead thread shows that none did.
        Thread.sleep(300);
        assertSame(first, trackingThread.get(null));
    }
}
