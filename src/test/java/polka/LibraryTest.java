/*
 * Unit tests of the polka library on a bare Activity. They cover list, grid and pager adapters
 * that inflate one layout and call back to bind, the horizontal page scroller, the scroll
 * paginator, the video thumbnail helper and the time text. The adapter tests log each callback
 * into a shared list as "created n" or "bound n" to check which calls happen and in what order.
 */
package polka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.polka.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import polka.adapters.PLKGridViewAdapter;
import polka.adapters.PLKListViewAdapter;
import polka.adapters.PLKPagerAdapter;
import polka.ui.scroll.PLKHorizontalScrollPager;
import polka.ui.scroll.PLKScrollViewPaginator;
import polka.utils.PLKString;
import polka.utils.PLKVideo;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * call log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Measures with exact specs and lays out by hand, since nothing here is drawn; without it
     * lists and pagers create no child views.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Adds 40 items. Row 0 with no old view is inflated and bound, and row 1 given row 0 as its
     * old view is only bound, overwriting the title with "item 1". Then the list is laid out at
     * 300 by 500, so only the first rows exist as children.
     */
    private void checkRows(ArrayAdapter<Object> adapter, AbsListView list) {
        for (int i = 0; i < 40; i++) {
            adapter.add("item " + i);
        }
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        assertEquals("[created 0, bound 0, bound 1]", calls.toString());
        assertEquals("item 1", ((TextView) row.findViewById(R.id.titulo)).getText());
        list.setAdapter(adapter);
        layout(list, 300, 500);
    }

    private void bind(int position, View row, Object item, String what) {
        calls.add(what + " " + position);
        ((TextView) row.findViewById(R.id.titulo)).setText(item.toString());
    }

    @Test
    public void listAdapterInflatesRowsOnceBindsThemAlwaysAndFindsVisibleRows() {
        ListView list = new ListView(activity);
        list.addHeaderView(new View(activity));
        PLKListViewAdapter adapter = new PLKListViewAdapter(activity, R.layout.gallery_cell, new PLKListViewAdapter.Listener() {
            public void onAdapterCreateView(int position, View row, Object o) { calls.add("created " + position); }
            public void onAdapterCreatedView(int position, View row, Object o) { bind(position, row, o, "bound"); }
        });
        checkRows(adapter, list);
        // Child 0 is the header, so position 0 maps to child 1; item 39 is off screen and gives
        // null.
        assertSame(list.getChildAt(1), adapter.getViewByPosition(list, 0));
        assertEquals("item 0", ((TextView) adapter.getViewByPosition(list, 0).findViewById(R.id.titulo)).getText());
        assertNull(adapter.getViewByPosition(list, 39));
    }

    @Test
    public void gridAdapterInflatesCellsOnceBindsThemAlwaysAndFindsVisibleCells() {
        GridView grid = new GridView(activity);
        grid.setNumColumns(2);
        PLKGridViewAdapter adapter = new PLKGridViewAdapter(activity, R.layout.gallery_cell, new PLKGridViewAdapter.Listener() {
            public void onAdapterCreateView(int position, View row, Object o) { calls.add("created " + position); }
            public void onAdapterCreatedView(int position, View row, Object o) { bind(position, row, o, "bound"); }
        });
        checkRows(adapter, grid);
        // Item 3 is within the laid-out cells of the two-column grid, while item 39 is not.
        assertEquals("item 3", ((TextView) adapter.getViewByPosition(grid, 3).findViewById(R.id.titulo)).getText());
        assertNull(adapter.getViewByPosition(grid, 39));
    }

    @Test
    public void pagerAdapterInflatesBindsAndRemovesPages() {
        ViewPager pager = new ViewPager(activity);
        PLKPagerAdapter adapter = new PLKPagerAdapter(activity, R.layout.gallery_cell, (position, view, o) -> bind(position, view, o, "page"));
        for (int i = 0; i < 5; i++) {
            adapter.add("page " + i);
        }
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        layout(pager, 300, 500);
        // Only page 0 and its neighbour exist at first. Jumping to page 3 keeps pages 2, 3 and 4
        // and removes the rest.
        assertEquals(2, pager.getChildCount());
        pager.setCurrentItem(3, false);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(((TextView) pager.getChildAt(i).findViewById(R.id.titulo)).getText().toString());
        }
        // Sorted because child order need not match page order.
        shown.sort(null);
        assertEquals("[page 2, page 3, page 4]", shown.toString());
    }

    private static void drag(View view, int from, int to) {
        long now = SystemClock.uptimeMillis();
        // Each drag is down, a move at the start point, a move to the end point and up, all with
        // the same event time and at height 50.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], 50, 0));
        }
    }

    @Test
    public void horizontalPagerTurnsOnePageForADragOverATenthOfItsWidth() {
        PLKHorizontalScrollPager pager = new PLKHorizontalScrollPager(activity);
        LinearLayout pages = new LinearLayout(activity);
        // Content 3000 wide in a 1000-wide pager gives three pages.
        pager.addView(pages, 3000, 100);
        layout(pager, 1000, 100);
        int[] page = {-1};
        pager.setListener(p -> page[0] = p);
        pager.initialize(3);

        // Each entry is start x, end x and expected page. From page 0: a 150 px left drag turns to
        // 1, a 50 px one stays on 1, two more 150 px drags give 2 and then stay on 2 as the last
        // page. Right drags give 1, 0 and then stay on 0.
        int[][] drags = {{600, 450, 1}, {600, 550, 1}, {600, 450, 2}, {600, 450, 2}, {400, 550, 1}, {400, 550, 0}, {400, 550, 0}};
        for (int[] d : drags) {
            drag(pager, d[0], d[1]);
            assertEquals(d[2], page[0]);
        }
        pager.scrollToPage(2);
        assertEquals(2, page[0]);
        long now = SystemClock.uptimeMillis();
        // A tap without movement reports the current page 2 again.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 900, 50, 0));
        assertEquals(2, page[0]);
    }

    @Test
    public void paginatorFiresOnceNearTheEndUntilStoppedAndKeepsItsFooter() {
        ListView list = new ListView(activity);
        int[] fired = {0};
        PLKScrollViewPaginator paginator = new PLKScrollViewPaginator(activity, list, R.layout.gallery_cell, () -> fired[0]++);
        // The paginator adds its footer to the list when constructed.
        assertEquals(1, list.getFooterViewsCount());

        // Arguments are first visible item, visible count and total count. By the third scroll
        // near the end it has fired exactly once, since it does not fire again while loading.
        paginator.onScroll(list, 0, 5, 20);
        paginator.onScroll(list, 13, 5, 20);
        paginator.onScroll(list, 14, 5, 20);
        assertEquals(1, fired[0]);
        // stopLoading re-arms it, so the same scroll fires again.
        paginator.stopLoading();
        paginator.onScroll(list, 14, 5, 20);
        assertEquals(2, fired[0]);

        paginator.stopLoading();
        // While disabled it does not fire and the footer is removed; enabling puts the footer
        // back.
        paginator.setEnabled(false);
        paginator.onScroll(list, 15, 5, 20);
        assertEquals(2, fired[0]);
        assertEquals(0, list.getFooterViewsCount());
        paginator.setEnabled(true);
        assertEquals(1, list.getFooterViewsCount());

        // After invalidate, a scroll near the end fires nothing and the footer is gone.
        paginator.invalidate();
        paginator.onScroll(list, 15, 5, 20);
        assertEquals(2, fired[0]);
        assertEquals(0, list.getFooterViewsCount());

        ListView other = new ListView(activity);
        // Built without a listener; the one set afterwards still fires, and a one-item list counts
        // as at its end.
        PLKScrollViewPaginator late = new PLKScrollViewPaginator(activity, other, R.layout.gallery_cell);
        late.setListener(() -> fired[0]++);
        late.onScroll(other, 0, 0, 1);
        assertEquals(3, fired[0]);
    }

    @Test
    public void videoThumbnailComesFromTheMediaRetriever() {
        String path = activity.getCacheDir() + "/goal.mp4";
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1,000,000 microseconds, one second into the 2000 ms clip; a
        // path with no metadata must give null.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);

        Bitmap thumbnail = PLKVideo.getThumbnailFromVideoPath(path);
        assertEquals(320, thumbnail.getWidth());
        assertEquals(180, thumbnail.getHeight());
        assertNull(PLKVideo.getThumbnailFromVideoPath(activity.getCacheDir() + "/none.mp4"));
    }

    @Test
    public void timeAgoSaysEachUnitInSpanish() {
        long minute = 60000, now = System.currentTimeMillis();
        // now is read once before the loop, and getTimeAgo reads the clock later, so each gap
        // grows by a few milliseconds. The 5000 ms margins keep each case in its unit: 120 minutes
        // plus 5 s gives 2 horas, 31 days gives 1 mes, and 800 days gives 800/365 = 2 años.
        long[] ago = {5000, minute + 5000, 5 * minute + 5000, 120 * minute + 5000, 3 * 1440 * minute, 31 * 1440 * minute, 800 * 1440 * minute};
        String[] text = {"hace un momento", "hace 1 minuto", "hace 5 minutos", "hace 2 horas", "hace 3 días", "hace 1 mes", "hace 2 años"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(text[i], PLKString.getTimeAgo(now - ago[i], activity));
        }
        // Only null and zero length count as empty; a single space does not.
        assertTrue(PLKString.isEmpty(null) && PLKString.isEmpty("") && !PLKString.isEmpty(" "));
    }
}
