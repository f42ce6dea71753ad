package se.solrovex.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's fragment screens: a SherlockFragmentActivity, which the app's Sherlock
 * fragments require of their host.
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {
}
