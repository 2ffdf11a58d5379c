package com.obderen.clientapi;

import com.obderen.sdk.ObderenLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Http communications for client API
 */
public class HttpCommBase {

    /**
     * Same as the full overload, with no Accept header and no User-Agent header.
     */
    public String makeHttpGetRequest(String url, ObderenHttpApiParameters params) {
        return makeHttpGetRequest(url, params, false);
    }
    
    public String makeHttpGetRequest(String url, ObderenHttpApiParameters params, boolean isJSONRequest) {
       return makeHttpGetRequest(url, params, isJSONRequest, null);
    }

    /**
     * Generic HTTP Get method. Returns the response text, or null on failure.
     */
    public String makeHttpGetRequest(String url, ObderenHttpApiParameters params,
            boolean isJSONRequest, String userAgentHeader) {
        HttpClient httpclient = new DefaultHttpClient();

        HttpContext localContext = new BasicHttpContext();

        // params must not be null; its query string, "?" included, is appended directly to url.
        String query = url + params.getEncodedParameters();
        ObderenLogger.d("com.obderen.clientapi", "HTTP Get Query: " + query);

        HttpGet httpGet = new HttpGet(query);
        if (userAgentHeader != null) {
            httpGet.addHeader("User-Agent", userAgentHeader);
        }
        if (isJSONRequest) {
            httpGet.addHeader("Accept", "application/json;charset=UTF-8;");
        }

        // Stays null if execute or the body read throws, so callers see null for any failure.
        String responseText = null;
        try {
            final HttpResponse response = httpclient.execute(httpGet,
                    localContext);
            ObderenLogger.d("com.obderen.clientapi", "Response Code: "
                    + response.getStatusLine().getStatusCode());
            HttpEntity entity = response.getEntity();
           
            responseText = getASCIIContentFromEntity(entity);
            ObderenLogger.d("com.obderen.clientapi", "Response Text: "
                    + responseText);
            
        } catch (Exception e) {
            // Failures are logged at debug level only and never reach the caller.
            ObderenLogger.d("com.obderen.clientapi", e.getLocalizedMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return responseText;
    }

    /**
     * Reads the entity stream to its end, in 4096-byte chunks, and closes it. The collected bytes
     * become a String decoded as UTF-8.
     */
    public String getASCIIContentFromEntity(HttpEntity entity)
            throws IllegalStateException, IOException {
        InputStream in = entity.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);

                if (n > 0) {
                    out.write(b, 0, n);
                }
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
