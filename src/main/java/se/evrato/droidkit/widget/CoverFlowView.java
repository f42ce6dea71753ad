package se.evrato.droidkit.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of covers. The cover nearest the middle is the selection: scrolling reports it
 * as changing, lifting the finger as changed, and a tap selects and clicks the cover tapped.
 */
public class CoverFlowView extends HorizontalScrollView {

    public interface Listener {
        void onSelectionChanged(CoverFlowView coverFlow, int index);

        void onSelectionChanging(CoverFlowView coverFlow, int index);

        void onSelectionClicked(CoverFlowView coverFlow, int index);

        void onSelectionLongClicked(CoverFlowView coverFlow, int index);
    }

    private final LinearLayout mRow;
    private Listener mListener;
    private int mSelected = -1;

    public CoverFlowView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void clear() {
        mRow.removeAllViews();
        mSelected = -1;
    }

    public void addCoverView(final View cover) {
        final int index = mRow.getChildCount();
        mRow.addView(cover);
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedCover(index);
                if (mListener != null) {
                    mListener.onSelectionChanged(CoverFlowView.this, index);
                    mListener.onSelectionClicked(CoverFlowView.this, index);
                }
            }
        });
        cover.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onSelectionLongClicked(CoverFlowView.this, index);
                }
                return true;
            }
        });
    }

    public void setSelectedCover(int index) {
        if (index < 0 || index >= mRow.getChildCount()) {
            return;
        }
        for (int i = 0; i < mRow.getChildCount(); i++) {
            mRow.getChildAt(i).setSelected(i == index);
        }
        mSelected = index;
        final View cover = mRow.getChildAt(index);
        smoothScrollTo(cover.getLeft() + cover.getWidth() / 2 - getWidth() / 2, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        final int middle = l + getWidth() / 2;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            final View cover = mRow.getChildAt(i);
            if (middle >= cover.getLeft() && middle < cover.getRight() && i != mSelected) {
                mSelected = i;
                if (mListener != null) {
                    mListener.onSelectionChanging(this, i);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null && mSelected >= 0) {
            setSelectedCover(mSelected);
            mListener.onSelectionChanged(this, mSelected);
        }
        return handled;
    }
}
