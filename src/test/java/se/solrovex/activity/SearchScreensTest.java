/*
 * Covers the search screens end to end: the three tabs of HittaActivity, the results list with its
 * paging and map, the filter screen, the error screen, the calendar, row reuse in the results
 * adapter and the category dialog. Screens are chained by intents: next() takes the intent an
 * activity started and checks its target, and results() builds the results screen from it.
 * results() also waits until FilterManager holds a search response. listed() then turns the list
 * into a string of result ids, such as "[101, 102]", that each test compares with the ids the
 * site's data should match.
 */
package se.solrovex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import se.solrovex.AppTestBase;
import se.solrovex.R;
import se.solrovex.TestApp;
import se.solrovex.adapter.SearchResultAdapter;
import se.solrovex.api.model.SearchResult;
import se.solrovex.fragment.SearchResultMapFragment;
import se.solrovex.manager.Manager;
import se.solrovex.widget.CustomSpinnerView;

public class SearchScreensTest extends AppTestBase {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so a second call sees the
     * following one. With no started intent it gives null, and getComponent then throws.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The results screen, once its first page has arrived. */
    private static SearchResultActivity results(Intent intent) throws Exception {
        // The wait is on FilterManager's latest response, not on the list itself. A response left
        // over from an earlier search in the same test would therefore satisfy it at once.
        final SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        waitFor(() -> Manager.getFilterManager().getLatestSearchResponse() != null);
        return screen;
    }

    /** The ids of the list's results, related rows left out. */
    private static String listed(Activity screen) {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        final List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object row = list.getAdapter().getItem(i);
            // Rows that are not SearchResults, such as headings, and results marked as relations
            // are skipped, so only a search's own matches are compared.
            if (row instanceof SearchResult && !((SearchResult) row).mIsRelation) {
                ids.add(((SearchResult) row).getId());
            }
        }
        // List.toString gives "[101, 102]" for two ids and "[]" for none.
        return ids.toString();
    }

    private static HittaActivity hitta(int tab) throws Exception {
        final HittaActivity hitta = Robolectric.buildActivity(HittaActivity.class).setup().get();
        // Tab 0 is search, 1 quick links and 2 overview; any other index throws
        // ArrayIndexOutOfBoundsException.
        hitta.findViewById(new int[] {R.id.tab_search, R.id.tab_quicklinks, R.id.tab_overview}[tab]).performClick();
        return hitta;
    }

    private static Intent searchFromHitta(String text, int category) throws Exception {
        final HittaActivity hitta = hitta(0);
        final CustomSpinnerView spinner = (CustomSpinnerView) hitta.findViewById(R.id.spinner);
        // The text and category are set only once the spinner turns clickable.
        waitFor(() -> spinner.isClickable());
        ((EditText) hitta.findViewById(R.id.search_text)).setText(text);
        spinner.setSelectedIndex(category);
        hitta.findViewById(R.id.button_search).performClick();
        return next(hitta, SearchResultActivity.class);
    }

    @Test
    public void aTextSearchInTheFirstCategoryListsTheSitesMatches() throws Exception {
        // Category 1 is titled "Nöje", and "jazz" in it matches only result 101.
        final Intent intent = searchFromHitta("jazz", 1);
        assertEquals("Nöje", intent.getStringExtra(SearchResultActivity.EXTRA_SEARCH_RESULT_TITLE));
        assertEquals("[101]", listed(results(intent)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndTheMapMarksTheResults() throws Exception {
        final SearchResultActivity screen = results(searchFromHitta("", 1));
        // An empty text in category 1 gives a first page of five results.
        assertEquals("[101, 102, 103, 104, 105]", listed(screen));

        final ListView list = (ListView) screen.findViewById(R.id.list);
        list.setSelection(list.getCount() - 1);
        // Selecting the last row and laying the list out 100000 pixels tall puts its end on
        // screen, and that is what makes the next page load.
        list.layout(0, 0, 100, 100000);
        // "[101, 102, 103, 104, 105]" is 25 characters (five 3-digit ids, four ", " separators and
        // two brackets), so any longer string means rows from the second page have arrived.
        waitFor(() -> listed(screen).length() > 25);
        assertEquals("[101, 102, 103, 104, 105, 106, 107]", listed(screen));

        screen.mBtnMap.performClick();
        final SearchResultMapFragment map = (SearchResultMapFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("map");
        final List<String> titles = new ArrayList<String>();
        // The map fragment tagged "map" must hold one marker per listed result, in list order,
        // seven after the second page.
        for (Marker marker : map.getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals("[Jazz på Fasching, Rock i parken, Hamlet, Stråkkvartett, Komedikväll, Opera i vinter, "
                + "Barnteater]", titles.toString());
        assertTrue(map.getMap().getCameraBounds().northeast.latitude >= 59.3326);
    }

    @Test
    public void aSearchWithNoMatchesShowsTheEmptyView() throws Exception {
        // "zzz" in category 0 matches nothing, so the list stays "[]" and the empty view must be
        // visible.
        final SearchResultActivity screen = results(searchFromHitta("zzz", 0));
        waitFor(() -> true);
        assertEquals("[]", listed(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aQuickLinkListsItsResults() throws Exception {
        final HittaActivity hitta = hitta(1);
        final ListView links = (ListView) hitta.findViewById(R.id.list);
        // The adapter is null until the quick links are loaded, so it is checked before counting
        // its two links.
        waitFor(() -> links.getAdapter() != null && links.getAdapter().getCount() == 2);
        // Position 1 is the second link, which starts a results screen titled "Gå på konsert".
        links.performItemClick(null, 1, 1);
        final Intent intent = next(hitta, SearchResultActivity.class);
        assertEquals("Gå på konsert", intent.getStringExtra(SearchResultActivity.EXTRA_SEARCH_RESULT_TITLE));
        assertEquals("[101, 102, 104, 106]", listed(results(intent)));
    }

    @Test
    public void anOverviewCoverLeadsThroughTheFilterScreenToResults() throws Exception {
        final HittaActivity hitta = hitta(2);
        final ListView list = (ListView) hitta.findViewById(R.id.list);
        // Row 0 is built outside the list; its first child holds the overview covers, which appear
        // once loaded.
        final ViewGroup covers = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        waitFor(() -> covers.getChildCount() == 3);
        // Clicking the middle of the three covers must open the filter screen rather than results.
        covers.getChildAt(1).performClick();
        final Intent filter = next(hitta, FilterActivity.class);

        final FilterActivity screen = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        final ViewGroup items = (ViewGroup) screen.findViewById(R.id.filter_items);
        // The district spinner is the last child of filter_items, and its index 2 is "Södermalm".
        final CustomSpinnerView district = (CustomSpinnerView) items.getChildAt(items.getChildCount() - 1);
        district.setSelectedIndex(2);
        assertEquals("Södermalm", district.getText().toString());
        screen.findViewById(R.id.action_done).performClick();

        // Done passes the chosen filter on, so the results are only 202 and 204 under the title
        // "Mat & dryck".
        final Intent intent = next(screen, SearchResultActivity.class);
        assertEquals("Mat & dryck", intent.getStringExtra(SearchResultActivity.EXTRA_SEARCH_RESULT_TITLE));
        assertEquals("[202, 204]", listed(results(intent)));
    }

    @Test
    public void aFailedContentUpdateOrSearchOpensTheErrorScreen() throws Exception {
        // With the test server stopped, opening the search tab alone must lead to the error
        // screen. peekNextStartedActivity waits without taking the intent, so next() can still
        // check it.
        TestApp.sServer.stop();
        final HittaActivity hitta = hitta(0);
        waitFor(() -> shadowOf(hitta).peekNextStartedActivity() != null);
        final Intent error = next(hitta, ErrorActivity.class);

        final ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        screen.findViewById(R.id.btn_try_again).performClick();
        assertTrue(screen.isFinishing());

        // A results screen built with no intent still searches, and that failed search must also
        // open the error screen.
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
        next(results, ErrorActivity.class);
    }

    @Test
    public void theCalendarSearchesWhenItOpens() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity first starts the profile tutorial. Taking that intent here lets the next
        // call find the calendar's intent.
        next(main, ProfileTutorialActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_kalendarie);
        final KalendarieActivity calendar = (KalendarieActivity) Robolectric.buildActivity(KalendarieActivity.class,
                next(main, KalendarieActivity.class)).setup().get();
        // Any string longer than "[]" means at least one row has arrived.
        waitFor(() -> listed(calendar).length() > 2);
        assertEquals("[101, 102, 103, 104, 105]", listed(calendar));
    }

    @Test
    public void aReusedResultRowShowsTheDescriptionAndAddressOfItsNewResult() throws Exception {
        final SearchResultAdapter adapter = new SearchResultAdapter(RuntimeEnvironment.getApplication());
        // The four results are a guide with only a title, an article with a lead text, a place
        // with a street address and a place without one.
        for (String json : new String[] {"{\"type\":\"guide\",\"title\":\"Guide till Söder\"}",
                "{\"type\":\"article\",\"title\":\"Vinterns bästa jazz\",\"leadtext\":\"Fem klubbar\"}",
                "{\"type\":\"ee_place\",\"name\":\"Fasching\",\"streetaddress\":\"Storgatan 1\"}",
                "{\"type\":\"ee_place\",\"name\":\"Parkcafét\"}"}) {
            adapter.add(new ObjectMapper().readValue(json, SearchResult.class));
        }
        // One row view is passed back in for each later position, so each step checks what a
        // recycled row shows. The address must be visible for the place that has one and hidden
        // again for the place that lacks it.
        View row = adapter.getView(0, null, null);
        row = adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_description).getVisibility());
        row = adapter.getView(2, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_address).getVisibility());
        row = adapter.getView(3, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.txt_address).getVisibility());
    }

    @Test
    public void theCategoryDialogHasItsTitleAndTheLatestCategoriesAndOutlivesARecreatedScreen() throws Exception {
        final ActivityController<HittaActivity> controller = Robolectric.buildActivity(HittaActivity.class).setup();
        final CustomSpinnerView spinner = (CustomSpinnerView) controller.get().findViewById(R.id.spinner);
        waitFor(spinner::isClickable);
        spinner.performClick();
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is titled "Välj" and lists 4 rows before the served categories change.
        assertEquals("Välj", shadowOf(dialog).getTitle().toString());
        assertEquals(4, dialog.getListView().getCount());
        dialog.dismiss();

        final ArrayNode categories = (ArrayNode) siteContent("find/searchcategories").get("searchCategories");
        // A copy of the first served category titled "Teater" is added to the site's data. Pausing
        // and resuming the screen then picks it up, so the dialog grows to 5 rows.
        categories.add(((ObjectNode) categories.get(0).deepCopy()).put("title", "Teater"));
        controller.pause().resume();
        waitFor(() -> Manager.getContentManager().getSearchCategories().size() == 4);
        spinner.performClick();
        waitFor(() -> true);
        assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        // No click follows recreate, so the latest dialog is still the one opened before it.
        // Picking its fifth row must still set the restored spinner to "Teater".
        controller.recreate();
        final CustomSpinnerView restored = (CustomSpinnerView) controller.get().findViewById(R.id.spinner);
        waitFor(restored::isClickable);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals("Teater", restored.getText().toString());
    }
}
