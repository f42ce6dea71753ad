/*
 * Search input type that reuses BetterEditText unchanged, keeping only the constructor used by XML
 * inflation.
 */
package se.solrovex.widget;

import android.content.Context;
import android.util.AttributeSet;

import se.evrato.droidkit.widget.BetterEditText;

public class SearchView extends BetterEditText
{
    public SearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
