package se.solrovex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import se.solrovex.R;
import se.solrovex.activity.MainActivity;
import se.solrovex.activity.SearchResultActivity;
import se.solrovex.adapter.SearchResultAdapter;
import se.solrovex.api.model.SearchResult;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.evrato.droidkit.app.ApplicationContextHelper;

/**
 * A fragment representing a list of Search results.
 */
public class SearchResultListFragment extends Fragment {

    private ListView mList;
    private View mEmptyView;
    private SearchResultAdapter mSearchResultAdapter;


    private View mFooterView;

    /**
     * When user clicks on an item in the listview a new MainActivity will be
     * created with the searchresults link. "Go to" the link that is
     * represented by the item.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows whose tag is a SearchResult react. The footer and untagged rows are
            // ignored.
            Object obj = view.getTag();
            if (obj != null && obj instanceof SearchResult) {
                SearchResult item = (SearchResult) obj;

                GATracker.trackScreenEvent(getString(R.string.ga_screen_search_result_list), "Click", item.getId());

                Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
                mainActivityIntent.putExtra("url_param", item.getUrl());

                startActivity(mainActivityIntent);
            }
        }
    };

    /**
     * When the list is scrolled to the end, more results are requested.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Lists of 0 or 1 items never ask for more. This also keeps the footer alone from
            // triggering a request.
            if (totalItemCount > 1) {

                // Ensure that the user has scrolled to the end by checking if
                // the first visible item and the amount of visible items
                // together equal the total amount of items
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    ((SearchResultActivity) getActivity()).expandSearch();
                }
            }
        }
    };

    /**
     * Init adapter and filter here
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup filterManager
        Manager.getFilterManager().hasNoOldResults(this);

        // Uses the application context, so the adapter holds no reference to the activity across
        // recreation.
        mSearchResultAdapter = new SearchResultAdapter(ApplicationContextHelper.getApplicationContextDontThrow());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quicklinks, container, false);
        mFooterView = inflater.inflate(R.layout.listview_progress_footer, null);

        // Returning null leaves mList unset, and populateListView in onResume would then throw.
        if (view == null || mFooterView == null) {
            return null;
        }

        mList = (ListView) view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty);

        // Hidden until results arrive, so an empty first page shows no spinner footer.
        mFooterView.setVisibility(View.GONE);

        // Add footer
        mList.addFooterView(mFooterView);

        // set adapter
        mList.setAdapter(mSearchResultAdapter);
        mList.setOnItemClickListener(itemClickListener);
        mList.setOnScrollListener(scrollListener);

        // The empty view is inflated detached and never attached to the layout. Visibility is
        // handled separately through mEmptyView.
        View emptyView = inflater.inflate(R.layout.empty_searchresult_list, null);

        mList.setEmptyView(emptyView);

        return view;
    }

    /**
     * Populates the list and tracks the screen when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, appending whatever new results the filter manager holds for this
        // fragment.
        populateListView();

        GATracker.trackScreen(getString(R.string.ga_screen_search_result_list));

        if (getActivity() instanceof SearchResultActivity) {
            SearchResultActivity sa = (SearchResultActivity) getActivity();
            String category = sa.getAdobeTitle();
            String site =  getString(R.string.adobe_screen_kategori);
            AdobeTracker.trackCustomAppState(category, site, site, String.format("%s:%s", site, category));
        }
    }

    /**
     * If this is a new search, the adapter is cleared. The new search results
     * from the FilterManager are then added to the SearchResultAdapter and
     * thereby to the ListView. If no items are in the list show empty view
     */
    public void populateListView() {

        // When no old results in cache
        if (Manager.getFilterManager().isNewSearch(this)) {

            /* If footer is not set... set it! */
            if (mList.getFooterViewsCount() == 0) {
                mList.addFooterView(mFooterView);
            }
            mSearchResultAdapter.clear();
            mSearchResultAdapter.notifyDataSetChanged();
        }

        // Do this every time
        List<SearchResult> newResults = Manager.getFilterManager().getNewSearchResultsFor(this);

        for (SearchResult searchResult : newResults) {
            mSearchResultAdapter.add(searchResult);

            if ((searchResult.getRelated() != null) && (searchResult.getRelated().getPrimaryrelations() != null)
                    && (searchResult.getRelated().getPrimaryrelations().size() > 0)) {

                // Only the first primary relation is added, placed directly after its result.
                mSearchResultAdapter.addRelatedItem(searchResult.getRelated().getPrimaryrelations().get(0));
            }
        }

        // When the active page equals the total pages, no more pages exist, so the loading footer
        // is removed for good.
        if ((Manager.getFilterManager().getLatestSearchResponse() != null)
                && (Manager.getFilterManager().getLatestSearchResponse().getPaginationInformation().getActivePageNumber() == Manager.getFilterManager().getLatestSearchResponse()
                .getPaginationInformation().getTotalPages())) {

            mList.removeFooterView(mFooterView);
        }

        // Show footer if res > 0
        if (newResults.size() > 0) {
            mFooterView.setVisibility(View.VISIBLE);
        }

        // If list empty
        if (mList.getCount() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        mFooterView.setVisibility(View.GONE);

        // getView is null before onCreateView or after the view is destroyed. The exception is
        // caught so those calls become no-ops.
        try {
            getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void hideProgressBar() {
        try {
            getView().findViewById(R.id.loading).setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
