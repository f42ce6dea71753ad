package se.solrovex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import se.solrovex.api.AoSApi;
import se.solrovex.stub.SiteServer;

/** Runs the app against its stand-in site server; requests finish on other threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void stopServer() throws Exception {
        // Each test's app starts its own server in TestApp.onCreate, so each test stops it.
        TestApp.sServer.stop();
        // The menu is cached for the life of the process, which the tests share.
        final Field menu = AoSApi.Menu.class.getDeclaredField("mMenu");
        menu.setAccessible(true);
        // The field is static, hence the null target.
        menu.set(null, null);
        // So is Crouton's queue, which an earlier test's screens that never ended would hold up.
        Crouton.cancelAllCroutons();
    }

    /** The site content the stand-in server serves at the path, open to change. */
    protected static JsonNode siteContent(String path) throws Exception {
        final Field site = SiteServer.class.getDeclaredField("mSite");
        site.setAccessible(true);
        // Returns the node the server itself reads from, so a test's edits change what it serves
        // next. A path missing under "content" gives null.
        return ((JsonNode) site.get(TestApp.sServer)).get("content").get(path);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Work posted to the main looper runs only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass after the condition holds, so work posted by the last step has run before
        // the assertions; waitFor(() -> true) thus just idles once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts; null when no view in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
