/*
 * Shows search categories as a cover flow above a list of each category's content, using data from
 * the content manager. onResume registers this fragment as a content listener and requests filters
 * and categories. onSearchCategoriesUpdated then fills the cover flow and shows the first
 * category. Moving the selection rebuilds the list for that index. Clicking a cover applies the
 * category as a filter and opens FilterActivity, and clicking a list item opens its URL in
 * MainActivity. The listener is removed in onPause, so updates that arrive while paused are not
 * handled here.
 */
package se.solrovex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.solrovex.R;
import se.solrovex.activity.FilterActivity;
import se.solrovex.activity.MainActivity;
import se.solrovex.adapter.OverviewAdapter;
import se.solrovex.api.model.Content;
import se.solrovex.api.model.ContentList;
import se.solrovex.api.model.SearchCategory;
import se.solrovex.listener.ContentUpdateListener;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.widget.ErrorViewHelper;
import se.evrato.droidkit.app.ApplicationContextHelper;
import se.evrato.droidkit.widget.CoverFlowView;

public class OverviewFragment extends Fragment implements  CoverFlowView.Listener, ContentUpdateListener {

    private CoverFlowView mCoverflow;

    private OverviewAdapter mOverviewAdapter;


    /**
     * Section-header rows are ignored and other rows open their URL. The activity check skips
     * clicks that arrive while detached.
     */
    AdapterView.OnItemClickListener articleClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final Object obj = adapterView.getItemAtPosition(position);
            if (OverviewFragment.this.getActivity() != null && obj != null && obj instanceof OverviewAdapter.OverviewItem) {
                OverviewAdapter.OverviewItem oi = (OverviewAdapter.OverviewItem) obj;
                if (!oi.mIsSectionHeader) {
                    GATracker.trackScreenEvent(OverviewFragment.this.getString(R.string.ga_screen_categorysearch), "Click", oi.mTitle);
                    MainActivity.showUrl(OverviewFragment.this.getActivity(), oi.mUrl);
                }
            }
        }
    };

    /**
     * Set in onCreateView when the inflated root is a ViewGroup; onFailedUpdate uses it to show
     * the error state.
     */
    private ErrorViewHelper mErrorViewHelper = null;
    public OverviewFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quicklinks, container, false);
        if (view == null) return null;
        if (view instanceof ViewGroup) {
            mErrorViewHelper = ErrorViewHelper.prepare((ViewGroup) view);
        }


        final ListView list = (ListView)view.findViewById(R.id.list);

        // The cover flow is added as a list header, so it scrolls with the list. Clicking the
        // header yields a null item, which the click listener's instanceof check skips.
        mCoverflow = new CoverFlowView(getActivity().getApplicationContext());
        mCoverflow.setBackgroundResource(R.drawable.bg_coverflow);
        final int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_default_medium);
        mCoverflow.setPadding(0, padding, 0, padding);

        list.addHeaderView(mCoverflow);

        mOverviewAdapter = new OverviewAdapter(getActivity().getApplicationContext());
        list.setAdapter(mOverviewAdapter);

        list.setOnItemClickListener(articleClickListener);

        return view;
    }


    @Override
    public void onSearchCategoriesUpdated() {
        // Hides the layout's loading view once categories have arrived.
        getView().findViewById(R.id.loading).setVisibility(View.GONE);

        // Clears first so that a repeated update does not append duplicate covers.
        mCoverflow.clear();

        for (SearchCategory sc : Manager.getContentManager().getSearchCategories()) {
            final View coverView = LayoutInflater.from(ApplicationContextHelper.getApplicationContextDontThrow()).inflate(R.layout.coverflow_item, null, false);
            if (coverView != null) {
                coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                final TextView tv = (TextView) coverView.findViewById(R.id.txt_content);
                tv.setText(sc.getTitle());
                tv.setTextColor(sc.getColor());

                final ImageView iv = (ImageView) coverView.findViewById(R.id.img_image);
                // The image is loaded only for a non-empty URL; otherwise the image view keeps its
                // layout default.
                if (!TextUtils.isEmpty(sc.getImageUrl()))
                    Picasso.with(ApplicationContextHelper.getApplicationContextDontThrow()).load(sc.getImageUrl()).into(iv);
                mCoverflow.addCoverView(coverView);
            }
        }

        // Selects the first cover and shows its content. With no categories, updateContentView(0)
        // changes nothing because the size check fails.
        mCoverflow.setSelectedCover(0);
        updateContentView(0);
    }

    @Override
    public void onQuickLinksUpdated() {
    }

    @Override
    public void onSearchFiltersUpdated() {
    }

    @Override
    public void onTypeFiltersUpdated() {
    }

    @Override
    public void onFailedUpdate() {
        mErrorViewHelper.show();
    }



    @Override
    public void onResume() {
        super.onResume();
        mCoverflow.setListener(this);

        Manager.getContentManager().addListener(this);
        // All three updates are requested, but this fragment reacts only to search categories and
        // to failure.
        Manager.getContentManager().updateSearchFilters();
        Manager.getContentManager().updateTypeFilters();
        Manager.getContentManager().updateSearchCategories();


        GATracker.trackScreen(getString(R.string.ga_screen_categorysearch));
        AdobeTracker.trackCustomAppStateSpecial(getString(R.string.adobe_screen_hitta), getString(R.string.adobe_screen_oversikt));
    }

    @Override
    public void onPause() {
        // Unregisters on pause, matching the registration in onResume.
        Manager.getContentManager().removeListener(this);
        super.onPause();
    }

    /**
     * An index past the end leaves the adapter unchanged. Each content list becomes a section
     * header followed by its items, all in the category's colour. For example, lists A (two items)
     * and B (one item) give five rows: A, a1, a2, B, b1.
     */
    private void updateContentView(int index) {
        ArrayList<SearchCategory> searchCategories = Manager.getContentManager().getSearchCategories();

        if (searchCategories.size() > index) {
            SearchCategory searchCategory = searchCategories.get(index);
            mOverviewAdapter.clear();

            for (ContentList contentList : searchCategory.getContentLists()) {
                mOverviewAdapter.addSection(contentList.getTitle(), searchCategory.getColor());

                for (Content content : contentList.getContent()) {
                    mOverviewAdapter.addItem(content.getTitle(), content.getShortDescription(), searchCategory.getColor(), content.getUrl());
                }
            }
        }
    }


    @Override
    public void onSelectionChanged(CoverFlowView coverFlow, int index) {
        updateContentView(index);

    }

    /**
     * Updates the list while the cover flow is still moving, not only when it settles.
     */
    @Override
    public void onSelectionChanging(CoverFlowView coverFlow, int index) {
        updateContentView(index);
    }

    @Override
    public void onSelectionClicked(CoverFlowView coverFlow, int index) {
        updateContentView(index);

        SearchCategory category = Manager.getContentManager().getSearchCategories().get(index);

        // The filter is applied before FilterActivity starts, so that activity opens with the
        // category already set.
        Manager.getFilterManager().applyFilter(category);

        GATracker.trackScreenEvent(getString(R.string.ga_screen_categorysearch),"CoverFlowClick", category.getTitle());
        Intent filterIntent = new Intent(getActivity(), FilterActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps FilterActivity out of the back stack once the user leaves
        // it.
        filterIntent.setFlags(filterIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        // These extras pass the origin tag and the category title to FilterActivity.
        filterIntent.putExtra("key_from_activity","category_overview");
        filterIntent.putExtra("title",category.getTitle());

        startActivity(filterIntent);

    }

    @Override
    public void onSelectionLongClicked(CoverFlowView coverFlow, int index) {

    }
}
