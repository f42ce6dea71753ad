package se.solrovex.activity;

import android.os.Bundle;
import android.view.View;

import se.solrovex.R;
import se.solrovex.fragment.OverviewFragment;
import se.solrovex.fragment.QuickLinksFragment;
import se.solrovex.fragment.SearchFragment;
import se.solrovex.widget.SearchView;

/**
 * The "Hitta" screen: a free-text search box above three tabs, the category search, the quick
 * links and the category overview.
 */
public class HittaActivity extends BaseFragmentActivity {

    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitta);
        mSearchView = (SearchView) findViewById(R.id.search_text);

        final SearchResultActivity.TabManager tabManager = new SearchResultActivity.TabManager(this, R.id.tabFrameLayout);
        final int[] buttons = {R.id.tab_search, R.id.tab_quicklinks, R.id.tab_overview};
        tabManager.addTab(findViewById(buttons[0]), "search", SearchFragment.class, null);
        tabManager.addTab(findViewById(buttons[1]), "quicklinks", QuickLinksFragment.class, null);
        tabManager.addTab(findViewById(buttons[2]), "overview", OverviewFragment.class, null);
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabManager.setTab(index);
                }
            });
        }
    }

    public String getSearchString() {
        return mSearchView.getText().toString();
    }
}
