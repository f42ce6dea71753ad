/*
 * Walks ProfileTutorialActivity's first-run choices against the site server: logging in by email,
 * registering, skipping, and drawing the progress indicator. The pages sit in a ViewFlipper on one
 * screen, so page looks views up across the whole screen. Logging in and skipping must finish the
 * screen and start MainActivity. Registering must instead bring up the login page with the email
 * filled in and no user logged in.
 */
package se.solrovex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.solrovex.AppTestBase;
import se.solrovex.R;
import se.solrovex.manager.Manager;

public class FirstRunTest extends AppTestBase {

    /**
     * Set up in a field initializer, so JUnit's new object for each test method gets a freshly
     * created, started and resumed screen.
     */
    private final ProfileTutorialActivity mScreen =
            Robolectric.buildActivity(ProfileTutorialActivity.class).setup().get();

    private View page(int id) {
        return mScreen.findViewById(id);
    }

    private static void type(View page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    /**
     * Both the screen finishing and MainActivity being the next started activity are required.
     */
    private void assertLeftForTheMainScreen() {
        assertTrue(mScreen.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingInByEmailLeadsToTheMainScreen() throws Exception {
        page(R.id.btn_login).performClick();
        assertEquals(1, ((ViewFlipper) page(R.id.flipper)).getDisplayedChild());
        final View login = page(R.id.tutorial_fragment_2);
        final View button = login.findViewById(R.id.btn_login_manual);

        // With the password typed first, only the email decides the button: the first email keeps
        // it disabled and the full one enables it.
        type(login, R.id.edt_password, "hemligt1");
        type(login, R.id.edt_email, "anna@example");
        assertFalse(button.isEnabled());
        type(login, R.id.edt_email, "anna@example.com");
        assertTrue(button.isEnabled());

        button.performClick();
        // Login finishes on another thread, so the test waits for the screen to finish before
        // asking the user manager.
        waitFor(mScreen::isFinishing);
        assertTrue(Manager.getUserManager().isLoggedIn());
        assertLeftForTheMainScreen();
    }

    @Test
    public void registeringLeadsToTheLoginFormWithTheEmail() throws Exception {
        page(R.id.btn_register).performClick();
        final View register = page(R.id.tutorial_fragment_3);
        assertEquals(View.VISIBLE, register.getVisibility());
        type(register, R.id.edt_email, "cilla@example.com");
        type(register, R.id.edt_password, "losenord1");
        type(register, R.id.edt_password_repeat, "losenord1");

        register.findViewById(R.id.btn_register_manual).performClick();
        // Registering answers with a dialog. Pressing its positive button and then running the
        // main looper once more brings up the login page.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        final View login = page(R.id.tutorial_fragment_2);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("cilla@example.com", ((EditText) login.findViewById(R.id.edt_email)).getText().toString());
        assertFalse(Manager.getUserManager().isLoggedIn());
    }

    @Test
    public void skippingLeadsToTheMainScreen() {
        page(R.id.btn_skip).performClick();
        assertLeftForTheMainScreen();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProgressDotShowsOnItsTrack() {
        // Measured without limits and laid out at its own size, then drawn into a bitmap of that
        // size. The drawn pixel half the dot's width from the left, at the vertical middle, must
        // equal the centre pixel of the dot image.
        final View indicator = page(R.id.indicator);
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        final Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));

        final Bitmap dot = BitmapFactory.decodeResource(mScreen.getResources(), R.drawable.tutorial_indicator_circle);
        assertEquals(dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2),
                drawn.getPixel(dot.getWidth() / 2, indicator.getHeight() / 2));
    }
}
