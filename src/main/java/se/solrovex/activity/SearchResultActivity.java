package se.solrovex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;
import se.solrovex.R;
import se.solrovex.api.model.SearchResults;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.fragment.SearchResultListFragment;
import se.solrovex.fragment.SearchResultMapFragment;
import se.solrovex.manager.Manager;

/**
 * Results of the filter manager's current search, as a list and as a map, switched by the list
 * and map buttons of the action view. Later pages load as the list reaches its end.
 */
public class SearchResultActivity extends BaseFragmentActivity {

    public static final String EXTRA_SEARCH_RESULT_TITLE = "extra_search_result_title";
    private static final String TAG_LIST = "list";
    private static final String TAG_MAP = "map";

    protected View mBtnList;
    protected View mBtnMap;
    private TabManager mTabManager;
    private boolean mSearchStarted = false;

    /** Hands each page that arrives to the list and the map. */
    private final ResponseListener<SearchResults, ErrorResponse> mResultListener =
            new ResponseListener<SearchResults, ErrorResponse>() {
                @Override
                public void onResponse(Request.Future<? extends SearchResults, ? extends ErrorResponse> request,
                        SearchResults response) {
                    final SearchResultListFragment list = getListFragment();
                    if (list != null && list.getView() != null) {
                        list.populateListView();
                        list.hideProgressBar();
                    }
                    final Fragment map = getSupportFragmentManager().findFragmentByTag(TAG_MAP);
                    if (map instanceof SearchResultMapFragment && map.isResumed()) {
                        ((SearchResultMapFragment) map).updateMarkers();
                    }
                }

                @Override
                public void onError(Request.Future<? extends SearchResults, ? extends ErrorResponse> request,
                        ErrorResponse response, Throwable cause) {
                    final SearchResultListFragment list = getListFragment();
                    if (list != null) {
                        list.hideProgressBar();
                    }
                    ErrorActivity.show(SearchResultActivity.this);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    protected void setupView() {
        setContentView(R.layout.activity_kalendarie);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final View v = expandActionView(menu, R.menu.menu_kalendarie, R.id.menu_list);
        ((TextView) v.findViewById(R.id.title)).setText(getAdobeTitle());
        mBtnList = v.findViewById(R.id.action_list);
        mBtnMap = v.findViewById(R.id.action_map);

        mTabManager = new TabManager(this, R.id.tabFrameLayout);
        mTabManager.addTab(mBtnList, TAG_LIST, SearchResultListFragment.class, null);
        mTabManager.addTab(mBtnMap, TAG_MAP, SearchResultMapFragment.class, null);
        mBtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabManager.setTab(0);
            }
        });
        mBtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabManager.setTab(1);
            }
        });
        startSearch();
        return true;
    }

    private SearchResultListFragment getListFragment() {
        final Fragment list = getSupportFragmentManager().findFragmentByTag(TAG_LIST);
        return list instanceof SearchResultListFragment ? (SearchResultListFragment) list : null;
    }

    /** Starts the search, page 1, once per screen. */
    protected void startSearch() {
        if (mSearchStarted) {
            return;
        }
        mSearchStarted = true;
        Manager.getFilterManager().search(mResultListener);
        final SearchResultListFragment list = getListFragment();
        if (list != null) {
            list.showProgressBar();
        }
    }

    /** Asks for the next page; nothing happens while a page loads or after the last page. */
    public void expandSearch() {
        if (Manager.getFilterManager().searchNextPage(mResultListener)) {
            final SearchResultListFragment list = getListFragment();
            if (list != null) {
                list.showProgressBar();
            }
        }
    }

    public String getAdobeTitle() {
        return getIntent().getStringExtra(EXTRA_SEARCH_RESULT_TITLE);
    }

    /**
     * Shows one of its fragments at a time in a container, each bound to a button that is marked
     * selected while its fragment shows. The first tab added shows at once.
     */
    public static class TabManager {

        private static class Tab {
            View button;
            String tag;
            Class<?> fragmentClass;
            Bundle args;
            Fragment fragment;
        }

        private final FragmentActivity mActivity;
        private final int mContainerId;
        private final List<Tab> mTabs = new ArrayList<Tab>();
        private int mCurrent = -1;

        public TabManager(FragmentActivity activity, int containerId) {
            mActivity = activity;
            mContainerId = containerId;
        }

        public void addTab(View button, String tag, Class<?> fragmentClass, Bundle args) {
            final Tab tab = new Tab();
            tab.button = button;
            tab.tag = tag;
            tab.fragmentClass = fragmentClass;
            tab.args = args;
            // A fragment kept from before a re-creation is reused, hidden until its tab is chosen.
            final FragmentManager fm = mActivity.getSupportFragmentManager();
            tab.fragment = fm.findFragmentByTag(tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                fm.beginTransaction().detach(tab.fragment).commit();
            }
            mTabs.add(tab);
            if (mTabs.size() == 1) {
                setTab(0);
            } else {
                button.setSelected(false);
            }
        }

        public void setTab(int index) {
            if (index == mCurrent || index < 0 || index >= mTabs.size()) {
                return;
            }
            final FragmentManager fm = mActivity.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            if (mCurrent >= 0 && mTabs.get(mCurrent).fragment != null) {
                ft.detach(mTabs.get(mCurrent).fragment);
            }
            final Tab tab = mTabs.get(index);
            if (tab.fragment == null) {
                tab.fragment = Fragment.instantiate(mActivity, tab.fragmentClass.getName(), tab.args);
                ft.add(mContainerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
            ft.commit();
            fm.executePendingTransactions();
            mCurrent = index;
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).button.setSelected(i == index);
            }
        }
    }
}
