package se.solrovex.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.QuickFilter;
import se.solrovex.api.model.QuickLink;
import se.solrovex.api.model.SearchCategory;
import se.solrovex.api.model.SearchResult;
import se.solrovex.api.model.SearchResults;
import se.solrovex.api.response.ErrorResponse;

/**
 * The current search filter and the results of the current search. Pages are appended as they
 * arrive; each consumer (the list and the map) pulls the results it has not seen yet.
 */
public class FilterManager {

    private Integer mSearchFilterId;
    private String mTypeFilter;
    private String mSearchString;
    private Long mDateFrom;
    private Long mDateTo;
    /**
     * Insertion order is kept, so filter choices are sent in the order they were set.
     */
    private final Map<String, String> mFilters = new LinkedHashMap<String, String>();

    private final List<SearchResult> mResults = new ArrayList<SearchResult>();
    private SearchResults mLatestResponse;
    /**
     * Bumped by each search. A page answer captured under an older value is ignored.
     */
    private int mGeneration = 0;
    /**
     * Set while a page request of the current search is out; cleared by its answer or its error.
     */
    private boolean mLoading = false;
    /** Per consumer: how many results it has pulled, and of which search. */
    private final Map<Object, int[]> mConsumers = new WeakHashMap<Object, int[]>();

    /** Clears the filter: all categories, no text, no filter choices and no dates. */
    public void applyFilterAllCategories() {
        mSearchFilterId = null;
        mTypeFilter = null;
        mSearchString = null;
        mDateFrom = null;
        mDateTo = null;
        mFilters.clear();
    }

    public void applyFilter(SearchCategory category) {
        // Resets the text and dates too, not only the category.
        applyFilterAllCategories();
        mSearchFilterId = category.getSearchFilterId();
        mTypeFilter = category.getTypeFilter();
    }

    public void applyFilter(QuickLink link) {
        applyFilterAllCategories();
        mSearchFilterId = link.getSearchFilterId();
        mTypeFilter = link.getTypeFilter();
        if (link.getFilters() != null) {
            // A later filter with a name already used overwrites the earlier value.
            for (QuickFilter filter : link.getFilters()) {
                mFilters.put(filter.getFilterName(), filter.getFilterValue());
            }
        }
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    /** A filter choice; a null value removes it. */
    public void setFilter(String name, String value) {
        if (value == null) {
            mFilters.remove(name);
        } else {
            mFilters.put(name, value);
        }
    }

    public void setDateRange(Long from, Long to) {
        mDateFrom = from;
        mDateTo = to;
    }

    public Integer getSearchFilterId() {
        return mSearchFilterId;
    }

    /** Starts a new search, page 1, with the current filter. */
    public void search(ResponseListener<SearchResults, ErrorResponse> listener) {
        // Bumped before the request, so the request captures the new value and pages of older
        // searches are dropped.
        mGeneration++;
        mResults.clear();
        mLatestResponse = null;
        requestPage(1, listener);
    }

    /**
     * Asks for the next page of the current search. Returns false, and does nothing, while a page
     * loads or once the last page has arrived.
     */
    public boolean searchNextPage(ResponseListener<SearchResults, ErrorResponse> listener) {
        // Example: on page 2 of 3 this asks for page 3; on page 3 of 3 it returns false. Before
        // the first page arrives there is no response, so it also returns false.
        if (mLoading || mLatestResponse == null || mLatestResponse.getPaginationInformation() == null
                || mLatestResponse.getPaginationInformation().getActivePageNumber()
                >= mLatestResponse.getPaginationInformation().getTotalPages()) {
            return false;
        }
        requestPage(mLatestResponse.getPaginationInformation().getActivePageNumber() + 1, listener);
        return true;
    }

    private void requestPage(int page, ResponseListener<SearchResults, ErrorResponse> listener) {
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Empty text and an empty type filter are left out, as if unset.
        if (mSearchString != null && mSearchString.length() > 0) {
            params.put("q", mSearchString);
        }
        if (mSearchFilterId != null) {
            params.put("searchFilterId", mSearchFilterId);
        }
        if (mTypeFilter != null && mTypeFilter.length() > 0) {
            params.put("typeFilter", mTypeFilter);
        }
        if (mDateFrom != null) {
            params.put("dateFrom", mDateFrom);
        }
        if (mDateTo != null) {
            params.put("dateTo", mDateTo);
        }
        // Filter choices go in after the named parameters, so a choice with the same name replaces
        // them. page is put last and always wins.
        params.putAll(mFilters);
        params.put("page", page);

        final int generation = mGeneration;
        mLoading = true;
        AoSApi.Find.search(params).addListener(new ResponseListener<SearchResults, ErrorResponse>() {
            @Override
            public void onResponse(Request.Future<? extends SearchResults, ? extends ErrorResponse> request,
                    SearchResults response) {
                // A page of a search that has since been replaced is dropped.
                if (generation == mGeneration) {
                    mLoading = false;
                    mLatestResponse = response;
                    mResults.addAll(response.getResults());
                }
            }

            @Override
            public void onError(Request.Future<? extends SearchResults, ? extends ErrorResponse> request,
                    ErrorResponse response, Throwable cause) {
                if (generation == mGeneration) {
                    mLoading = false;
                }
            }
        }).addListener(listener).execute();
    }

    /** The consumer holds no results yet: its next pull gets all of the current search. */
    public void hasNoOldResults(Object consumer) {
        // Generation -1 is below every generation value, so isNewSearch reports true and the next
        // pull starts from the first result.
        mConsumers.put(consumer, new int[] {0, -1});
    }

    /** Whether a search has started since the consumer last pulled. */
    public boolean isNewSearch(Object consumer) {
        final int[] state = mConsumers.get(consumer);
        // A consumer never seen before counts as new.
        return state == null || state[1] != mGeneration;
    }

    /** The results that the consumer has not pulled yet; never null. */
    public List<SearchResult> getNewSearchResultsFor(Object consumer) {
        int[] state = mConsumers.get(consumer);
        // On a new search the count restarts at zero.
        if (state == null || state[1] != mGeneration) {
            state = new int[] {0, mGeneration};
            mConsumers.put(consumer, state);
        }
        // Copied, because a subList view would fail once more pages are appended. Example: with 20
        // results and 12 already pulled, this returns 8 and records 20.
        final List<SearchResult> results = new ArrayList<SearchResult>(
                mResults.subList(state[0], mResults.size()));
        state[0] = mResults.size();
        return results;
    }

    public SearchResults getLatestSearchResponse() {
        return mLatestResponse;
    }
}
