/*
 * Drives MainActivity's navigation drawer against AppTest's local server. The home button opens
 * and closes the drawer, and each drawer row swaps the content fragment or starts an activity.
 * Back returns to the news pager and then finishes the activity. PositionWebView loads its page,
 * and the four social buttons send either an app intent or a web URL depending on which packages
 * and intent filters the shadow package manager reports.
 */
package cc.polka.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cc.polka.app.Views.Gallery.GalleryList;
import cc.polka.app.Views.NewsList;
import cc.polka.app.Views.NewsPagerFragment;
import cc.polka.app.Views.PositionsTable.PositionWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

public class DrawerTest extends AppTest {

    private static Fragment content(MainActivity activity) {
        // Fragment changes from a tap are committed asynchronously; without running them first,
        // findFragmentById would still return the previous fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tapRow(MainActivity activity, int position) {
        ListView rows = (ListView) activity.findViewById(R.id.menu_list);
        // No row view is passed, and the same number serves as position and id.
        rows.performItemClick(null, position, position);
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawer() {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View menu = activity.findViewById(R.id.menu);

        // Robolectric draws no frames, so the test runs the drawer's slide as each frame would.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // computeScroll advances the drawer's scroller once per poll until the slide finishes.
        waitUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(menu); });
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Waits until no part of the drawer is visible, not only until it is flagged as closing.
        waitUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(menu); });
    }

    @Test
    public void eachRowOpensItsContentAndBackReturnsToTheNews() {
        MainActivity activity = launch();
        Fragment news = content(activity);
        assertTrue(news instanceof NewsPagerFragment);

        tapRow(activity, 2);
        // Row 2 starts PositionWebView as a new activity instead of replacing the content
        // fragment.
        assertEquals(PositionWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapRow(activity, 3);
        assertTrue(content(activity) instanceof GalleryList);
        // The gallery removes the action bar tabs; returning to row 1 reuses the same news
        // fragment instance and puts all four tabs back.
        assertEquals(0, activity.getActionBar().getTabCount());
        tapRow(activity, 1);
        assertSame(news, content(activity));
        assertEquals(4, activity.getActionBar().getTabCount());

        String[] newest = {"La Sub 20 viaja al Sudamericano", "Intermedia: final del torneo",
                "Futsal FIFA: Paraguay a semifinales", "Torneo Sub 19: resultados", "La Albirroja femenina clasifica"};
        // Rows 5 to 9 each open a NewsList whose header shows the newest post of its category as
        // served by the local server; each wait lets that list's request finish before its text is
        // read.
        for (int i = 0; i < newest.length; i++) {
            tapRow(activity, 5 + i);
            Fragment list = content(activity);
            assertTrue(list instanceof NewsList);
            waitUntil(() -> list.getView().findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
            assertEquals(newest[i], ((TextView) list.getView().findViewById(R.id.texto_slider)).getText().toString());
        }
        tapRow(activity, 4);
        assertTrue(content(activity) instanceof NewsList);

        // After row 4 replaced the news, the first back returns to the same news fragment and the
        // second finishes the activity.
        activity.onBackPressed();
        assertSame(news, content(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionsTableLoadsTheStandingsWithJavaScriptInTheView() {
        PositionWebView table = Robolectric.buildActivity(PositionWebView.class).setup().get();
        WebView web = (WebView) table.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);

        // The table page is loaded with JavaScript on and a WebViewClient set.
        assertEquals("http://www.apf.org.py/tablas", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadow.getWebViewClient());
    }

    /**
     * Clicks the buttons in a fixed order, so index 0 to 3 in the result are the four networks in
     * that order; getNextStartedActivity consumes each intent as it is read.
     */
    private static List<Intent> tapSocialButtons(MainActivity activity) {
        List<Intent> started = new ArrayList<Intent>();
        for (int id : new int[] {R.id.facebook, R.id.twitter, R.id.instagram, R.id.youtube}) {
            activity.findViewById(id).performClick();
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        return started;
    }

    /**
     * Registers an activity in the given package that handles ACTION_VIEW with the DEFAULT
     * category for one URI scheme, so intents of that scheme resolve to it.
     */
    private static void addViewer(String pkg, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void socialButtonsOpenTheWebPageWhereTheirAppIsMissing() {
        // With activity checking on, startActivity throws when nothing resolves, so every intent
        // recorded here is one that resolved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addViewer("com.android.browser", "http");
        addViewer("com.android.browser", "https");
        List<Intent> started = tapSocialButtons(launch());

        // Only a browser for http and https exists, so each button falls back to its web URL.
        assertEquals("https://facebook.com/pages/exampleclub/100000000000001", started.get(0).getDataString());
        assertEquals("https://twitter.com/ExampleClub", started.get(1).getDataString());
        assertEquals("http://instagram.com/exampleclub", started.get(2).getDataString());
        assertEquals("http://youtube.com/ExampleClubTV", started.get(3).getDataString());
    }

    @Test
    public void socialButtonsOpenTheirAppWhereInstalled() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Here one network's package is installed with an fb-scheme viewer, and others have
        // viewers in their own packages. Their intents then use the app URI or name the app's
        // package explicitly; index 1 is not checked.
        addViewer("com.android.browser", "https");
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        addViewer("com.facebook.katana", "fb");
        addViewer("com.instagram.android", "http");
        addViewer("com.google.android.youtube", "https");
        List<Intent> started = tapSocialButtons(launch());

        assertEquals("fb://page/100000000000001", started.get(0).getDataString());
        assertEquals("http://instagram.com/_u/exampleclub", started.get(2).getDataString());
        assertEquals("com.instagram.android", started.get(2).getPackage());
        assertEquals("https://www.youtube.com/channel/ExampleClubTV", started.get(3).getDataString());
        assertEquals("com.google.android.youtube", started.get(3).getPackage());
    }
}
