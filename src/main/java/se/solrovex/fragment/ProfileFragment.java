/*
 * Shows the signed-in user's profile as tabbed lists: events the user is attending, favorites
 * grouped into titled sections by type, and a third tab picked through a view flipper. Two server
 * requests fill the lists; the favorites response is split by type string into six adapters that
 * are joined into one merged adapter, with a section title before each non-empty type. The
 * fragment registers with the user manager so login results refresh the displayed name. It pauses
 * and resumes that listener with the fragment, removes it in onDestroy, and reloads both lists
 * whenever the view is created or resumed.
 */
package se.solrovex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;

import se.solrovex.R;
import se.solrovex.activity.MainActivity;
import se.solrovex.activity.ProfileSettingsActivity;
import se.solrovex.adapter.FavoritesAdapter;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.EventsResponse;
import se.solrovex.api.model.Favorite;
import se.solrovex.api.model.FavoritesResponse;
import se.solrovex.api.model.User;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.manager.Manager;
import se.solrovex.manager.listener.UserEventListener;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.util.Util;
import se.solrovex.widget.TabHostLinearLayout;
import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;

public class ProfileFragment extends SherlockFragment implements UserEventListener {
	/**
	 * Section title views, one per favorite type, each inflated from the same title layout; a
	 * title is placed in the merged list only when its type has at least one favorite.
	 */
	private View mFavoriteArticlesSection;
	private View mFavoriteEventsSection;
	private View mFavoritePlacesSection;
	private View mFavoriteGuidesSection;
	private View mFavoriteReviewsSection;
	private View mFavoriteExtReviewsSection;

    /**
     * Backs the attending list; it is cleared and refilled in full on each successful attending
     * response.
     */
    private FavoritesAdapter mAttendingAdapter;
	/**
	 * Merged favorites list, replaced with a new instance on every favorites response; the list
	 * view is then pointed at that new instance.
	 */
	private MergeAdapter mFavoritesAdapter;
	private FavoritesAdapter mFavoriteArticlesAdapter;
	private FavoritesAdapter mFavoriteEventsAdapter;
	private FavoritesAdapter mFavoritePlacesAdapter;
	private FavoritesAdapter mFavoriteGuidesAdapter;
	private FavoritesAdapter mFavoriteReviewsAdapter;
	private FavoritesAdapter mFavoriteExtReviewsAdapter;

	private TextView mTxtName;
	/**
	 * Last user read from the user manager by refreshView; the name label is set from it.
	 */
	private User mUser;
	private ListView mFavoritesListView;
	private ViewFlipper mViewFlipper;

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance and its fields across configuration changes, while onCreateView
		// still rebuilds the views and adapters each time.
		setRetainInstance(true);
	}

	/**
	 * Receives the tab index from the tab click handler, so the flipper's child order must match
	 * the tab order: 0 attending, 1 favorites, 2 ratings.
	 */
	private void onProfileListChanged(int tabIndex) {
        mViewFlipper.setDisplayedChild(tabIndex);
		if (mViewFlipper == null) {
			System.out.println("mViewFlipper lasdlfkas");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();

		View v = inflater.inflate(R.layout.fragment_profile, null);
		if (v == null) {
			return null;
		}

		TabHostLinearLayout tabs = (TabHostLinearLayout) v.findViewById(R.id.vg_profile_lists);
		if (tabs != null) {
			tabs.setOnTabViewClickListener(new TabHostLinearLayout.OnTabButtonClickListener() {
				@Override
				public void onTabButtonClicked(TabHostLinearLayout tabHost, View tabButton, int index) {
					// Index 0 maps to the attending title, 1 to favorites, and any other index to
					// my ratings; the same mapping is repeated below for the Adobe screen name.
					String tabTitle = getString((index == 0) ? R.string.profile_tab_title_attending
							: (1 == index) ? R.string.profile_tab_title_favorites : R.string.profile_tab_title_my_ratings);
					GATracker.trackScreenEvent(getString(R.string.ga_screen_profile), "TabClick", tabTitle);

					String screenName = getString(R.string.adobe_screen_profil);
					tabTitle = getString((index == 0) ? R.string.adobe_screen_jag_ska_ga
							: ((1 == index) ? R.string.adobe_screen_favoriter : R.string.adobe_screen_mina_betyg));
					AdobeTracker.trackCustomAppStateSpecial(screenName, (tabTitle));

					onProfileListChanged(index);
				}
			});
		}

		mTxtName = (TextView) v.findViewById(R.id.txt_user_name);
		mViewFlipper = (ViewFlipper) v.findViewById(R.id.flipper_lists);

        View profileOptions = v.findViewById(R.id.btn_profile_settings);

        profileOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProfileSettingsActivity.class);

                startActivity(i);
            }
        });


		mFavoritesListView = (ListView) v.findViewById(R.id.lv_favorites);
		// The empty view appears whenever the adapter has no rows, for example before the first
		// favorites response or when the user has no favorites.
		mFavoritesListView.setEmptyView(v.findViewById(R.id.vg_favorites_emptyview));

		// Starts with an empty merged adapter so the list has one before data arrives;
		// updateFavoriteData swaps in a filled one.
		mFavoritesAdapter = new MergeAdapter();

		mFavoriteArticlesAdapter = new FavoritesAdapter(context);
		mFavoriteEventsAdapter = new FavoritesAdapter(context);
		mFavoritePlacesAdapter = new FavoritesAdapter(context);
		mFavoriteGuidesAdapter = new FavoritesAdapter(context);
		mFavoriteReviewsAdapter = new FavoritesAdapter(context);
		mFavoriteExtReviewsAdapter = new FavoritesAdapter(context);

		// The title layout's root must be a TextView, because each inflated section is cast to one
		// to set its label.
		mFavoriteArticlesSection = inflater.inflate(R.layout.list_section_title, null);
		if (mFavoriteArticlesSection != null) {
			((TextView) mFavoriteArticlesSection).setText("Artiklar");
		}

		mFavoritePlacesSection = inflater.inflate(R.layout.list_section_title, null);
		if (mFavoritePlacesSection != null) {
			((TextView) mFavoritePlacesSection).setText("Platser");

		}

		mFavoriteEventsSection = inflater.inflate(R.layout.list_section_title, null);
		if (mFavoriteEventsSection != null) {
			((TextView) mFavoriteEventsSection).setText("Event");
		}

		mFavoriteGuidesSection = inflater.inflate(R.layout.list_section_title, null);
		if (mFavoriteGuidesSection != null) {
			((TextView) mFavoriteGuidesSection).setText("Guider");
		}

		mFavoriteReviewsSection = inflater.inflate(R.layout.list_section_title, null);
		if (mFavoriteReviewsSection != null) {
			((TextView) mFavoriteReviewsSection).setText("Recensioner");
		}

		mFavoriteExtReviewsSection = inflater.inflate(R.layout.list_section_title, null);
		if (mFavoriteExtReviewsSection != null) {
			((TextView) mFavoriteExtReviewsSection).setText("Ext. Recensioner");
		}

		// Shared by the favorites and attending lists; getItemAtPosition resolves through
		// whichever adapter the list holds when the click happens.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (getActivity() != null) {
					// Rows that are not Favorite objects are ignored; the activity check skips
					// tracking and navigation while the fragment is detached.
					if (obj != null && obj instanceof Favorite) {
						GATracker.trackScreenEvent(getString(R.string.ga_screen_profile), "Click", String.valueOf(((Favorite)obj).getId()));
						MainActivity.showUrl(getActivity(), ((Favorite)obj).getUrl());
					}
				}
			}
		};

		mFavoritesListView.setAdapter(mFavoritesAdapter);
		mFavoritesListView.setOnItemClickListener(itemClickListener);

		ListView attendingListView = (ListView) v.findViewById(R.id.lv_attending);
		attendingListView.setEmptyView(v.findViewById(R.id.vg_attending_emptyview));

		mAttendingAdapter = new FavoritesAdapter(context);
		attendingListView.setAdapter(mAttendingAdapter);
		attendingListView.setOnItemClickListener(itemClickListener);

		// Shows the name before the server data is requested and again after loadData.
		refreshView();

		// Login results then arrive through onLoginSuccess and onLoginFail; onPause and onResume
		// pause and resume this registration, and onDestroy removes it.
		Manager.getUserManager().addListener(this);

		loadData();

		refreshView();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with pauseListener in onPause so login events are delivered only while this
		// fragment is resumed.
		Manager.getUserManager().resumeListener(this);

		// Track GA Screen
		String screenName = getString(R.string.ga_screen_profile);
		GATracker.trackScreen(screenName);

		// Track adobe
		screenName = getString(R.string.adobe_screen_profil);
		// Each resume reports the first (attending) tab to Adobe, whichever tab is showing.
		String tabTitle = getString(R.string.adobe_screen_jag_ska_ga);
		AdobeTracker.trackCustomAppStateSpecial(screenName, tabTitle);

		// Both lists are requested on every resume as well as in onCreateView.
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		Manager.getUserManager().pauseListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Manager.getUserManager().removeListener(this);
	}

	void setUser(User user) {
		mUser = user;
	}

	/**
	 * Fires two independent requests with no ordering between them. A failed request keeps its
	 * list's previous contents and shows an error crouton.
	 */
	private void loadData() {
		AoSApi.Favourites.getAllFavorites().setListener(new ResponseListener<FavoritesResponse, ErrorResponse>() {
			@Override
			public void onResponse(Request.Future<? extends FavoritesResponse, ? extends ErrorResponse> request, FavoritesResponse response) {
				updateFavoriteData(response.getFavorites());
			}

			@Override
			public void onError(Request.Future<? extends FavoritesResponse, ? extends ErrorResponse> request, ErrorResponse response, Throwable cause) {
				Util.showSadCrouton(getActivity(), R.string.error_title);
			}
		}).execute();

		AoSApi.Attending.getAllAttending().setListener(new ResponseListener<EventsResponse, ErrorResponse>() {
			@Override
			public void onResponse(Request.Future<? extends EventsResponse, ? extends ErrorResponse> request, EventsResponse response) {
				// Clearing first keeps repeated loads from appending duplicate rows.
				mAttendingAdapter.clear();
				for (Favorite f : response.getEvents()) {
					mAttendingAdapter.add(f);
				}
			}

			@Override
			public void onError(Request.Future<? extends EventsResponse, ? extends ErrorResponse> request, ErrorResponse response, Throwable cause) {
				Util.showSadCrouton(getActivity(), R.string.error_title);
			}
		}).execute();
	}

	private void updateFavoriteData(ArrayList<Favorite> favorites) {
		// The new adapter must be assigned before the per-type calls, because each call appends
		// its section to this field; starting fresh drops sections from the previous load.
		mFavoritesAdapter = new MergeAdapter();

		updateFavoriteArticles(favorites, "article", mFavoriteArticlesAdapter, mFavoriteArticlesSection);
		updateFavoriteArticles(favorites, "ee_event", mFavoriteEventsAdapter, mFavoriteEventsSection);
		updateFavoriteArticles(favorites, "ee_place", mFavoritePlacesAdapter, mFavoritePlacesSection);
		updateFavoriteArticles(favorites, "guide", mFavoriteGuidesAdapter, mFavoriteGuidesSection);
		updateFavoriteArticles(favorites, "review", mFavoriteReviewsAdapter, mFavoriteReviewsSection);
		updateFavoriteArticles(favorites, "external_review", mFavoriteExtReviewsAdapter, mFavoriteExtReviewsSection);

		// The list sees the rebuilt sections only after it is pointed at the new merged adapter.
		mFavoritesListView.setAdapter(mFavoritesAdapter);
	}
	/**
	 * Refills one type's adapter from the full list. Example: types [article, guide, article] give
	 * the article adapter 2 rows and the guide adapter 1, while the other four are emptied.
	 * Sections are appended in call order: articles, events, places, guides, reviews, external
	 * reviews. Each favorite's type must be non-null for the equals check.
	 */
	private void updateFavoriteArticles(ArrayList<Favorite> favorites, String type, FavoritesAdapter fa, View fs) {
		fa.clear();
		for (Favorite f : favorites) {
			if (f.getType().equals(type)) {
				fa.add(f);
			}
		}
		// A type with no entries adds neither its title nor its adapter, so no empty section
		// appears.
		if (fa.getCount() > 0) {
			mFavoritesAdapter.addView(fs);
			mFavoritesAdapter.addAdapter(fa);
		}
	}

	private void refreshView() {
		// Reads the manager's current user on each call, so the label follows the latest login
		// state.
		setUser(Manager.getUserManager().getUser());
		mTxtName.setText(mUser.getFullName());
	}

	@Override
	public void onLoginSuccess(Request.Future<? extends User, ? extends ErrorResponse> request, User user) {
		refreshView();
	}

	@Override
	public void onLoginFail(Request.Future<? extends User, ? extends ErrorResponse> request, ErrorResponse response, Throwable error) {
		// A failed login refreshes the name too, showing whatever user the manager now holds.
		refreshView();
	}

    /**
     * Logout needs no action here.
     */
    @Override
    public void onLogoutSuccess() {
    }
}
