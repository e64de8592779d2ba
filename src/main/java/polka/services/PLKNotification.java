/*
 * Wires Google Cloud Messaging into an app in two halves. On the sending side, the singleton's
 * register method gets a registration id. It reuses an id saved in private shared preferences when
 * the same app version stored it; otherwise it fetches a new id on an AsyncTask and saves it.
 * Either way, the id goes to the Listener. On the receiving side, Broadcast forwards each incoming
 * intent as a wakeful service start to serviceClass, or to the nested Service when none is set.
 * Service then posts a local notification that opens the app's launch activity.
 */
package polka.services;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.EventListener;

import polka.utils.PLKString;

public class PLKNotification {

    public interface Listener extends EventListener {
        void onRegisterComplete(String regId);
    }

    private static final String LOG_TAG = "polka.net.PLKNotification";
    private static PLKNotification instance = null;

    /**
     * Lets an app route incoming messages to its own IntentService subclass. It is read on every
     * broadcast, so set it before messages can arrive.
     */
    public static Class serviceClass = null;
    public static PLKNotification shared() {
        if (instance == null) {
            instance = new PLKNotification();
        }
        return instance;
    }

    public static class Broadcast extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only picks the target. startWakefulService holds a wake lock until the
            // service calls completeWakefulIntent with the same intent.
            Class service = (serviceClass != null) ? serviceClass : Service.class;
            ComponentName comp = new ComponentName(context.getPackageName(), service.getName());
            startWakefulService(context, intent.setComponent(comp));
            setResultCode(Activity.RESULT_OK);
        }
    }

    public static class Service extends IntentService {
        public Service(String name) {
            super(name);
        }
        public Service() {
            super("polka.services.PLKNotification.Service");
        }
        @Override
        protected void onHandleIntent(Intent intent) {
            // The three recognised GCM message types all post the same notification. Any other
            // type, or empty extras, posts nothing.
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    sendNotification(extras);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification(extras);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    sendNotification(extras);
                }
            }
            // Runs on every path, empty extras included, so the wake lock taken in
            // Broadcast.onReceive is always released.
            Broadcast.completeWakefulIntent(intent);
        }
        public void sendNotification(Bundle extras) {
            Log.d(LOG_TAG, "PLKNotification received:" + extras.toString());
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses and
            // refreshes one PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle("Notification.")
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentText("New activity");

            mBuilder.setContentIntent(contentIntent);
            // Fixed id 1, so each new message replaces the previous notification instead of adding
            // another.
            notificationManager.notify(1, mBuilder.build());
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private GoogleCloudMessaging gcm = null;
    /**
     * Static and set by every register call; the two-argument overload passes null, which clears
     * any listener set earlier through setListener.
     */
    protected static Listener listener = null;

    protected String senderID = null;
    protected Context context = null;

    public void setListener(Listener l) {
        listener = l;
    }
    public void register(Activity activity, String senderID) {
        register(activity, senderID, null);
    }
    /**
     * Stores context and senderID for getGCMPreferences and RegisterTask, so it must run before
     * either is used. With a valid saved id, the listener is called before register returns.
     * Otherwise it is called later on the main thread, once the background registration ends.
     */
    public void register(Activity activity, String senderID, Listener l) {

        context = activity.getApplicationContext();
        this.senderID = senderID;
        listener = l;

        if (checkPlayServices(activity)) {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(activity);
            }
            String regid = getSavedRegistrationId();
            if (PLKString.isEmpty(regid)) {
                new RegisterTask().execute();
            } else if (listener != null) {
                listener.onRegisterComplete(regid);
            }
        } else {
            Log.i(LOG_TAG, "No valid Google Play Services APK found.");
        }
    }
    private boolean checkPlayServices(Activity activity) {
        // Relies on context, which register assigns before calling this. Any non-success code
        // yields false, even when a recoverable error dialog is shown; nothing here retries
        // registration after the user resolves it.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean isAvailable = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(LOG_TAG, "This device is not supported.");
            }
            isAvailable = false;
        }
        return isAvailable;
    }
    // A saved registration is only valid for the app version that created it
    private String getSavedRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (PLKString.isEmpty(registrationId)) {
            Log.i(LOG_TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Integer.MIN_VALUE is the default, so an id saved with no version is treated as stale
            // unless the current version code happens to equal it.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
                Log.i(LOG_TAG, "Registration ID changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup failure into an unchecked exception, which then propagates
            // out of register or the background task.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    private SharedPreferences getGCMPreferences() {
        return context.getSharedPreferences("polka.utils.PLKNotification", Context.MODE_PRIVATE);
    }

    /**
     * doInBackground makes the blocking gcm.register call off the main thread and saves the id
     * with the current version code; onPostExecute reports it on the main thread. On IOException
     * nothing is saved, regid stays null, and the listener receives null.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Void> {

        protected String regid = null;

        @Override
        protected Void doInBackground(Void... args) {
            try {
                regid = gcm.register(senderID);

                final SharedPreferences prefs = getGCMPreferences();
                int appVersion = getAppVersion();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PROPERTY_REG_ID, regid);
                editor.putInt(PROPERTY_APP_VERSION, appVersion);
                // commit writes synchronously, which is why it runs here on the background thread.
                editor.commit();

            } catch (IOException ex) {
                Log.e(LOG_TAG, "Error: " + ex.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            if (listener != null) {
                listener.onRegisterComplete(regid);
            }
        }
    }
}
