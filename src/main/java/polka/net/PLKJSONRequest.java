/*
 * Fetches a URL with GET on AsyncTask's thread pool, reads the whole body as UTF-8 and parses it
 * as a JSON array. The result, or null on any failure, goes to the Listener in onPostExecute on
 * the UI thread. The constructor is private, so every request starts through the static request
 * method.
 */
package polka.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * HTTP GET of a JSON array, made in the background.
 */
public class PLKJSONRequest extends AsyncTask<Void, Void, JSONArray> {

    public interface Listener {
        /**
         * Runs on the UI thread with the parsed answer, or null on any failure.
         */
        void onComplete(JSONArray response);
    }

    private final String url;
    private final Listener listener;

    private PLKJSONRequest(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public static void request(String url, Listener listener) {
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing one after
        // another on AsyncTask's default serial executor.
        new PLKJSONRequest(url, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected JSONArray doInBackground(Void... args) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // A body that is a JSON object rather than an array throws JSONException here; the
                // catch below turns that into null.
                return new JSONArray(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Catches malformed URLs, I/O errors and parse errors alike, so the listener cannot
            // tell them apart.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray response) {
        // A null result is passed on as is, so listeners must check for it.
        listener.onComplete(response);
    }
}
