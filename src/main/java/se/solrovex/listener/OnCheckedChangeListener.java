package se.solrovex.listener;

import android.view.View;

/**
 * Told of each click on a yes/no choice, with the value it now holds.
 */
public interface OnCheckedChangeListener {

    /**
     * isChecked holds the value after the click, not before it.
     */
    public void onCheckedChanged(View v, boolean isChecked);
}
