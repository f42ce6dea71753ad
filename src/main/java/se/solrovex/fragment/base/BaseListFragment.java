/*
 * Abstract list-fragment base that inflates the shared fragment_list layout and lets subclasses
 * show or hide its layout_loader view as a progress indicator.
 */
package se.solrovex.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;

import se.solrovex.R;

public abstract class BaseListFragment extends SherlockListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied.
        return inflater.inflate(R.layout.fragment_list, null);
    }

    /**
     * Only toggles layout_loader's visibility; before the view exists or after it is destroyed
     * getView returns null and nothing happens.
     */
    protected void showProgressDialog(int msgId) {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_loader).setVisibility(View.VISIBLE);
        }
    }

    protected void removeProgressDialog() {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.layout_loader).setVisibility(View.GONE);
        }
    }
}
