package cc.polka.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wordpress.WordPressStandIn;

/**
 * The app's start: the WordPress stand-in, then MainActivity as the launcher opens it, and what
 * its screen shows once the news have come. Run by `mvn -q test -Papp`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WordPressStandIn server = WordPressStandIn.start();
        // Set before the activity is built, so the value is in place when MainActivity starts.
        System.setProperty("polka.gateway", server.gateway());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // Waits until the loading panel is GONE, then idles the main looper so that tasks
            // posted meanwhile run before the screen is read.
            AppTest.waitUntil(() -> activity.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
            shadowOf(activity.getMainLooper()).idle();

            ActionBar bar = activity.getActionBar();
            StringBuilder screen = new StringBuilder("Action bar: " + bar.getTitle() + "\nTabs:");
            for (int i = 0; i < bar.getTabCount(); i++) {
                // The selected tab is bracketed: with three tabs A, B and C and the second
                // selected, this gives " A [B] C".
                screen.append(i == bar.getSelectedNavigationIndex() ? " [" + bar.getTabAt(i).getText() + "]" : " " + bar.getTabAt(i).getText());
            }
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            View header = list.getChildAt(0);
            screen.append("\nHeader: ").append(text(header, R.id.texto_slider)).append(" (").append(text(header, R.id.fecha_header)).append(")");
            // Index 0 is skipped because child 0 was read as the header; getView with a null
            // convertView builds every row, including any that are off screen.
            for (int i = 1; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                screen.append("\nRow: ").append(text(row, R.id.titulo)).append(" (").append(text(row, R.id.fecha_news)).append(")");
            }
            System.out.println(screen);
        } finally {
            server.stop();
        }
    }

    /**
     * Throws if the view has no such id (null) or it is not a TextView.
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
