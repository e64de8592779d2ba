/*
 * Runs the library inside Robolectric the way an app would. It starts a local server from
 * WordPressStandIn and has PLKDownloader fetch one image into the cache directory, waiting for the
 * broadcast that reports the result. It then registers for push with PLKNotification and delivers
 * a push through its Broadcast receiver and nested Service until a notification is posted. Each
 * step blocks on AppTest.waitUntil, which idles the main looper while background work runs, and
 * prints what it got instead of asserting.
 */
package polka;

import static cc.polka.app.AppTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import polka.services.PLKDownloader;
import polka.services.PLKNotification;
import wordpress.WordPressStandIn;

/**
 * The polka library's example, as an app uses it: a download, a push registration and a push.
 * Run by `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void example() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WordPressStandIn server = WordPressStandIn.start();
        try {
            // PLKDownloader: a file from the WordPress stand-in, and the broadcast that tells of it.
            Intent[] done = new Intent[1];
            // The receiver stores the result intent in a one-slot array because an anonymous class
            // can only capture effectively final locals; waitUntil then polls that slot.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    done[0] = intent;
                }
            }, new IntentFilter(PLKDownloader.NOTIFICATION));
            File file = new File(app.getCacheDir(), "photo-128-1.png");
            // The image URL is derived from the gateway by replacing its REST path
            // "wp-json/wp/v2/" with the image path, so the file comes from the same host and port
            // as the API.
            Intent work = new Intent(app, PLKDownloader.class)
                    .putExtra(PLKDownloader.DESTURL, server.gateway().replace("wp-json/wp/v2/", "images/photo-128-1.png"))
                    .putExtra(PLKDownloader.FILEPATH, file.getPath())
                    .putExtra(PLKDownloader.OBJECT, "gallery 128, photo 1");
            // Robolectric does not run a service from an intent by itself, so the test drives its
            // lifecycle by hand: create, then one start command with flags 0 and start id 1.
            Robolectric.buildIntentService(PLKDownloader.class, work).create().startCommand(0, 1);
            waitUntil(() -> done[0] != null);
            // DOWNLOADED falls back to false if the extra is absent, and file.length() is 0 when
            // no file was written.
            System.out.println("Downloaded: " + done[0].getBooleanExtra(PLKDownloader.DOWNLOADED, false)
                    + ", " + done[0].getStringExtra(PLKDownloader.OBJECT) + " in " + done[0].getStringExtra(PLKDownloader.FILEPATH)
                    + " (" + file.length() + " bytes)");
        } finally {
            // Stopped in finally, so a timed-out wait still shuts the server down; the push part
            // below does not use it.
            server.stop();
        }

        // PLKNotification: registration, then a push handed to the nested Service.
        String[] id = new String[1];
        // The callback writes the registration id into the array slot that the next wait polls.
        PLKNotification.shared().register(activity, "123456789", regId -> id[0] = regId);
        waitUntil(() -> id[0] != null);
        System.out.println("Registration id: " + id[0]);

        app.registerReceiver(new PLKNotification.Broadcast(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
        // The push is an ordered broadcast of the receive action, carrying its text in the
        // "message" extra.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Gol"), null);
        // Idling the main looper delivers the broadcast, so the receiver has run before its
        // started service is read.
        shadowOf(app.getMainLooper()).idle();
        // Takes the intent the receiver passed to startService; the next line runs the nested
        // Service with it by hand.
        Intent push = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(PLKNotification.Service.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).size() > 0);
        // Looks up the posted notification by id 1.
        Notification posted = shadowOf(manager).getNotification(1);
        System.out.println("Notification: " + shadowOf(posted).getContentTitle() + " " + shadowOf(posted).getContentText());
    }
}
