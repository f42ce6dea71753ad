package se.solrovex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Future;

import se.solrovex.AppTestBase;
import se.solrovex.R;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.Favorite;
import se.solrovex.fragment.LoggedOutFragment;
import se.solrovex.fragment.ProfileFragment;
import se.solrovex.manager.Manager;
import se.solrovex.manager.UserManager;
import se.solrovex.widget.CustomCheckboxView;

public class ProfileTest extends AppTestBase {

    /**
     * Runs before each test, so every test starts logged in. get() rethrows a failed login as an
     * ExecutionException, so the test stops here instead of failing later in its assertions.
     */
    @Before
    public void logIn() throws Exception {
        final Future<?> login = Manager.getUserManager().loginManually("anna@example.com", "hemligt1");
        waitFor(login::isDone);
        login.get();
    }

    @Test
    public void theProfileShowsTheUsersFavouritesAndEventsFromTheSite() throws Exception {
        // Both are stored through the API before the profile is built, so the profile's first load
        // already includes article 301 as a favourite and event 101 as attended.
        final Future<?> favourite = AoSApi.Favourites.setFavorite(301).execute();
        final Future<?> attending = AoSApi.Attending.setAttending(101).execute();
        waitFor(() -> favourite.isDone() && attending.isDone());

        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> true);
        assertTrue(profile.getFragment() instanceof ProfileFragment);
        assertEquals("Anna Svensson", ((TextView) profile.findViewById(R.id.txt_user_name)).getText().toString());
        final ListView favourites = (ListView) profile.findViewById(R.id.lv_favorites);
        final ListView events = (ListView) profile.findViewById(R.id.lv_attending);
        // The favourites list counts 2 because row 0 is a heading and row 1 is the article; the
        // events list holds just event 101.
        waitFor(() -> favourites.getAdapter().getCount() == 2 && events.getAdapter().getCount() == 1);

        // Row 0 is a heading view rather than a Favorite, so the item itself is cast to TextView.
        assertEquals("Artiklar", ((TextView) favourites.getAdapter().getItem(0)).getText().toString());
        final Favorite article = (Favorite) favourites.getAdapter().getItem(1);
        assertEquals(301, article.getId());
        assertEquals(101, ((Favorite) events.getAdapter().getItem(0)).getId());

        // Clicking position 1, the article, must start MainActivity with the article's URL in
        // EXTRA_URL.
        favourites.performItemClick(null, 1, 1);
        final Intent shown = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(article.getUrl(), shown.getStringExtra(MainActivity.EXTRA_URL));
    }

    @Test
    public void loggingOutFromTheSettingsShowsTheLoggedOutProfile() throws Exception {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_profile_settings).performClick();
        final Intent settings = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileSettingsActivity.class.getName(), settings.getComponent().getClassName());

        // The settings screen is built from the very intent the profile started, while the profile
        // activity stays alive to observe the logout.
        final ProfileSettingsActivity screen = Robolectric.buildActivity(ProfileSettingsActivity.class, settings)
                .setup().get();
        screen.findViewById(R.id.btn_log_out).performClick();
        // The profile was never rebuilt, so its switch to LoggedOutFragment shows that the logout
        // reached an already open screen.
        waitFor(() -> profile.getFragment() instanceof LoggedOutFragment);

        assertTrue(screen.isFinishing());
        assertFalse(Manager.getUserManager().isLoggedIn());
    }

    @Test
    public void settingsAreKeptAfterARestartAndTheTextSizeReachesTheSitesPages() throws Exception {
        final ActivityController<ProfileSettingsActivity> first =
                Robolectric.buildActivity(ProfileSettingsActivity.class).setup();
        // Push news is set to yes and larger text size to no; push offers is left untouched and
        // must stay false.
        first.get().findViewById(R.id.ckb_push_news).findViewById(R.id.yes).performClick();
        first.get().findViewById(R.id.ckb_larger_text_size).findViewById(R.id.no).performClick();
        // Ending the first screen fully, as closing it would, means the next checks cannot read
        // values from a live screen.
        first.pause().stop().destroy();

        // The user manager read below is the one Manager hands out after init, so the asserted
        // values must have been kept across the re-initialisation.
        Manager.init(RuntimeEnvironment.getApplication());
        final UserManager restarted = Manager.getUserManager();
        assertTrue(restarted.isPushNews());
        assertFalse(restarted.isNormalTextSize());
        assertFalse(restarted.isPushOffers());

        // A fresh settings screen must show the stored choices in its checkboxes.
        final ProfileSettingsActivity again = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        assertTrue(((CustomCheckboxView) again.findViewById(R.id.ckb_push_news)).getChecked());
        assertFalse(((CustomCheckboxView) again.findViewById(R.id.ckb_larger_text_size)).getChecked());
        assertFalse(((CustomCheckboxView) again.findViewById(R.id.ckb_push_offers)).getChecked());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The text size setting must also reach the WebView in MainActivity's window.
        assertEquals(WebSettings.TextSize.LARGER, find(main.getWindow().getDecorView(), WebView.class).getSettings().getTextSize());
    }

    @Test
    public void loggingInFromTheLoggedOutProfileShowsTheProfile() throws Exception {
        // The @Before step logged in, so this test logs out first to start on the logged-out
        // profile.
        Manager.getUserManager().logout();
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> profile.getFragment() instanceof LoggedOutFragment);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_skip).getVisibility());
        profile.findViewById(R.id.btn_login).performClick();

        // The login screen is built from the intent the login button started, and its title view
        // must be hidden.
        final ActivityController<SingleFragmentActivity> screen = Robolectric.buildActivity(SingleFragmentActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        final SingleFragmentActivity login = screen.get();
        assertEquals(View.GONE, login.findViewById(R.id.title).getVisibility());
        ((EditText) login.findViewById(R.id.edt_email)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("hemligt1");
        login.findViewById(R.id.btn_login_manual).performClick();

        // A successful login finishes the login screen, and the still open profile must then
        // switch to ProfileFragment.
        waitFor(login::isFinishing);
        waitFor(() -> profile.getFragment() instanceof ProfileFragment);
        // The first login screen is destroyed before the second round so that the check below runs
        // against an ended screen.
        screen.pause().stop().destroy();

        // The crouton of the ended screen holds up no later one.
        Manager.getUserManager().logout();
        waitFor(() -> profile.getFragment() instanceof LoggedOutFragment);
        profile.findViewById(R.id.btn_login).performClick();
        // The second attempt uses a wrong password, so the login must fail and show its failure
        // crouton on the new screen.
        final SingleFragmentActivity again = Robolectric.buildActivity(SingleFragmentActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) again.findViewById(R.id.edt_email)).setText("anna@example.com");
        ((EditText) again.findViewById(R.id.edt_password)).setText("fel");
        again.findViewById(R.id.btn_login_manual).performClick();
        final ArrayList<View> shown = new ArrayList<View>();
        // findViewsWithText appends to shown on each poll. The list is never cleared, but polling
        // stops at the first match, so this only waits until the failed-login text appears in the
        // new screen's window.
        waitFor(() -> {
            again.getWindow().getDecorView().findViewsWithText(shown, again.getString(R.string.crouton_login_failed),
                    View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
    }
}
