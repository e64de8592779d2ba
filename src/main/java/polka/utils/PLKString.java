/*
 * Provides a null-or-empty check and a Spanish relative-time text built from the gap between a
 * given millisecond time and now.
 */
package polka.utils;

import android.content.Context;

/**
 * Text helpers.
 */
public class PLKString {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Spanish "time ago" text for a time in milliseconds, such as "hace 5 minutos".
     */
    public static String getTimeAgo(long time, Context context) {
        long diff = System.currentTimeMillis() - time;
        // A time in the future gives a negative diff and also lands here.
        if (diff < MINUTE) {
            return "hace un momento";
        }
        if (diff < HOUR) {
            return plural(diff / MINUTE, "minuto");
        }
        if (diff < DAY) {
            return plural(diff / HOUR, "hora");
        }
        // Months count as 30 days: 45 days gives 45/30 = 1, "hace 1 mes"; 300 days gives "hace 10
        // meses"; 360 to 364 days give "hace 12 meses".
        if (diff < 30 * DAY) {
            return plural(diff / DAY, "día");
        }
        if (diff < 365 * DAY) {
            // Written out instead of using plural because the plural of "mes" is "meses", not
            // "mess".
            return diff / (30 * DAY) == 1 ? "hace 1 mes" : "hace " + diff / (30 * DAY) + " meses";
        }
        // Example: 800 days gives 800/365 = 2, "hace 2 años".
        return plural(diff / (365 * DAY), "año");
    }

    private static String plural(long n, String unit) {
        return "hace " + n + " " + unit + (n == 1 ? "" : "s");
    }
}
