/*
 * Feeds an install referrer broadcast to the referrer handler and checks the install report it
 * sends. The local test server listens on the port taken from the SDK's loyal-user URL, so the
 * report reaches it without any configuration change. tearDown stops the server only if the test
 * got far enough to create it. The recorded report is parsed as a JSON object whose values are
 * arrays, and the site id, referrer and package name are read from their first elements.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdatec.AppTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObderenReferrerHandlerTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sendsTheInstallReportToTheConfiguredServer() throws Exception {
        // the stand-in server on the port that the shipped com/obderen/config/ObderenConfig.properties names
        int port = Uri.parse(Obderen.getObderen().getLoyalUserUrl()).getPort();
        server = new StandInServer(port, port + 1);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The site id is set before the broadcast, so the report must carry 1234.
        Obderen.getObderen().setSiteId(1234);
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "obderen_cpi&utm_source=obderen_cpi");

        new ObderenReferrerHandler().onReceive(app, intent);

        // onReceive returns before the report is recorded, so the test idles until the server
        // holds at least one obderenInstall record.
        AppTestSupport.idleUntil("install report", () -> !server.getRecords("obderenInstall").isEmpty());
        List<String> reports = server.getRecords("obderenInstall");
        JsonObject params = JsonParser.parseString(reports.get(0)).getAsJsonObject();
        assertEquals("1234", params.getAsJsonArray("siteId").get(0).getAsString());
        assertEquals("obderen_cpi&utm_source=obderen_cpi", params.getAsJsonArray("referrer").get(0).getAsString());
        assertEquals(app.getPackageName(), params.getAsJsonArray("packageName").get(0).getAsString());
    }
}
