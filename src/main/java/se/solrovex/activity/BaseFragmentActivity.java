package se.solrovex.activity;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Base of the app's fragment screens: a SherlockFragmentActivity, which the app's Sherlock
 * fragments require of their host.
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

    /** A crouton left queued for an ended screen would hold up every later one. */
    @Override
    protected void onDestroy() {
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    /**
     * Inflates the menu and expands the item's action view for good: collapsing it closes the
     * screen. Returns the action view.
     */
    protected View expandActionView(Menu menu, int menuRes, int itemId) {
        getSupportMenuInflater().inflate(menuRes, menu);
        final MenuItem item = menu.findItem(itemId);
        item.expandActionView();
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
        return item.getActionView();
    }
}
