/*
 * Shows a list of quick links fetched by the content manager and opens a search for the link the
 * user taps. On each resume it registers as a content listener, then asks the manager to update
 * search filters, type filters, search categories and quick links. Only the quick-links and
 * failure callbacks do work; the rest are empty. On pause it unregisters before the base class
 * runs. A tap applies the link as a filter and starts the search result screen, passing the link
 * title as an extra.
 */
package se.solrovex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import se.solrovex.R;
import se.solrovex.activity.SearchResultActivity;
import se.solrovex.adapter.QuickLinksAdapter;
import se.solrovex.api.model.QuickLink;
import se.solrovex.listener.ContentUpdateListener;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.widget.ErrorViewHelper;

public class QuickLinksFragment extends Fragment implements ContentUpdateListener{

	/**
	 * Built with the application context rather than the activity.
	 */
	private QuickLinksAdapter mQuickLinksAdapter;
	private ErrorViewHelper mErrorViewHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quicklinks, container, false);
		if (view == null) {
			return null;
		}
		
		// Prepare the error view shown when an update fails
		if (view instanceof ViewGroup) {
			// The error helper is prepared only when the root view is a ViewGroup; onFailedUpdate
			// uses it to show the error view.
			mErrorViewHelper = ErrorViewHelper.prepare((ViewGroup)view);
		}

		ListView list = (ListView) view.findViewById(R.id.list);
		mQuickLinksAdapter = new QuickLinksAdapter(getActivity().getApplicationContext());
		list.setAdapter(mQuickLinksAdapter);

		list.setOnItemClickListener(itemClickListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering before the update calls means callbacks from those updates reach this
		// fragment; onPause removes the registration.
		Manager.getContentManager().addListener(this);

		Manager.getContentManager().updateSearchFilters();
		Manager.getContentManager().updateTypeFilters();
		Manager.getContentManager().updateSearchCategories();
		Manager.getContentManager().updateQuickLinks();

		GATracker.trackScreen(getString(R.string.ga_screen_quicklinks));

		// Track adobe
		AdobeTracker.trackCustomAppStateSpecial(getString(R.string.adobe_screen_hitta), getString(R.string.adobe_screen_jag_vill));

	}

	@Override
	public void onPause() {
		Manager.getContentManager().removeListener(this);
		super.onPause();
	}

	@Override
	public void onTypeFiltersUpdated() {}

	@Override
	public void onQuickLinksUpdated() {
		// Hides the loading indicator once the first quick links arrive.
		getView().findViewById(R.id.loading).setVisibility(View.GONE);

		// Rebuilds the rows from the manager's list in its order; the click handler relies on that
		// order matching.
		mQuickLinksAdapter.clear();
		for (QuickLink ql : Manager.getContentManager().getQuickLinks()) {
			mQuickLinksAdapter.addItem(ql.getTitle(), ql.getImageUrl(), ql.getColor());
		}
	}

	@Override
	public void onSearchFiltersUpdated() {}

	@Override
	public void onSearchCategoriesUpdated() {}

	@Override
	public void onFailedUpdate() {
		mErrorViewHelper.show();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			// The row position indexes the manager's list directly, which holds only while the
			// adapter mirrors that list's order.
			QuickLink link = Manager.getContentManager().getQuickLinks().get(position);
			
			// Any exception from applying the filter, tracking or starting the activity is caught
			// and ignored, leaving the user on this screen.
			try {
				Manager.getFilterManager().applyFilter(link);
				GATracker.trackScreenEvent(getString(R.string.ga_screen_quicklinks), "Click", link.getTitle());
				
				Intent i = new Intent(getActivity(), SearchResultActivity.class);
				i.putExtra("extra_search_result_title", link.getTitle());
				startActivity(i);
			}
			catch(Exception e) {
			}
		}
	};

}
