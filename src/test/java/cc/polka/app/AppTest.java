package cc.polka.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cc.polka.app.Views.NewsPagerFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wordpress.WordPressStandIn;

/**
 * Base of the app's tests: the WordPress stand-in runs for each test and the app points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WordPressStandIn server;

    @Before
    public void startServer() throws Exception {
        server = WordPressStandIn.start();
        System.setProperty("polka.gateway", server.gateway());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Lets the main looper run, with real time for the background work, until done holds.
     */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The list of the pager's page, once its answer has been shown.
     */
    protected static ListView loadedPage(MainActivity activity, int page) {
        NewsPagerFragment pager = (NewsPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View[] root = new View[1];
        waitUntil(() -> {
            android.support.v4.app.Fragment f = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            root[0] = f == null ? null : f.getView();
            return root[0] != null && root[0].findViewById(R.id.loadingPanel).getVisibility() == View.GONE;
        });
        return (ListView) root[0].findViewById(android.R.id.list);
    }
}
