/*
 * Shows a profile fragment when the user manager reports a logged-in user and a logged-out
 * fragment otherwise, and swaps between them on login and logout. The activity listens for user
 * events only between onStart and onStop. It re-checks the state in onStart, so a login or logout
 * that happened while it was stopped is still reflected. The action bar shows a fixed profile
 * title, and collapsing its expanded item ends the activity.
 */
package se.solrovex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import se.solrovex.R;
import se.solrovex.api.model.User;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.fragment.LoggedOutFragment;
import se.solrovex.fragment.ProfileFragment;
import se.solrovex.manager.Manager;
import se.solrovex.manager.listener.UserEventListener;
import se.evrato.communicator.Request;

public class ProfileActivity extends SingleFragmentActivity implements UserEventListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateFragments();
        Manager.getUserManager().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Manager.getUserManager().removeListener(this);
    }

    /**
     * Sets a new fragment only when none is showing or the current one is the wrong type. Repeated
     * calls from onCreate, onStart and the listener callbacks therefore leave a fragment that
     * already matches the login state in place.
     */
    public void updateFragments() {
        Fragment currentFragment = getFragment();
        if (Manager.getUserManager().isLoggedIn()) {
            if (currentFragment == null || !(currentFragment instanceof ProfileFragment)) {
                setFragment(new ProfileFragment());
            }
        } else {
            if (currentFragment == null || !(currentFragment instanceof LoggedOutFragment)) {
                setFragment(LoggedOutFragment.newInstance(false));
            }
        }
    }

    @Override
    public void onLoginSuccess(Request.Future<? extends User, ? extends ErrorResponse> request, final User user) {
        updateFragments();
    }

    /**
     * A failed login leaves whichever fragment is showing unchanged.
     */
    @Override
    public void onLoginFail(Request.Future<? extends User, ? extends ErrorResponse> request, ErrorResponse errorResponse, Throwable exception) {
    }

    @Override
    public void onLogoutSuccess() {
        updateFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_searchresult, menu);

        MenuItem item = menu.findItem(R.id.menu_searchresult);

        item.expandActionView();
        View v = item.getActionView();

        TextView txt = (TextView) v.findViewById(R.id.title);
        txt.setText(R.string.title_profile);

        // Returning false from the collapse callback keeps the item expanded while finish closes
        // the screen, so the title bar never collapses in view.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return false;
            }
        });

        return true;
    }
}
