/*
 * Tests the gallery screen opened from drawer row 3 against AppTest's local server. The list shows
 * each gallery post's title and loads its image, and failed requests show Spanish alerts. Tapping
 * a gallery shows a progress loader while its photos are fetched, then starts GalleryPhoto with
 * the photos as a JSON extra. A second tap reuses that JSON even with the server down.
 */
package cc.polka.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.polka.app.Views.Gallery.GalleryList;
import cc.polka.app.Views.Gallery.GalleryPhoto;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GalleryTest extends AppTest {

    private static ListView openGalleries(MainActivity activity) {
        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
        activity.getSupportFragmentManager().executePendingTransactions();
        GalleryList galleries = (GalleryList) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The loading panel is hidden once the list's answer has been shown, so waiting on it
        // makes the rows ready.
        waitUntil(() -> galleries.getView().findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return galleries.getListView();
    }

    private static String alert() {
        // Only valid after an alert exists, which is why callers check or wait first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void galleryListShowsTheGalleryPostsWithTitleAndImage() {
        ListView list = openGalleries(launch());

        String[] titles = {"Galería: la Albirroja en Ypané", "Galería: final de Intermedia", "Galería: futsal en el Sudamericano"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.titulo)).getText().toString());
            ImageView image = (ImageView) row.findViewById(R.id.image);
            // Row images arrive asynchronously, so each row waits until its drawable is set.
            waitUntil(() -> image.getDrawable() != null);
        }
    }

    @Test
    public void failedListRequestShowsAnAlert() {
        // The server is down before launch, so the news request fails too and shows its own alert;
        // the wait therefore matches the gallery's message, not just any alert.
        server.stop();
        MainActivity activity = launch();
        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alert().equals("Error inesperado"));
    }

    @Test
    public void tappedGalleryOpensItsPhotosAndASecondTapAsksNoMore() throws Exception {
        MainActivity activity = launch();
        ListView list = openGalleries(activity);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog loader = ShadowDialog.getLatestDialog();
        // The tap must show a ProgressDialog before the request answers.
        assertTrue(loader instanceof ProgressDialog && loader.isShowing());
        Intent[] open = new Intent[1];
        // The intent is saved inside the lambda because getNextStartedActivity consumes it, and a
        // second call would return the next one.
        waitUntil(() -> (open[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertFalse(loader.isShowing());

        GalleryPhoto photos = Robolectric.buildActivity(GalleryPhoto.class, open[0]).setup().get();
        GalleryViewPager pager = (GalleryViewPager) photos.findViewById(R.id.viewer);
        JSONArray json = new JSONArray(open[0].getStringExtra("json"));
        assertEquals(3, json.length());
        // All three photos have views in the pager, each findable by its source_url tag.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < json.length(); i++) {
            assertNotNull(pager.findViewWithTag(json.getJSONObject(i).getString("source_url")));
        }

        // With the server stopped, a second tap still starts the viewer with identical JSON, so
        // the photos of a gallery already opened are not requested again.
        server.stop();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(open[0].getStringExtra("json"), shadowOf(activity).getNextStartedActivity().getStringExtra("json"));
    }

    @Test
    public void failedGalleryRequestHidesTheLoaderAndShowsAnAlert() {
        MainActivity activity = launch();
        ListView list = openGalleries(activity);
        // Stopped after the list has loaded, so only the single gallery's request fails.
        server.stop();

        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader must be dismissed on failure, not left up, before the alert is checked.
        waitUntil(() -> !loader.isShowing());
        assertEquals("Lo sentimos, ha ocurrido un error cargando la galería.", alert());
    }
}
