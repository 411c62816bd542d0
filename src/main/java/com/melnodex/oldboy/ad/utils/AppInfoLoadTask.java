/*
 * Subclasses supply onPostExecute, which runs on the main thread with the body text. The caller
 * starts the task with the url as its first argument. Any failure on the way (bad url, timeout, a
 * status other than 200, a read error) turns into null.
 */
package com.melnodex.oldboy.ad.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the text behind an app info url off the main thread; onPostExecute gets the body, or
 * null when the request failed.
 */
public abstract class AppInfoLoadTask extends AsyncTask<String, Void, String> {
    /**
     * Used both for connecting and for each read, so a stalled server ends the task with null
     * instead of leaving it waiting.
     */
    private static final int TIMEOUT_MS = 10000;

    @Override
    protected String doInBackground(String... urls) {
        // Only the first url is fetched; any further arguments are ignored.
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected abstract void onPostExecute(String content);
}
