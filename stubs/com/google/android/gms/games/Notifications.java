// Stand-in for Google Play Services' games Notifications type, which no registry serves:
// PLKNotification only names its class.
package com.google.android.gms.games;

public interface Notifications {
}
