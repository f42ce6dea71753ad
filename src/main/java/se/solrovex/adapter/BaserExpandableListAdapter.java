/*
 * Presents mMenuItems as groups and each item's sub-items as children. Any out-of-range position
 * gives null or a count of zero rather than failing. Subclasses fill the list and supply the
 * views.
 */
package se.solrovex.adapter;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * The menu's expandable adapter over mMenuItems: each item is a group and its sub-items are the
 * children. A position with no item gives null.
 */
public abstract class BaserExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Final, so subclasses change its contents rather than replace the list.
     */
    protected final ArrayList<MenuAdapter.MenuItem> mMenuItems = new ArrayList<MenuAdapter.MenuItem>();

    @Override
    public int getGroupCount() {
        return mMenuItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final MenuAdapter.MenuItem group = getGroup(groupPosition);
        return group == null ? 0 : group.mSubMenuItems.size();
    }

    @Override
    public MenuAdapter.MenuItem getGroup(int groupPosition) {
        return groupPosition >= 0 && groupPosition < mMenuItems.size() ? mMenuItems.get(groupPosition) : null;
    }

    @Override
    public MenuAdapter.MenuItem getChild(int groupPosition, int childPosition) {
        final MenuAdapter.MenuItem group = getGroup(groupPosition);
        return group != null && childPosition >= 0 && childPosition < group.mSubMenuItems.size()
                ? group.mSubMenuItems.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are bare positions, so the first child of every group gets 0. They shift whenever
        // the list changes, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
