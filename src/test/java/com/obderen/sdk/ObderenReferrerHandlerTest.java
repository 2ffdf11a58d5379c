package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObderenReferrerHandlerTest {

    @Test
    public void sendsTheInstallReportToTheConfiguredServer() throws Exception {
        // Port of loyal.user.url in the test resource com/obderen/config/ObderenConfig.properties.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 38517), 0);
        BlockingQueue<URI> received = new LinkedBlockingQueue<>();
        server.createContext("/", exchange -> {
            byte[] body = "OK".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            received.add(exchange.getRequestURI());
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Obderen.getObderen().setSiteId(1234);
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "obderen_cpi&utm_source=obderen_cpi");

            new ObderenReferrerHandler().onReceive(app, intent);

            URI request = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/", request.getPath());
            Map<String, String> params = new HashMap<>();
            for (NameValuePair pair : URLEncodedUtils.parse(request, "UTF-8")) {
                params.put(pair.getName(), pair.getValue());
            }
            assertEquals("1234", params.get("siteId"));
            assertEquals("obderen_cpi&utm_source=obderen_cpi", params.get("referrer"));
            assertEquals(app.getPackageName(), params.get("packageName"));
        } finally {
            server.stop(0);
        }
    }
}
