/*
 * Runs one download for each incoming intent on the IntentService worker thread. onHandleIntent
 * reads the URL, the file path and an object tag from the intent extras, and passes the URL and
 * path to PLKDownload. It then broadcasts the boolean result under the NOTIFICATION action,
 * echoing the path and tag back so a receiver can match the result to its request.
 */
package polka.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import polka.net.PLKDownload;

public class PLKDownloader extends IntentService {

    private static final String LOG_TAG = "polka.services.PLKDownloader";
    private PLKDownload downloadTask;
    /**
     * Each extra key is the log tag plus a suffix, so senders and receivers must use these
     * constants rather than bare strings.
     */
    public static final String DESTURL = LOG_TAG + ".DESTURL";
    public static final String FILEPATH = LOG_TAG + ".FILEPATH";
    public static final String OBJECT = LOG_TAG + ".OBJECT";
    public static final String NOTIFICATION = LOG_TAG + ".NOTIFICATION";
    public static final String DOWNLOADED = LOG_TAG + ".DOWNLOADED";

    /**
     * Each handled intent overwrites these, so the getters only report the most recent request.
     */
    private String _desturl, _filepath, _object;

    public PLKDownloader(String name) {
        super(name);
    }
    public PLKDownloader() {
        super(LOG_TAG);
    }
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d(LOG_TAG, "PLKDownloader :: onHandleIntent");
        _desturl = workIntent.getStringExtra(DESTURL);
        _filepath = workIntent.getStringExtra(FILEPATH);
        _object = workIntent.getStringExtra(OBJECT);

        downloadTask = new PLKDownload(_desturl, _filepath);

        boolean success = downloadTask.download();
        publishResults(success);
    }

    public String getDesturl() {
        return _desturl;
    }
    public String getFilepath() {
        return _filepath;
    }
    public String getObject() {
        return _object;
    }

    protected void publishResults(boolean downloaded) {
        Log.d(LOG_TAG, "PLKDownloader :: download completed");
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, _filepath);
        intent.putExtra(OBJECT, _object);
        intent.putExtra(DOWNLOADED, downloaded);
        sendBroadcast(intent);
    }
}
