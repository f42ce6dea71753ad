/*
 * Wraps each subclass's content in a SlidingMenu created in onCreate, which becomes the real
 * content view. setContentView and setBehindContentView then fill its two sides.
 */
package se.solrovex.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A SherlockFragmentActivity whose content lies above a sliding menu.
 */
public abstract class SlidingFragmentBaseActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
        // Calls the base method directly, because this class's override would put the menu inside
        // itself.
        super.setContentView(mSlidingMenu);
    }

    @Override
    public void setContentView(View view) {
        // Valid only after onCreate has built the menu; before that the field is null.
        mSlidingMenu.setContent(view);
    }

    public void setBehindContentView(View view) {
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
