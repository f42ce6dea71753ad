/*
 * Turns the clickable children of a linear layout into a tab bar in which the one disabled child
 * marks the selection. After inflation, prepareTabButtons collects the clickable children in
 * order, keeps the first already disabled one as selected, attaches click handlers and falls back
 * to tab 0. A click records its index, notifies the optional listener, then disables the clicked
 * child and enables the rest. setSelectedIndex applies the same pattern without notifying, and all
 * indices count clickable children only.
 */
package se.solrovex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Add this class around a linear layout containing one normal view and a number of buttons(all with the setting clickable="true").
 *
 * Pros of this solution is that this LinearLayout is automatically filled with clickListeners that will disabled the button clicked
 * and reenable all others buttons inside the component.
 */
public class TabHostLinearLayout extends LinearLayout
{
    /**
     * Clickable children in layout order; a position here is a tab index, not a child position.
     */
    private ArrayList<View> mButtons = new ArrayList<View>();
    private OnTabButtonClickListener mOnTabButtonClickListener;
    /**
     * -1 means no tab is selected.
     */
    private int mSelectedIndex = -1;

    public TabHostLinearLayout(Context context)
    {
        super(context);
    }

    public TabHostLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children exist only once inflation has finished; call prepareTabButtons again after
        // adding or removing children.
        prepareTabButtons();
    }

    public void prepareTabButtons()
    {
        mSelectedIndex = -1;
        mButtons.clear();

        int index = 0;
        final int childCount = getChildCount();
        View childAt;
        for (int childNumber = 0; childNumber < childCount; ++childNumber) {
            childAt = getChildAt(childNumber);
            if (childAt != null && childAt.isClickable()) {
                final int finalIndex = index;
                final View finalChildAt = childAt;

                mButtons.add(childAt);

                // Example: children A enabled, B disabled and C disabled make tab 1 selected and
                // re-enable C, so at most one tab stays disabled.
                if (mSelectedIndex == -1 && !childAt.isEnabled())
                    mSelectedIndex = index;
                else if (!childAt.isEnabled())
                    childAt.setEnabled(true);

                childAt.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The listener sees the new index before any enabled state changes.
                        mSelectedIndex = finalIndex;
                        onTabViewClicked(finalChildAt, finalIndex);

                        // reenable all other clickable childViews and disable this one
                        final int childCount = getChildCount();
                        View childAt;
                        for (int childNumber = 0; childNumber < childCount; ++childNumber) {
                            childAt = getChildAt(childNumber);
                            // Walks the current children rather than mButtons, so clickable
                            // children added after preparation are enabled too.
                            if (childAt != null && childAt != v && childAt.isClickable())
                                childAt.setEnabled(true);
                        }

                        v.setEnabled(false);
                    }
                });
                ++index;
            }
        }

        // With no clickable children this call finds nothing and the index stays -1.
        if (mSelectedIndex == -1)
            setSelectedIndex(0);
    }

    public View getTabButton(int position)
    {
        // Out-of-range positions return null instead of throwing.
        return mButtons.size() > position && position >= 0 ? mButtons.get(position) : null;
    }

    protected void onTabViewClicked(View view, int index)
    {
        // The listener is optional, and subclasses can override this hook.
        if (mOnTabButtonClickListener != null)
            mOnTabButtonClickListener.onTabButtonClicked(this, view, index);
    }

    public void setOnTabViewClickListener(OnTabButtonClickListener onTabViewClickListener)
    {
        this.mOnTabButtonClickListener = onTabViewClickListener;
    }

    public int getSelectedIndex()
    {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        // Does not notify the listener; a negative or too-large index enables every tab and leaves
        // the index at -1.
        mSelectedIndex = -1;

        int index = 0;
        final int childCount = getChildCount();
        View childAt;
        for (int childNumber = 0; childNumber < childCount; ++childNumber) {
            childAt = getChildAt(childNumber);
            if (childAt != null && childAt.isClickable()) {
                if (mSelectedIndex == -1 && selectedIndex == index) {
                    mSelectedIndex = index;
                    childAt.setEnabled(false);
                } else {
                    childAt.setEnabled(true);
                }

                ++index;
            }
        }
    }

    public static interface OnTabButtonClickListener
    {
        public void onTabButtonClicked(TabHostLinearLayout tabHost, View view, int index);
    }
}
