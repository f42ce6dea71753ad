package se.solrovex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import se.solrovex.R;
import se.solrovex.activity.ErrorActivity;
import se.solrovex.activity.HittaActivity;
import se.solrovex.activity.SearchResultActivity;
import se.solrovex.api.model.SearchCategory;
import se.solrovex.listener.ContentUpdateListener;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.widget.CustomSpinnerView;
import se.solrovex.widget.ErrorViewHelper;

/**
 * This class contains a search tool where you are able to execute a
 * search query with the use of a category spinner. The content of the
 * spinner is fetched from the contentManager. This fragment is shown in the UI
 * of the activity "HittaActivity"
 */
public class SearchFragment extends Fragment implements ContentUpdateListener, View.OnClickListener {

    /**
     * Fetched from the content manager each time the categories update. It is null until the first
     * update.
     */
    ArrayList<SearchCategory> mCategories;
    CustomSpinnerView mSpinner;
    ArrayList<String> mSpinnerContent;
    private ErrorViewHelper mErrorViewHelper;

    /**
     * Creates the layout with the spinner and the search button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Returning null here leaves the fragment without a view. Later getView calls must allow
        // for that.
        if (view == null) {
            return null;
        }

        // The error helper is set up only when the root is a ViewGroup. Otherwise it stays null.
        if (view instanceof ViewGroup) {
            mErrorViewHelper = ErrorViewHelper.prepare((ViewGroup) view);
        }

        ((TextView) view.findViewById(R.id.title)).setText("Välj kategori");

        mSpinner = ((CustomSpinnerView) view.findViewById(R.id.spinner));

        view.findViewById(R.id.button_search).setOnClickListener(this);

        return view;
    }

    /**
     * Method executed when activity is resumed. It adds a listener and updates
     * categories in the contentManager. If the update fails an error page will
     * be shown, giving the user the chance to refresh the page or go back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered for the resumed period only, matching the removal in onPause.
        // Updates that arrive while paused are not delivered.
        Manager.getContentManager().addListener(this);
        Manager.getContentManager().updateSearchCategories();
        GATracker.trackScreen(getString(R.string.ga_screen_search));
        AdobeTracker.trackCustomAppState(getString(R.string.adobe_screen_sok));
    }

    /**
     * Removes the listener when the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Manager.getContentManager().removeListener(this);
    }

    /**
     * Starts the search when the search button is clicked.
     */
    @Override
    public void onClick(View view) {
        if (R.id.button_search == view.getId()) {
            GATracker.trackScreenEvent(getString(R.string.ga_screen_search), "Click", getString(R.string.ga_event_search_search));
            searchWithSelectedFilter();
        }
    }

    /**
     * Create and start the search with selected filter from spinner. Send
     * search extra as string
     */
    public void searchWithSelectedFilter() {

        // Index 0 is treated as "all categories", and entry i shows category i - 1. Any index
        // outside 1 to size also falls back to the unfiltered search.
        int selectedSpinnerCategory = mSpinner.getSelectedIndex();

        // Check bounds and apply search category
        if ((selectedSpinnerCategory > 0) && (selectedSpinnerCategory <= mCategories.size())) {
            Manager.getFilterManager().applyFilter(mCategories.get(selectedSpinnerCategory - 1));
        } else {
            Manager.getFilterManager().applyFilterAllCategories();
        }

        HittaActivity hittaActivity = (HittaActivity) getActivity();
        // This cast assumes the host is HittaActivity. Any other host throws ClassCastException.
        String currentSearchText = hittaActivity.getSearchString();

        //Apply free text search, if any
        Manager.getFilterManager().setSearchString(currentSearchText);
        AdobeTracker.trackSearchEvent(currentSearchText);
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra("extra_search_result_title", mSpinner.getSelectedItem());

        startActivity(intent);
    }

    /**
     * Rebuilds the spinner entries. "Alla kategorier" always comes first, then one entry per
     * category in list order. The code assumes the list is not empty and the view exists.
     */
    public void onSearchCategoriesUpdated() {
        mCategories = Manager.getContentManager().getSearchCategories();
        ((TextView) (getView().findViewById(R.id.spinner))).setText(mCategories.get(0).getTitle());

        mSpinnerContent = new ArrayList<String>();
        mSpinnerContent.add("Alla kategorier");

        for (SearchCategory searchCategory : mCategories) {
            mSpinnerContent.add(searchCategory.getTitle());
        }

        mSpinner.setup(getFragmentManager(), mSpinnerContent);
    }

    /**
     * Any failed content update opens the error screen, not only a failed category update.
     */
    public void onFailedUpdate() {
        ErrorActivity.show(getActivity());
    }

    @Override
    public void onSearchFiltersUpdated() {
    }

    @Override
    public void onQuickLinksUpdated() {
    }

    @Override
    public void onTypeFiltersUpdated() {
    }
}
