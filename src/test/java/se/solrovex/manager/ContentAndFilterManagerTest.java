/*
 * Checks that ContentManager tells its listeners about an update only after storing the content,
 * and that FilterManager hands each page of a search to each consumer once. Every callback appends
 * a string to mEvents. mListener adds the stored size at call time, so "categories 3" proves the
 * categories were already stored when the listener ran. mPages records the page number of each
 * search response. Tests wait on the size of mEvents and then compare its contents.
 */
package se.solrovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;
import se.solrovex.AppTestBase;
import se.solrovex.TestApp;
import se.solrovex.api.model.SearchResult;
import se.solrovex.api.model.SearchResults;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.listener.ContentUpdateListener;

public class ContentAndFilterManagerTest extends AppTestBase {

    private final List<String> mEvents = new ArrayList<String>();

    /**
     * Each callback reads the manager when it runs, so the count it records is the stored count at
     * that moment.
     */
    private final ContentUpdateListener mListener = new ContentUpdateListener() {
        @Override
        public void onSearchCategoriesUpdated() {
            mEvents.add("categories " + Manager.getContentManager().getSearchCategories().size());
        }

        @Override
        public void onQuickLinksUpdated() {
            mEvents.add("quick links " + Manager.getContentManager().getQuickLinks().size());
        }

        @Override
        public void onSearchFiltersUpdated() {
            mEvents.add("search filters");
        }

        @Override
        public void onTypeFiltersUpdated() {
            mEvents.add("type filters");
        }

        @Override
        public void onFailedUpdate() {
            mEvents.add("failed");
        }
    };

    private final ResponseListener<SearchResults, ErrorResponse> mPages = new ResponseListener<SearchResults, ErrorResponse>() {
        @Override
        public void onResponse(Request.Future<? extends SearchResults, ? extends ErrorResponse> future, SearchResults response) {
            mEvents.add("page " + response.getPaginationInformation().getActivePageNumber());
        }

        @Override
        public void onError(Request.Future<? extends SearchResults, ? extends ErrorResponse> future, ErrorResponse data, Throwable e) {
            mEvents.add("search failed");
        }
    };

    @Test
    public void updatesReachRegisteredListenersAfterTheContentIsStored() throws Exception {
        final ContentManager content = Manager.getContentManager();
        content.addListener(mListener);
        content.updateSearchCategories();
        content.updateQuickLinks();
        waitFor(() -> mEvents.size() == 2);
        // Once removed, the listener gets nothing from the type filter update. Waiting for its 3
        // stored filters makes sure that update finished before the event count is checked.
        content.removeListener(mListener);
        content.updateTypeFilters();
        waitFor(() -> content.getTypeFilters().size() == 3);

        assertTrue(mEvents.contains("categories 3"));
        assertTrue(mEvents.contains("quick links 2"));
        assertEquals(2, mEvents.size());
    }

    @Test
    public void aFailedUpdateReachesOnFailedUpdate() throws Exception {
        // With the server stopped, the search filter update must produce exactly one "failed"
        // event.
        TestApp.sServer.stop();
        Manager.getContentManager().addListener(mListener);
        Manager.getContentManager().updateSearchFilters();
        waitFor(() -> !mEvents.isEmpty());
        assertEquals("[failed]", mEvents.toString());
    }

    /**
     * Joins ids with spaces and trims the trailing one; an empty list gives "".
     */
    private static String ids(List<SearchResult> results) {
        final StringBuilder ids = new StringBuilder();
        for (SearchResult result : results) {
            ids.append(result.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void pagesOfASearchReachEachConsumerOnce() throws Exception {
        final FilterManager filter = Manager.getFilterManager();
        // list and map are bare objects that serve only as consumer keys for isNewSearch and
        // getNewSearchResultsFor.
        final Object list = new Object();
        final Object map = new Object();
        filter.hasNoOldResults(list);
        filter.setSearchString("evenemang");
        filter.setFilter("type", "ee_event");

        filter.search(mPages);
        // While the first page is still on its way, no next page is requested and the call returns
        // false.
        assertFalse(filter.searchNextPage(mPages));
        waitFor(() -> mEvents.size() == 1);
        // A new search is reported to a consumer only until that consumer has read its results.
        assertTrue(filter.isNewSearch(list));
        assertEquals("101 102 103 104 105", ids(filter.getNewSearchResultsFor(list)));
        assertFalse(filter.isNewSearch(list));

        assertTrue(filter.searchNextPage(mPages));
        waitFor(() -> mEvents.size() == 2);
        assertFalse(filter.searchNextPage(mPages));
        // list gets just the two rows added since its last read, while map, which has read nothing
        // yet, gets all seven. Reading again gives an empty list.
        assertEquals("106 107", ids(filter.getNewSearchResultsFor(list)));
        assertEquals("101 102 103 104 105 106 107", ids(filter.getNewSearchResultsFor(map)));
        assertTrue(filter.getNewSearchResultsFor(list).isEmpty());
        // With two pages in all, searchNextPage returned false after page 2.
        assertEquals(2, filter.getLatestSearchResponse().getPaginationInformation().getTotalPages());

        filter.applyFilterAllCategories();
        filter.search(mPages);
        // A new search after clearing the category filter counts as new for map, and this holds
        // straight after search() is called.
        assertTrue(filter.isNewSearch(map));
    }
}
