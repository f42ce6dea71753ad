/*
 * Builds the side menu from the menu fetched through AoSApi.Menu. It shows a one-row placeholder
 * while loading or after a failure, and always appends a fixed Information group. mMenuItems holds
 * the groups in adapter order, so group position i maps to mMenuItems.get(i), and position
 * mMenuItems.size() is the Information group. Clicks open a URL through MainActivity and then
 * close the sliding menu. A group whose URL is null triggers a reload. Login and logout events
 * from the user manager only rebuild the adapter.
 */
package se.solrovex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import se.solrovex.R;
import se.solrovex.activity.MainActivity;
import se.solrovex.activity.SlidingFragmentBaseActivity;
import se.solrovex.adapter.MenuAdapter;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.AoSMenuItem;
import se.solrovex.api.model.User;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.fragment.base.BaseListFragment;
import se.solrovex.manager.Manager;
import se.solrovex.manager.listener.UserEventListener;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.evrato.communicator.Request;
import se.evrato.droidkit.app.ApplicationContextHelper;

public class MenuFragment extends BaseListFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, AoSApi.Menu.MenuUpdatelistener,UserEventListener {

    /**
     * Built from the application context when the field is initialised, so the adapter exists
     * before any view does.
     */
    private MenuAdapter mAdapter = new MenuAdapter(ApplicationContextHelper.getApplicationContextDontThrow());
    private ArrayList<AoSMenuItem> mMenuItems = new ArrayList<AoSMenuItem>();
    /**
     * Placeholder group whose title reports loading or failure; it is replaced whenever a menu
     * load starts or fails.
     */
    private AoSMenuItem mLoadingItem; //show loading and error text

    public MenuFragment() {
        // Registers in the constructor rather than in onCreate; onDestroy removes it.
        Manager.getUserManager().addListener(this);
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list, null);

        if (view == null) {
            return null;
        }

        ExpandableListView elv = (ExpandableListView) view.findViewById(android.R.id.list);
        elv.setGroupIndicator(null);

        elv.setOnGroupClickListener(this);
        elv.setOnChildClickListener(this);

        elv.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only once the activity exists, because onMenuUpdated passes getActivity() on to
        // MainActivity.
        loadMenu();
    }

    /**
     * Shows the placeholder at once, then requests the menu; the result comes back through
     * onMenuUpdated. The listener is set before the request so the result is delivered here.
     */
    private void loadMenu(){

        // load menu from api
        mMenuItems.clear();
        mLoadingItem = new AoSMenuItem();
        mLoadingItem.setTitle("Laddar meny...");
        mMenuItems.add(mLoadingItem);
        updateMenu();

        AoSApi.Menu.setMenuUpdateListener(this);
        AoSApi.Menu.updateMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Manager.getUserManager().removeListener(this);
    }

    @Override
    public void onMenuUpdated(boolean success) {
        if (success) {
            mMenuItems.clear();
            // Entries 0 and 7 supply the two home URLs; a shorter menu has no second one.
            final ArrayList<AoSMenuItem> items = AoSApi.Menu.getMenu().getMenuItems();
            // On success, items 0 and 7 set the home URLs. A list with seven or fewer items gets
            // an empty second URL.
            MainActivity.setHomeUrl(getActivity(), items.get(0).getUrl(), items.size() > 7 ? items.get(7).getUrl() : "");
            for (AoSMenuItem mi : items) {
                mMenuItems.add(mi);
            }
        } else {
            mMenuItems.clear();
            // On failure, the home URL falls back to a fixed error page and the placeholder shows
            // the error title.
            MainActivity.setHomeUrl(getActivity(), "http://www.eventsite.example/error", "");
            mLoadingItem = new AoSMenuItem();
            mLoadingItem.setTitle("Fel under laddning");
            mMenuItems.add(mLoadingItem);
        }

        updateMenu();

    }

    /**
     * Rebuilds the adapter from mMenuItems and always appends Information last. This keeps
     * Information at group position mMenuItems.size(), which onGroupClick depends on.
     */
    private void updateMenu(){

        mAdapter.clear();

        for (AoSMenuItem menuItem : mMenuItems) {
            mAdapter.addItem(menuItem.getTitle(), menuItem.getImageUrl(), menuItem.getColor(), menuItem.getSubMenues());
        }

        mAdapter.addItem("Information", ApplicationContextHelper.getApplicationContextDontThrow().getResources().getColor(R.color.menu_information_color), R.drawable.ic_menu_information);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean handled = false;
        // Clicks whose positions fall outside mMenuItems or its sub-menus return false, leaving
        // them to the list's default handling.
        if (mMenuItems.size() > groupPosition && mMenuItems.get(groupPosition).getSubMenues().size() > childPosition) {
            MainActivity.showUrl(getActivity(), mMenuItems.get(groupPosition).getSubMenues().get(childPosition).getUrl());
            Activity activity = getActivity();
            if (activity instanceof SlidingFragmentBaseActivity) {
                ((SlidingFragmentBaseActivity)activity).getSlidingMenu().showContent();
            }
            handled = true;
        }

        return  handled;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean handled = true;
        // Position equal to the item count is the appended Information group.
        if (mMenuItems.size() == groupPosition) {
            GATracker.trackMenu(getString(R.string.ga_event_information));
            AdobeTracker.trackCustomAppState(getString(R.string.adobe_screen_information));
            MainActivity.showUrl(getActivity(), getSherlockActivity().getString(R.string.menu_info_url));
        } else {
            final AoSMenuItem menuItem = mMenuItems.get(groupPosition);
            // Returning false lets the ExpandableListView expand or collapse groups that have
            // children.
            if(menuItem.getSubMenues().size() > 0) {
                return false;
            }

            final String url = menuItem.getUrl();
            // A null URL reloads the menu and returns before showContent, so the sliding menu
            // stays open.
            if (url == null) {
                loadMenu();
                return handled;
            }

            GATracker.trackMenu(menuItem.getTitle());
            MainActivity.showUrl(getActivity(), url);
        }

        Activity activity = getActivity();
        if (activity instanceof SlidingFragmentBaseActivity) {
            ((SlidingFragmentBaseActivity)activity).getSlidingMenu().showContent();
        }
        return handled;
    }

    @Override
    public void onLoginSuccess(Request.Future<? extends User, ? extends ErrorResponse> request, User user) {
        // Login events rebuild the adapter from the items already held; the menu is not fetched
        // again.
        updateMenu();
    }

    @Override
    public void onLoginFail(Request.Future<? extends User, ? extends ErrorResponse> request, ErrorResponse response, Throwable exception) {
        updateMenu();
    }

    @Override
    public void onLogoutSuccess() {
        updateMenu();
    }
}
