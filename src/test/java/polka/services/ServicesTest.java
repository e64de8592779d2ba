package polka.services;

import static cc.polka.app.AppTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import wordpress.WordPressStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent download(String url, File file) {
        // A one-element array lets the anonymous receiver hand the reply out, since it cannot
        // assign a local; null means no broadcast has come yet.
        Intent[] done = new Intent[1];
        // Registered before the service starts, so a broadcast sent while startCommand runs is not
        // missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = intent;
            }
        }, new IntentFilter(PLKDownloader.NOTIFICATION));
        Intent work = new Intent(app, PLKDownloader.class).putExtra(PLKDownloader.DESTURL, url)
                .putExtra(PLKDownloader.FILEPATH, file.getPath()).putExtra(PLKDownloader.OBJECT, "photo");
        // create() then startCommand with flags 0 and start id 1 drive the service as the system
        // would; the reply may come later, hence the wait below.
        Robolectric.buildIntentService(PLKDownloader.class, work).create().startCommand(0, 1);
        waitUntil(() -> done[0] != null);
        // The reply must echo the request's path and object tag, which is how a listener matches
        // it to its download.
        assertEquals(file.getPath(), done[0].getStringExtra(PLKDownloader.FILEPATH));
        assertEquals("photo", done[0].getStringExtra(PLKDownloader.OBJECT));
        return done[0];
    }

    @Test
    public void downloaderWritesTheFileAndBroadcastsIt() throws Exception {
        WordPressStandIn server = WordPressStandIn.start();
        try {
            String url = new org.json.JSONArray(new String(new URL(server.gateway() + "media?parent=128").openStream().readAllBytes()))
                    .getJSONObject(0).getString("source_url");
            File file = new File(app.getCacheDir(), "photo.png");

            assertTrue(download(url, file).getBooleanExtra(PLKDownloader.DOWNLOADED, false));
            assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));

            File missing = new File(app.getCacheDir(), "missing.png");
            assertFalse(download(url.replace("photo-", "nothing-"), missing).getBooleanExtra(PLKDownloader.DOWNLOADED, true));
            assertFalse(missing.exists());
        } finally {
            server.stop();
        }
    }

    private static String register(Activity activity, String sender) {
        // The sentinel is "none" rather than null because a failed registration hands null to the
        // callback.
        String[] id = {"none"};
        PLKNotification.shared().register(activity, sender, regId -> id[0] = regId);
        waitUntil(() -> !"none".equals(id[0]));
        return id[0];
    }

    @Test
    public void registrationIsSavedForTheAppVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String id = register(activity, "4815");
        // The GoogleCloudMessaging stub builds an id as package, senders and a random UUID joined
        // by colons, so a fresh registration contains both.
        assertTrue(id.contains("4815") && id.contains(app.getPackageName()));
        // The stub gives a new UUID on each register call, so an equal id shows the saved one was
        // reused.
        assertEquals(id, register(activity, "4815"));
        assertEquals(id, register(activity, "4815"));

        // Raising versionCode to 2 makes the saved id belong to an older version, so a new
        // registration with a new UUID is expected.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertNotEquals(id, register(activity, "4815"));
    }

    @Test
    public void failedRegistrationHandsNullAndSavesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty sender makes the stub throw IOException; calling twice shows that nothing from
        // the first failure is reused.
        assertNull(register(activity, ""));
        assertNull(register(activity, ""));
        assertFalse(app.getSharedPreferences("polka.utils.PLKNotification", 0).contains("regId"));
    }

    private Intent push() {
        // The ordered broadcast takes no receiver permission; idling the main looper delivers it,
        // and the shadow then yields the service intent the receiver started.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Gol"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void broadcastHandsThePushToItsServiceWhichPostsTheNotification() {
        // Registered for the GCM RECEIVE action so that push() reaches it.
        app.registerReceiver(new PLKNotification.Broadcast(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
        Intent intent = push();
        assertEquals(PLKNotification.Service.class.getName(), intent.getComponent().getClassName());
        // A wake lock is expected to be held from the broadcast until the service has done its
        // work.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Robolectric.buildIntentService(PLKNotification.Service.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lock's release is taken as the sign that the service has finished and posted.
        waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Notification.", shadowOf(posted).getContentTitle());
        assertEquals("New activity", shadowOf(posted).getContentText());
        // Tapping the notification is expected to open MainActivity.
        assertEquals("cc.polka.app.MainActivity", shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // With serviceClass set, the same push must start that class instead; it is set back to
        // null for the tests that follow.
        PLKNotification.serviceClass = PLKDownloader.class;
        assertEquals(PLKDownloader.class.getName(), push().getComponent().getClassName());
        PLKNotification.serviceClass = null;
    }
}
