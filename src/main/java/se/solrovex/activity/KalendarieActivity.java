/*
 * Shows search results with a list view and a map view in one frame, switched by two buttons in
 * the action bar's custom view through a TabManager. All of the setup happens in
 * onCreateOptionsMenu, which builds the tab manager, adds both tabs, starts the search and reports
 * the screen to analytics. So nothing appears in the frame until the options menu has been
 * created. Collapsing the expanded action item closes the activity instead of collapsing it.
 */
package se.solrovex.activity;

import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import se.solrovex.R;
import se.solrovex.fragment.SearchResultListFragment;
import se.solrovex.fragment.SearchResultMapFragment;
import se.solrovex.tracking.GATracker;

public class KalendarieActivity extends SearchResultActivity {
    private TabManager mTabManager;

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_kalendarie);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_kalendarie, menu);

        MenuItem item = menu.findItem(R.id.menu_list);

        // The item is expanded before getActionView so the list and map buttons can be looked up
        // inside its custom view.
        item.expandActionView();
        View v = item.getActionView();
        mBtnList = v.findViewById(R.id.action_list);
        mBtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mTabManager.setTab(0);
            }
        });

        mBtnMap = v.findViewById(R.id.action_map);
        mBtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mTabManager.setTab(1);
            }
        });

        // Tabs are numbered in the order they are added, so index 0 is the list and index 1 the
        // map, matching the setTab calls in the click listeners above.
        mTabManager = new TabManager(this, R.id.tabFrameLayout);
        mTabManager.addTab(mBtnList, "list", SearchResultListFragment.class, null);
        mTabManager.addTab(mBtnMap, "map", SearchResultMapFragment.class, null);

        startSearch();

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the item works as back navigation: the activity finishes, and
                // returning false keeps the action view from collapsing.
                finish();
                return false;
            }
        });

        GATracker.trackScreen(getString(R.string.ga_screen_calendar));

        return true;
    }
}
