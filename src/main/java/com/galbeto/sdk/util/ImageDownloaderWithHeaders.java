package com.galbeto.sdk.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Image downloader that sends the API's request headers with every image request.
 */
public class ImageDownloaderWithHeaders extends BaseImageDownloader {

    private volatile Map<String, String> headers = new HashMap<String, String>();

    public ImageDownloaderWithHeaders(Context context) {
        super(context);
    }

    /**
     * Keeps a copy, so later changes of the caller's map do not reach running downloads.
     */
    public void setHeadersList(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
