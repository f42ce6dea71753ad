/*
 * Prints the app's first screen from the JVM. It reads the port out of the api_base_url setting,
 * starts a SiteServer on that port, and launches the package's launcher activity through
 * Robolectric. It then walks the visible view tree, printing each non-empty text and each image's
 * intrinsic size, and stops the server at the end. The Config annotation makes the app
 * AoSApplication rather than TestApp, so the server started here is the only one.
 */
package se.solrovex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.solrovex.stub.SiteServer;

/**
 * The README's start command: the host's part. Starts the stand-in site server on the port that
 * the api_base_url setting names, then the app as Android does (AoSApplication, then the
 * manifest's launcher activity) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AoSApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final String port = RuntimeEnvironment.getApplication().getString(R.string.api_base_url)
                .replaceAll(".*:(\\d+).*", "$1");
        final SiteServer server = new SiteServer(Integer.parseInt(port));
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume, so its view tree exists
        // before it is printed.
        final Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Site server: " + server.getBaseUrl());
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view is printed as text or as an image, never both, and groups are still walked into.
        // The indent stays the same at every depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "image: " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
