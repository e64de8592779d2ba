/*
 * Tests the news pages against AppTest's local server. Expected titles, links and ids come from
 * posts the test fetches itself through PLKJSONRequest from the same server, so they follow the
 * server's data rather than fixed strings. It also covers row recycling, recreation, a failed
 * request, tab and pager sync, the detail screen and sharing.
 */
package cc.polka.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.polka.app.Views.NewsExtendedView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import polka.utils.PLKString;

public class NewsTest extends AppTest {

    /**
     * Requests a category's posts the way the pages do; a failed request passes null, and
     * r.toString() then throws and fails the test.
     */
    private JSONArray posts(String slug) throws Exception {
        String[] answer = new String[1];
        polka.net.PLKJSONRequest.request(server.gateway() + "posts/?per_page=30&filter[category_name]=" + slug, r -> answer[0] = r.toString());
        waitUntil(() -> answer[0] != null);
        return new JSONArray(answer[0]);
    }

    private static String timeAgo(JSONObject post, MainActivity activity) throws Exception {
        // The expected time text parses the post's zone-less date in the default time zone and
        // passes it to getTimeAgo.
        return PLKString.getTimeAgo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(post.getString("date")).getTime(), activity);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListShowsTheNewestPostInTheHeaderAndTheRestAsRows() throws Exception {
        MainActivity activity = launch();
        ListView list = loadedPage(activity, 0);
        JSONArray posts = posts("noticias-apf");

        // Child 0 is the header, which shows the newest post; list rows start at adapter position
        // 1.
        View header = list.getChildAt(0);
        assertEquals(posts.getJSONObject(0).getJSONObject("title").getString("rendered"), text(header, R.id.texto_slider));
        assertEquals(timeAgo(posts.getJSONObject(0), activity), text(header, R.id.fecha_header));
        // The count includes the header, so post i appears at adapter position i.
        assertEquals(posts.length(), list.getCount());
        for (int i = 1; i < posts.length(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(posts.getJSONObject(i).getJSONObject("title").getString("rendered"), text(row, R.id.titulo));
            assertEquals(timeAgo(posts.getJSONObject(i), activity), text(row, R.id.fecha_news));
        }

        // A post with no image, bound to a recycled row, still shows its own title.
        View recycled = list.getAdapter().getView(1, null, list);
        ((ArrayAdapter<Object>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .add(new JSONObject().put("title", new JSONObject().put("rendered", "Sin foto")).put("date", "2026-01-01T10:00:00"));
        // The added post sits at position posts.length because the header occupies position 0;
        // binding it into the reused row must overwrite the old title even though the post has no
        // image.
        list.getAdapter().getView(posts.length(), recycled, list);
        assertEquals("Sin foto", text(recycled, R.id.titulo));
    }

    @Test
    public void recreatedActivityGetsItsPagesBack() {
        // recreate() destroys and rebuilds the activity. The first page must reload its three
        // items, and the tab count must stay four rather than grow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(3, loadedPage(activity, 0).getCount());
        assertEquals(4, activity.getActionBar().getTabCount());
    }

    @Test
    public void failedRequestShowsTheConnectionAlertAndKeepsTheLoadingPanel() {
        // Stopped before launch, so the first page's request fails: the connection alert appears,
        // the loading panel stays visible and the list stays hidden.
        server.stop();
        MainActivity activity = launch();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Hay un error con tu conexión de internet. Intenta nuevamente.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = launch();
        ActionBar bar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // Selecting a tab moves the pager, and moving the pager selects the tab; page 3 then loads
        // its three items.
        bar.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, bar.getSelectedNavigationIndex());
        assertEquals(3, loadedPage(activity, 3).getCount());
    }

    @Test
    public void headerAndRowsOpenTheirPostInTheDetail() throws Exception {
        MainActivity activity = launch();
        ListView list = loadedPage(activity, 1);
        JSONArray posts = posts("seleccion-absoluta");

        // The header opens the detail with the post's link in "url", and a row passes the post id
        // in "news_id"; row position 2 is post 2 because the header is position 0.
        list.getChildAt(0).performClick();
        Intent fromHeader = shadowOf(activity).getNextStartedActivity();
        assertEquals(posts.getJSONObject(0).getString("link"), fromHeader.getStringExtra("url"));

        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent fromRow = shadowOf(activity).getNextStartedActivity();
        JSONObject post = posts.getJSONObject(2);
        assertEquals(post.getInt("id"), fromRow.getIntExtra("news_id", 0));

        NewsExtendedView detail = Robolectric.buildActivity(NewsExtendedView.class, fromRow).setup().get();
        assertEquals(post.getJSONObject("title").getString("rendered"), text(detail.getWindow().getDecorView(), R.id.title_news_extended));
        // The detail body is the post's HTML content reduced to plain text by Html.fromHtml.
        assertEquals(android.text.Html.fromHtml(post.getJSONObject("content").getString("rendered")).toString(),
                text(detail.getWindow().getDecorView(), R.id.body_news_extended));
        assertEquals(timeAgo(post, activity), text(detail.getWindow().getDecorView(), R.id.fecha));
        assertEquals(post.getJSONObject("title").getString("rendered"), detail.getActionBar().getTitle().toString());
    }

    @Test
    public void shareSendsThePostLinkThroughAChooser() throws Exception {
        MainActivity activity = launch();
        loadedPage(activity, 0).getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        NewsExtendedView detail = Robolectric.buildActivity(NewsExtendedView.class, open).setup().get();

        // Share must start a chooser wrapping a text/plain ACTION_SEND. Its text, subject and
        // title come from the opening intent's "url", "titulo" and "cuerpo" extras.
        shadowOf(detail).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(open.getStringExtra("url"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(open.getStringExtra("titulo"), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(open.getStringExtra("cuerpo"), send.getStringExtra(Intent.EXTRA_TITLE));
    }
}
