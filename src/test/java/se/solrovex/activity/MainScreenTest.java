/*
 * Exercises TutorialActivity and MainActivity against the site server. The tutorial's six pages
 * lead to MainActivity, which then opens ProfileTutorialActivity. Pressing back on the first page,
 * or launching a tutorial already seen, goes straight to MainActivity. The menu is filled from the
 * server's menu content, and tapping an item loads its page in the WebView. Other tests cover a
 * failed menu load with its retry row, and a three-item menu served from edited site content.
 * shownUrl and menu reach into the main screen for the WebView's last loaded URL and the menu
 * fragment's list.
 */
package se.solrovex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.List;

import se.solrovex.AppTestBase;
import se.solrovex.R;
import se.solrovex.TestApp;
import se.solrovex.adapter.MenuAdapter;
import se.solrovex.fragment.MenuFragment;
import se.solrovex.stub.SiteServer;

public class MainScreenTest extends AppTestBase {

    private static String shownUrl(MainActivity main) {
        return shadowOf(find(main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    private static ExpandableListView menu(MainActivity main) {
        return (ExpandableListView) ((MenuFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.menu_frame)).getListView();
    }

    @Test
    public void tappingThroughTheTutorialLeadsToTheMainScreen() throws Exception {
        final TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        final ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        // Six taps, one per page. ViewPager keeps a page on each side of the current one as
        // children, so once a previous page exists the current page is child 1; on the first page
        // it is child 0.
        for (int page = 0; page < 6; page++) {
            // Runs the main looper so that the page change from the previous tap has settled
            // before it is checked.
            waitFor(() -> true);
            assertEquals(page, pager.getCurrentItem());
            find(pager.getChildAt(pager.getChildCount() > 1 && page > 0 ? 1 : 0), ImageView.class).performClick();
        }
        final Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity, set up from the tutorial's intent, starts ProfileTutorialActivity next.
        final Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileTutorialActivity.class.getName(), profile.getComponent().getClassName());

        // The screens are measured over HTTPS, as the tutorial set it up.
        Robolectric.buildActivity(ProfileTutorialActivity.class, profile).setup();
        // The last line logged under the measurement tag is the newest, and its URL must use
        // https.
        final List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("ADMS_Measurement");
        assertTrue(hits.get(hits.size() - 1).msg.startsWith("https://"));
    }

    @Test
    public void backOnTheFirstPageOrASeenTutorialGiveWayToTheMainScreen() {
        // Launch 0 presses back on the first page. Launch 1 presses nothing, yet the tutorial
        // still finishes at once, because it has been seen by then.
        for (int launch = 0; launch < 2; launch++) {
            final TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            if (launch == 0) {
                tutorial.onBackPressed();
            }
            assertTrue(tutorial.isFinishing());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theMenuComesFromTheSiteAndATapShowsItsPage() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView list = menu(main);
        // Nine groups make up the full menu. AppTestBase clears the cached menu after each test,
        // so this screen loads the menu from the server.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 9);

        final MenuAdapter adapter = (MenuAdapter) list.getExpandableListAdapter();
        assertEquals("Hem", adapter.getGroup(0).mTitle);
        assertEquals("Information", adapter.getGroup(8).mTitle);
        // Page URLs are the server's base URL without "/api", and the first page shown is
        // "/start?app=true".
        final String site = TestApp.sServer.getBaseUrl().replace("/api", "");
        assertEquals(site + "/start?app=true", shownUrl(main));

        main.getSlidingMenu().showMenu();
        // Clicking group 2 loads "/mat?app=true" and closes the sliding menu.
        list.performItemClick(null, 2, 2);
        assertEquals(site + "/mat?app=true", shownUrl(main));
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void aFailedMenuLoadShowsARetryRowThatLoadsTheMenu() throws Exception {
        // Stopping the shared server before setup makes the menu load fail. Group 0 then becomes
        // the error row, and the WebView shows the error page.
        TestApp.sServer.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView list = menu(main);
        final MenuAdapter adapter = (MenuAdapter) list.getExpandableListAdapter();
        waitFor(() -> "Fel under laddning".equals(adapter.getGroup(0).mTitle));
        assertTrue(shownUrl(main).startsWith("http://www.eventsite.example/error"));

        final String site = TestApp.sServer.getBaseUrl().replace("/api", "");
        // A new server on the old port, stored back in TestApp.sServer so that AppTestBase stops
        // it after the test. Tapping row 0 then retries the load, showing the loading title at
        // once.
        TestApp.sServer = new SiteServer(new URI(site).getPort());
        list.performItemClick(null, 0, 0);
        assertEquals("Laddar meny...", adapter.getGroup(0).mTitle);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 9);
        assertEquals(site + "/start?app=true", shownUrl(main));
    }

    @Test
    public void aMenuOfThreeItemsWithoutImagesIsShown() throws Exception {
        // siteContent returns the server's live JSON. Trimming it to three items, with an empty
        // imageUrl on the second, changes what the menu request returns, and the adapter then ends
        // with four groups.
        final ArrayNode items = (ArrayNode) siteContent("menu").get("menuItems");
        while (items.size() > 3) {
            items.remove(3);
        }
        ((ObjectNode) items.get(1)).put("imageUrl", "");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView list = menu(main);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        // Builds the view for group 1, whose image URL is empty; the test only needs this call not
        // to throw.
        list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals(TestApp.sServer.getBaseUrl().replace("/api", "") + "/start?app=true", shownUrl(main));
    }
}
