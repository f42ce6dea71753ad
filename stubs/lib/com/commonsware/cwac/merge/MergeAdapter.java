/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (not served by any registry): a ListAdapter
 * that shows the views and adapters added to it, in order, as one list. getItem reaches through
 * to the adapters; an added view is its own item.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<Object> mPieces = new ArrayList<Object>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        mPieces.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    private static int countOf(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : mPieces) {
            count += countOf(piece);
        }
        return count;
    }

    /** The piece that holds the position, and the position within it. */
    private Object[] locate(int position) {
        for (Object piece : mPieces) {
            final int size = countOf(piece);
            if (position < size) {
                return new Object[] {piece, position};
            }
            position -= size;
        }
        // Here a position past the end throws, whereas the cwac-merge adapter's getItem gives
        // null.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public Object getItem(int position) {
        final Object[] at = locate(position);
        return at[0] instanceof ListAdapter ? ((ListAdapter) at[0]).getItem((Integer) at[1]) : at[0];
    }

    @Override
    public long getItemId(int position) {
        // Unlike cwac-merge, which asks the piece holding the row for its id, this returns the
        // merged position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Object piece : mPieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int base = 1;
        for (Object piece : mPieces) {
            final int size = countOf(piece);
            if (position < size) {
                if (!(piece instanceof ListAdapter)) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                final int type = ((ListAdapter) piece).getItemViewType(position);
                return type < 0 ? type : base + type;
            }
            position -= size;
            if (piece instanceof ListAdapter) {
                base += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        final Object[] at = locate(position);
        return at[0] instanceof ListAdapter && ((ListAdapter) at[0]).isEnabled((Integer) at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object[] at = locate(position);
        if (at[0] instanceof ListAdapter) {
            return ((ListAdapter) at[0]).getView((Integer) at[1], convertView, parent);
        }
        return (View) at[0];
    }
}
