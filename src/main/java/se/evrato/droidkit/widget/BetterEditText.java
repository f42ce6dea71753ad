/*
 * An EditText subclass that can show its text in all caps, load a named typeface and shrink its
 * text size so the text fits the view's width. The class is its own TransformationMethod. init
 * stores the transformation the EditText already had and installs this object in its place.
 * getTransformation then runs the stored method first and uppercases the result. Auto-fit is a
 * binary search over text sizes, run from onMeasure, onTextChanged and onSizeChanged. The nested
 * Style class reads View, TextView and TextAppearance attributes from layout attributes or a style
 * resource and applies them to any TextView; the constructors call it before init, so init sees
 * the styled text size.
 */
package se.evrato.droidkit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import se.solrovex.R;

/**
 * The view is its own TransformationMethod, so the all-caps flag and the wrapped parent method
 * both live on the view. A later setTransformationMethod call with another object replaces this
 * one, which ends both the uppercasing and the chaining.
 */
public class BetterEditText extends EditText implements TransformationMethod {

    private boolean mAllCaps = false;
    private boolean mAutoFit = false;
    /**
     * Lower bound of the auto-fit search, in pixels, because refitText applies its result with
     * COMPLEX_UNIT_PX.
     */
    private float mMinTextSize = 2;
    /**
     * Upper bound of the auto-fit search; init sets it to the pixel text size left on the view by
     * the style.
     */
    private float mMaxTextSize;
    /**
     * Separate paint for measuring candidate sizes, so the search changes the drawn size only when
     * the final result is set.
     */
    private Paint mTestPaint;
    /**
     * Transformation the EditText had before init replaced it with this object; may be null.
     */
    private TransformationMethod mParentTransformationMethod;
    
    public BetterEditText(Context context) {
        super(context);
        
        // In the layout editor neither Style nor init runs, so the view acts as a plain EditText
        // with auto-fit and all caps off.
        if (!isInEditMode()) {
            Style.applyStyle(this, null, 0);
            init(null);
        }

    }
    
    @Override
    public void setTextAppearance(Context context, int resid) {
        // Text appearances go through Style instead of TextView's own handling, resolved against
        // this view's context.
        Style.applyTextAppearance(this, resid);
    }

    public BetterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Style.applyStyle(this, attrs, 0);
            init(attrs);
        }

    }

    public BetterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if (!isInEditMode()) {
            Style.applyStyle(this, attrs, defStyle);
            init(attrs);
        }
    }

    /**
     * Must run after Style.applyStyle, so that mMaxTextSize and the captured transformation are
     * the ones the style left.
     */
    private void init(AttributeSet attrs) {
        String font = null;
        
        if (attrs != null) {
            // Reads BetterTextView's styleable.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BetterTextView, 0, 0);
            
            // Each default is the current field value, so a missing attribute keeps what
            // Style.applyStyle already set through setAllCaps.
            mAllCaps = a.getBoolean(R.styleable.BetterTextView_fontAllCaps, mAllCaps);
            mAutoFit = a.getBoolean(R.styleable.BetterTextView_fontAutoFit, mAutoFit);
            font = a.getString(R.styleable.BetterTextView_font);
            
            a.recycle();
        }

        if (font != null) {
            setTypeface(BetterTextView.getTypeface(getContext(), font));
        }

        // Capture the old method before installing this object; in the reverse order
        // getTransformation would call itself.
        mParentTransformationMethod = getTransformationMethod();
        setTransformationMethod(this);
        
        mTestPaint = new TextPaint();
        // Copying the view's paint gives the measuring paint the same typeface and text settings.
        mTestPaint.set(this.getPaint());
        mMaxTextSize = getTextSize();
    }
    
    public void setFont(String font) {
        setTypeface(BetterTextView.getTypeface(getContext(), font));
    }

    public void setFont(int fontResId) {
        // Resolves the string resource to a font name, then loads it the same way as
        // setFont(String).
        setTypeface(BetterTextView.getTypeface(getContext(), getContext().getString(fontResId)));
    }
    
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Chains the parent transformation first, so its output is what gets uppercased.
        // Uppercasing goes through toString, so any spans in the text are dropped.
        CharSequence str = source;
        
        if (mParentTransformationMethod != null) {
            str = mParentTransformationMethod.getTransformation(source, view);
        }
        
        if (str != null && mAllCaps) {
            // Uses the configuration locale, so case mapping follows the device language.
            str = str.toString().toUpperCase(getContext().getResources().getConfiguration().locale);
        }
        
        return str;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
            int direction, Rect previouslyFocusedRect) {
        // Focus changes are only forwarded; this object keeps no focus state of its own.
        if (mParentTransformationMethod != null) {
            mParentTransformationMethod.onFocusChanged(view, sourceText, focused, direction,
                    previouslyFocusedRect);
        }
    }

    /**
     * Binary search for the largest size whose measured width stays below the content width. With
     * max 40 and min 2 the range shrinks 38, 19, 9.5, 4.75, 2.375, 1.19, 0.59, 0.30, which is
     * seven probes. If max is at most min plus 0.5, no probe runs and the size becomes min.
     */
    private void refitText(String text, int textWidth) {
        // A width of 0 occurs before the first layout and leaves the size unchanged.
        if (textWidth <= 0) {
            return;
        }

        // If the padding is at least the width, targetWidth is 0 or less, every probe counts as
        // too big and lo ends at the minimum.
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        float hi = getMaxTextSize();
        float lo = getMinTextSize();
        
        // Copy the current paint before each fit so typeface, scale and style changes since init
        // take part in the measurement. The text is measured as it is shown, after all caps.
        mTestPaint.set(this.getPaint());
        text = String.valueOf(getTransformation(text, this));

        while ((hi - lo) > 0.5f) {
            float size = (hi + lo) / 2;
            mTestPaint.setTextSize(size);

            // Using >= treats an exact fit as too big, so the chosen size keeps the text strictly
            // narrower than the target.
            if (mTestPaint.measureText(text) >= targetWidth) {
                hi = size; // too big
            } else {
                lo = size; // too small   
            }
        }
        
        // lo is applied rather than the last midpoint, because lo is the largest size known to
        // fit, or the minimum if none fit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first; the refit then changes the text size, but the height measured by
        // super is kept without remeasuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (isAutoFit()) {
            // Takes the spec size, not the measured width, so the refit targets the space offered
            // by the parent; a size of 0 makes refitText return early.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = getMeasuredHeight();
            
            refitText(getText().toString(), width);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        if (isAutoFit()) {
            // getWidth is 0 until layout, so edits made before layout are fitted later by
            // onSizeChanged or onMeasure.
            refitText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes trigger a refit, since the search depends on width alone.
        if (isAutoFit() && w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * Pixel value; no refit happens here, so it takes effect at the next measure, text change or
     * width change.
     */
    public void setMaxTextSize(float maxTextSize) {
        this.mMaxTextSize = maxTextSize;
    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    /**
     * Same as setMaxTextSize: pixels, and no immediate refit.
     */
    public void setMinTextSize(float minTextSize) {
        this.mMinTextSize = minTextSize;
    }

    public boolean isAutoFit() {
        return mAutoFit;
    }

    public void setAutoFit(boolean autoFit) {
        // Turning auto-fit on does not refit until the next measure, text change or width change.
        this.mAutoFit = autoFit;
    }

    @Override
    public boolean isAllCaps() {
        return this.mAllCaps;
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        // Replaces TextView's own all-caps mechanism: only the flag read by getTransformation
        // changes.
        this.mAllCaps = allCaps;
        // Shows the text again through the transformation with the new flag.
        setText(getText());
    }

    /**
     * Utility class used for applying styles to {@link TextView}s
     */
    public static final class Style {
        private Style() {}

        public static final void applyStyle(final TextView tv, final int style) {
            // Reads only the style resource, with no layout attributes.
            applyStyle(tv, null, style);
        }

        public static final void applyStyle(final TextView tv, final AttributeSet attrs,
                final int defStyle) {
            // Both arrays resolve from attrs first, with defStyle passed as the default style
            // resource and no default style attribute.
            final TypedArray a =
                    tv.getContext().getTheme().obtainStyledAttributes(attrs, AndroidStylable.getIntArray("View"),
                            0, defStyle);
            final TypedArray ta =
                    tv.getContext().getTheme().obtainStyledAttributes(attrs, AndroidStylable.getIntArray("TextView"),
                            0, defStyle);

            applyStyle(tv, a, ta);

            // The arrays are recycled right away, because applyStyle only reads them during the
            // call.
            a.recycle();
            ta.recycle();
        }

        public static final void applyTextAppearance(final TextView tv, final int style) {
            // All three attribute sets come straight from the style. tb is passed directly, so a
            // textAppearance reference inside the style is not followed, unlike in the
            // three-argument overload.
            final TypedArray a =
                    tv.getContext().getTheme().obtainStyledAttributes(null, AndroidStylable.getIntArray("View"),
                            0, style);
            final TypedArray ta =
                    tv.getContext().getTheme().obtainStyledAttributes(null, AndroidStylable.getIntArray("TextView"),
                            0, style);
            final TypedArray tb =
                    tv.getContext().getTheme()
                            .obtainStyledAttributes(null, AndroidStylable.getIntArray("TextAppearance"), 0, style);

            applyStyle(tv, a, ta, tb);

            a.recycle();
            ta.recycle();
            tb.recycle();
        }

        public static final void applyStyle(final TextView tv, final TypedArray a, final TypedArray appearance) {
            TypedArray ap = null;
            // Follows the textAppearance reference in the TextView attributes; -1 means none, so
            // tb is then null.
            final int ap_id =
                    appearance.getResourceId(AndroidStylable.getInt("TextView_textAppearance"), -1);

            if (ap_id != -1) {
                ap = tv.getContext().obtainStyledAttributes(ap_id, AndroidStylable.getIntArray("TextAppearance"));
            }

            applyStyle(tv, a, appearance, ap);
            if (ap != null) {
                ap.recycle();
            }
        }

        // a: View attributes, appearance: TextView attributes, tb: TextAppearance attributes
        @SuppressLint("NewApi")
        public static final void applyStyle(final TextView tv, final TypedArray a, final TypedArray appearance,
                final TypedArray tb) {
            int textColorHighlight = 0;
            ColorStateList textColor = null;
            ColorStateList textColorHint = null;
            ColorStateList textColorLink = null;
            // The default of 15 is pixels and is applied whenever either text array exists, even
            // if neither sets a size.
            int textSize = 15;
            int typefaceIndex = -1;
            int styleIndex = -1;
            int shadowcolor = 0;
            float dx = 0, dy = 0, r = 0;
            // Starting from the current flags means View attributes that are left out keep their
            // existing state.
            boolean focusable = tv.isFocusable();
            boolean clickable = tv.isClickable();
            boolean longClickable = tv.isLongClickable();
            int n = 0;
            int tempIndex = 0;
            Typeface tf = null;
            int spacingadd = 0;
            float spacingmult = 1;

            // Reading order sets precedence: TextAppearance values fill the locals first and
            // TextView attributes then overwrite them, so an attribute on the view beats its
            // appearance.
            if (tb != null) {
                n = tb.getIndexCount();
                for (int i = 0; i < n; i++) {
                    tempIndex = tb.getIndex(i);

                    if (tempIndex == AndroidStylable.getInt("TextAppearance_textColorHighlight")) {
                        textColorHighlight = tb.getColor(tempIndex, textColorHighlight);
                    } else if (tempIndex == AndroidStylable.getInt("TextAppearance_textColor")) {
                        textColor = tb.getColorStateList(tempIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextAppearance_textColorHint")) {
                        textColorHint = tb.getColorStateList(tempIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextAppearance_textColorLink")) {
                        textColorLink = tb.getColorStateList(tempIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextAppearance_textSize")) {
                        textSize = tb.getDimensionPixelSize(tempIndex, textSize);
                    } else if (tempIndex == AndroidStylable.getInt("TextAppearance_typeface")) {
                        typefaceIndex = tb.getInt(tempIndex, -1);
                    } else if (tempIndex == AndroidStylable.getInt("TextAppearance_textStyle")) {
                        styleIndex = tb.getInt(tempIndex, -1);
                    }
                }
            }

            if (appearance != null) {
                n = appearance.getIndexCount();
                for (int i = 0; i < n; i++) {
                    tempIndex = appearance.getIndex(i);

                    if (tempIndex != 0) if (tempIndex == AndroidStylable
                            .getInt("TextView_gravity")) {
                        tv.setGravity(appearance.getInt(tempIndex, tv.getGravity()));
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textScaleX")) {
                        tv.setTextScaleX(appearance.getFloat(tempIndex, tv.getScaleX()));
                    } else if (tempIndex == AndroidStylable.getInt("TextView_shadowColor")) {
                        shadowcolor = appearance.getInt(tempIndex, 0);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_shadowDx")) {
                        dx = appearance.getFloat(tempIndex, 0);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_shadowDy")) {
                        dy = appearance.getFloat(tempIndex, 0);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_shadowRadius")) {
                        r = appearance.getFloat(tempIndex, 0);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_enabled")) {
                        tv.setEnabled(appearance.getBoolean(tempIndex, tv.isEnabled()));
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textColorHighlight")) {
                        textColorHighlight = appearance.getColor(tempIndex, textColorHighlight);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textColor")) {
                        textColor = appearance.getColorStateList(tempIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textColorHint")) {
                        textColorHint = appearance.getColorStateList(tempIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textColorLink")) {
                        textColorLink = appearance.getColorStateList(tempIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textSize")) {
                        textSize = appearance.getDimensionPixelSize(tempIndex, textSize);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_typeface")) {
                        typefaceIndex = appearance.getInt(tempIndex, typefaceIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textStyle")) {
                        styleIndex = appearance.getInt(tempIndex, styleIndex);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_lineSpacingExtra")) {
                        spacingadd = appearance.getDimensionPixelSize(tempIndex, spacingadd);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_lineSpacingMultiplier")) {
                        spacingmult = appearance.getFloat(tempIndex, spacingmult);
                    } else if (tempIndex == AndroidStylable.getInt("TextView_textAllCaps")) {
                        // On a BetterEditText this reaches the override, which only sets mAllCaps.
                        tv.setAllCaps(appearance.getBoolean(tempIndex, false));
                    }
                }
            }

            if (a != null) {
                n = a.getIndexCount();
                for (int i = 0; i < n; i++) {
                    tempIndex = a.getIndex(i);

                    // Only the focusable, clickable and long-clickable flags are read from the
                    // View attributes.
                    if (tempIndex != 0) if (tempIndex == AndroidStylable
                            .getInt("View_focusable")) {
                        focusable = a.getBoolean(tempIndex, focusable);
                    } else if (tempIndex == AndroidStylable.getInt("View_clickable")) {
                        clickable = a.getBoolean(tempIndex, clickable);
                    } else if (tempIndex == AndroidStylable.getInt("View_longClickable")) {
                        longClickable = a.getBoolean(tempIndex, longClickable);
                    }
                }
            }

            if (tb != null || appearance != null) {
                if (textColor != null) {
                    tv.setTextColor(textColor);
                }

                if (textColorHint != null) {
                    tv.setHintTextColor(textColorHint);
                }

                if (textColorLink != null) {
                    tv.setLinkTextColor(textColorLink);
                }

                // A highlight value of 0 counts as unset and is skipped.
                if (textColorHighlight != 0) {
                    tv.setHighlightColor(textColorHighlight);
                }

                // getDimensionPixelSize already converted the size, e.g. 14sp at a scale of 2
                // becomes 28, which is then applied as 28 px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                tf = null;
                // Only values 1 to 3 pick a family; anything else, including -1 when unset, keeps
                // the current typeface and ignores styleIndex.
                switch (typefaceIndex) {
                case 1:
                    tf = Typeface.SANS_SERIF;
                    break;

                case 2:
                    tf = Typeface.SERIF;
                    break;

                case 3:
                    tf = Typeface.MONOSPACE;
                    break;
                }

                if (tf != null) {
                    // A styleIndex of -1 or 0 takes TextView's non-positive branch, which sets the
                    // family with no fake bold or skew.
                    tv.setTypeface(tf, styleIndex);
                }
            }

            if (appearance != null) {
                // A shadow is set only when its colour is non-zero; offsets and radius alone do
                // nothing.
                if (shadowcolor != 0) {
                    tv.setShadowLayer(r, dx, dy, shadowcolor);
                }

                // Always applied when TextView attributes are present, so unset values reset
                // spacing to 0 extra and a multiplier of 1.
                tv.setLineSpacing(spacingadd, spacingmult);
            }

            if (a != null) {
                // Set whenever View attributes exist, using the current values for any flag that
                // was not given.
                tv.setFocusable(focusable);
                tv.setClickable(clickable);
                tv.setLongClickable(longClickable);
            }

        }
    }
}
