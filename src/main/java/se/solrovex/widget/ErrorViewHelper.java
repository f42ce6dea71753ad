/*
 * Inflates one error layout once and moves that single view between containers, switching its
 * visibility. Each addTo detaches the view from any previous parent, attaches it, then applies the
 * requested visibility, which defaults to hidden. The prepare factories use the default layout and
 * attach it to an activity's content or to a view group. Callers then toggle it with show, hide or
 * setVisible.
 */
package se.solrovex.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import se.solrovex.R;

public class ErrorViewHelper
{
    /**
     * Inflated once and reused, so every add or remove moves this same instance.
     */
    private final View mErrorView;

    public ErrorViewHelper(Context context)
    {
        this(context, R.layout.view_no_connection_no_refresh);
    }

    public ErrorViewHelper(Context context, int layoutRes)
    {
        // Inflated with no parent, so it stays detached until an addTo call, and the XML root's
        // layout params are not applied here.
        mErrorView = LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public static ErrorViewHelper prepare(Activity activity)
    {
        return new ErrorViewHelper(activity).addTo(activity);
    }

    public static ErrorViewHelper prepare(ViewGroup viewGroup)
    {
        return new ErrorViewHelper(viewGroup.getContext()).addTo(viewGroup);
    }

    public ErrorViewHelper remove()
    {
        final ViewParent parent = mErrorView.getParent();
        if (parent != null && parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(mErrorView);

        return this;
    }

    public ErrorViewHelper addTo(ViewGroup viewGroup)
    {
        return addTo(viewGroup, false);
    }

    public ErrorViewHelper addTo(ViewGroup viewGroup, boolean visible)
    {
        // Detaching first lets the view be re-added elsewhere, because a ViewGroup refuses a child
        // that already has a parent.
        remove();
        viewGroup.addView(mErrorView);
        setVisible(visible);

        return this;
    }

    public ErrorViewHelper addTo(Activity activity)
    {
        return addTo(activity, false);
    }

    public ErrorViewHelper addTo(Activity activity, boolean visible)
    {
        remove();
        // -1 is MATCH_PARENT in both dimensions, so the view fills the activity's content area on
        // top of what is already there.
        activity.addContentView(mErrorView, new FrameLayout.LayoutParams(-1, -1));
        setVisible(visible);

        return this;
    }

    public View getErrorView()
    {
        return mErrorView;
    }

    public boolean isShown()
    {
        // True only when this view and all its ancestors are visible and it is attached, whereas
        // isVisible checks this view's own flag alone.
        return mErrorView.isShown();
    }

    public ErrorViewHelper setVisible(boolean visible)
    {
        // Hiding changes only a VISIBLE view, so an INVISIBLE view stays INVISIBLE, while hide()
        // forces GONE in every case.
        if (visible)
            mErrorView.setVisibility(View.VISIBLE);
        else if (isVisible())
            mErrorView.setVisibility(View.GONE);

        return this;
    }

    public boolean isVisible()
    {
        return mErrorView.getVisibility() == View.VISIBLE;
    }

    public ErrorViewHelper show()
    {
        mErrorView.setVisibility(View.VISIBLE);
        return this;
    }

    public ErrorViewHelper hide()
    {
        mErrorView.setVisibility(View.GONE);
        return this;
    }
}
