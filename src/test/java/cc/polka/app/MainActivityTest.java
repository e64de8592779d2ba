/*
 * Checks the screen MainActivity starts on right after setup: the news pager in the content frame,
 * an action bar in tab mode with its four tabs in order, and a drawer list of ten rows. It does
 * not extend AppTest, so no local server runs and only what setup builds is checked.
 */
package cc.polka.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.ListView;

import cc.polka.app.Views.NewsPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheNewsPagerWithItsTabsAndTheDrawerRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsPagerFragment);
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        // The order matters: tab i is compared with entry i.
        String[] tabs = {"APF", "LA SELECCION", "PRIMERA", "ARBITROS"};
        assertEquals(tabs.length, bar.getTabCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], bar.getTabAt(i).getText());
        }
        ListView drawer = (ListView) activity.findViewById(R.id.menu_list);
        // Counts the adapter's rows, not the visible child views.
        assertEquals(10, drawer.getAdapter().getCount());
    }
}
