/*
 * Sends each upload as an HTTP POST form. upload builds six form fields: three fixed "0" values
 * plus three JSON texts from JSONBuilder, for the events, the session's extra data and the device.
 * It URL-encodes them, can gzip and Base64-encode the body, and hands the request to postRequest.
 * postRequest maps the response into exceptions so UploadService can tell a server fault from a
 * transport or status problem. isNetworkAvailable is used by both ApiManager and UploadService to
 * decide whether to schedule or give up.
 */
package com.talvodor.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvodor.sdk.api.exception.APIException;
import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.tracking.Event;
import com.talvodor.sdk.tracking.Session;
import com.talvodor.sdk.util.Base64;
import com.talvodor.sdk.util.Logster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NetworkManager {
    private static volatile NetworkManager instance;
    private static Object lock = new Object();

    public static NetworkManager getInstance(Context context) {
        NetworkManager localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NetworkManager(context);
                }
            }
        }
        return localInstance;
    }

    private Context context;
    private AbstractHttpClient httpClient;

    private NetworkManager(Context context) {
        this.context = context;
        // One client with default parameters is reused for every request made through this
        // instance.
        httpClient = createHttpClient(context);
    }

    private AbstractHttpClient createHttpClient(Context context) {
        HttpParams httpParams = new BasicHttpParams();
        AbstractHttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }

    private void postRequest(HttpPost httpPost) throws APIException, HttpException {
        try {
            // Reading the entity for the log works because a StringEntity can be read more than
            // once; the same body is then sent.
            Logster.d("Request URL: " + httpPost.getURI().toString() + "\nRequest Data:\n" + EntityUtils.toString(httpPost.getEntity()));

            StatusLine statusLine = httpClient.execute(httpPost).getStatusLine();
            final int statusCode = statusLine.getStatusCode();
            // Only 200 counts as success. A 500 becomes APIException, and any other status,
            // including other 2xx codes, becomes HttpException.
            if (statusCode == HttpStatus.SC_OK) {
                Logster.d("Request sent successfully");
            } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                Logster.w("Request sent failed: server fault, response status: " + statusCode);
                throw new APIException("Server fault");
            } else {
                Logster.w("Request sent failed: http problem, response status: " + statusCode);
                throw new HttpException();
            }
        } catch (ClientProtocolException e) {
            throw new HttpException(e.getMessage());
        } catch (IOException e) {
            throw new HttpException(e.getMessage());
        } finally {
            // Aborting in finally releases the connection even when the response body was never
            // read, so the shared client can reuse it.
            httpPost.abort();
        }
    }

    public void upload(Session session, List<Event> events) throws HttpException, APIException, JSONException, UnsupportedEncodingException {
        final List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        postParams.add(new BasicNameValuePair("ac", "0"));
        postParams.add(new BasicNameValuePair("cc", "0"));
        postParams.add(new BasicNameValuePair("vc", "0"));

        final JSONArray events_json = JSONBuilder.buildEventJSONArray(session, events);
        postParams.add(new BasicNameValuePair("a", events_json.toString()));

        final JSONArray extra_data_json = JSONBuilder.buildExtraDataJSONArray(session);
        postParams.add(new BasicNameValuePair("c", extra_data_json.toString()));

        final JSONObject system_data_json = JSONBuilder.buildSystemDataJSON(context);
        postParams.add(new BasicNameValuePair("v", system_data_json.toString()));

        final HttpPost httpPost = new HttpPost("https://tracker.example/Containers.aspx");

        String form = URLEncodedUtils.format(postParams, HTTP.UTF_8);

        // If compression fails, the plain form is sent and no Content-Encoding header is added.
        if (BMT.getConfiguration().isGZIPEnabled()) {
            try {
                form = gzipToBase64(form);
                httpPost.addHeader(new BasicHeader("Content-Encoding", "gzip"));
                Logster.d("GZIP copmression is used");
            } catch (IOException e) {
                Logster.e("GZIP problem, body won't be compressed", e);
            }
        }
        // A StringEntity built without a charset encodes as ISO-8859-1. The body here is
        // URL-encoded ASCII, or Base64 text when compressed.
        StringEntity se = new StringEntity(form);
        se.setContentType("application/x-www-form-urlencoded");
        httpPost.setEntity(se);

        postRequest(httpPost);
    }

    private String gzipToBase64(String str) throws IOException {
        // The prefix holds str.length(), a character count. It matches the byte count here because
        // the URL-encoded form is ASCII. For example, a 10000-character form gives the prefix
        // bytes 0x10 0x27 0x00 0x00 ahead of the gzip data.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        byte[] block = byteBuffer.putInt(str.length()).array();

        ByteArrayOutputStream os = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(str.getBytes());
        // Closing the GZIP stream writes its trailer, so the buffer must only be read after this
        // point or the output would be cut short.
        gos.close();
        os.close();

        // 4-byte little-endian length prefix followed by the gzip data
        byte[] compressed = new byte[4 + os.toByteArray().length];
        System.arraycopy(block, 0, compressed, 0, 4);
        System.arraycopy(os.toByteArray(), 0, compressed, 4, os.toByteArray().length);

        return Base64.encodeBytes(compressed);
    }

    /**
     * A network that is still connecting counts as available; with no active network the result is
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = ( ConnectivityManager )context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
