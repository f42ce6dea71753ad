/*
 * Stand-in for jfeinstein10's SlidingMenu library (not served by any registry): a small working
 * sliding container. The menu lies behind the content; showing the menu slides the content aside
 * so that only its last behind-offset pixels stay in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindOffset;
    private boolean mMenuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu);
    }

    public void setContent(View content) {
        mAbove.removeAllViews();
        mAbove.addView(content);
    }

    public void setBehindOffset(int pixels) {
        mBehindOffset = pixels;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * This moves at once, with no slide animation, unlike the real SlidingMenu.
     */
    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        mAbove.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
    }

    public void showContent() {
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        mBehind.setVisibility(INVISIBLE);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }
}
