/*
 * Shows OK-only alert dialogs and keeps at most one progress loader in a static field. loaderShow
 * replaces any loader still up, and loaderHide dismisses it and clears the field.
 */
package polka.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Alerts and the one progress loader of the app.
 */
public class PLKAlert {

    /**
     * Shared by every activity; it holds the loader on screen, or null when none is shown.
     */
    private static ProgressDialog loader = null;

    public static AlertDialog alertViewWithTitle(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static AlertDialog alertViewErrorWithMessage(Context context, String message) {
        return alertViewWithTitle(context, "Error", message);
    }

    public static void loaderShow(Activity activity) {
        // Hides the previous loader first; otherwise a second call would leave the earlier dialog
        // showing with no reference left to dismiss it.
        loaderHide();
        loader = ProgressDialog.show(activity, null, "Cargando...", true);
    }

    public static void loaderHide() {
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }
}
