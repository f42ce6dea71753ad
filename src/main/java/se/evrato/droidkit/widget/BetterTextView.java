/*
 * A TextView subclass that can load fonts from asset paths, show text in upper case, and shrink
 * its text size to fit its width. Each constructor first applies the framework View, TextView and
 * TextAppearance attributes through the nested Style helper, then init reads this view's own font,
 * fontAllCaps and fontAutoFit attributes. Loaded typefaces are shared across instances in a static
 * map keyed by asset path. When auto-fit is on, onMeasure, onTextChanged and onSizeChanged all
 * call refitText, which binary-searches a pixel size between the minimum and maximum using a
 * separate measuring paint.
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
import android.widget.TextView;

import java.util.Map;

import se.solrovex.R;
import se.evrato.collections.SoftHashMap;

public class BetterTextView extends TextView implements TransformationMethod {

    /**
     * Typeface cache shared by every instance and filled only by getTypeface. An entry is added
     * only after a load succeeds.
     */
    static final Map<String, Typeface> sTypefaces = new SoftHashMap<>();

    /**
     * Read by getTransformation on every display pass. Style.applyStyle can set it through the
     * overridden setAllCaps before init runs, and init then uses that value as the default for
     * fontAllCaps.
     */
    private boolean mAllCaps = false;

    private boolean mAutoFit = false;

    /**
     * Used only for measuring in refitText, so trial sizes never change the paint that draws the
     * text.
     */
    private Paint mTestPaint;

    /**
     * Upper bound of the auto-fit search, in pixels. init captures it once from the styled text
     * size, and refitText's own setTextSize calls do not change it.
     */
    private float mMaxTextSize;

    /**
     * Lower bound of the auto-fit search in pixels; refitText never sets a size below this.
     */
    private float mMinTextSize = 2;

    public BetterTextView(Context context) {
        super(context);

        // In the layout editor, styling and init are skipped, so the custom attributes and the
        // measuring paint are not set up.
        if (!isInEditMode()) {
            // Styling runs before init, so the maximum that init records is the size after the
            // framework attributes are applied.
            Style.applyStyle(this, null, 0);
            init(null);
        }
    }

    public BetterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Style.applyStyle(this, attrs, 0);
            init(attrs);
        }
    }

    public BetterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Style.applyStyle(this, attrs, defStyle);
            init(attrs);
        }
    }

    /**
     * Returns null for a null path or when loading fails. A failed load is only logged and not
     * cached, so the next call with the same path tries again; a successful load is cached and
     * reused.
     */
    public final static Typeface getTypeface(Context context, String font) {
        Typeface tf = null;

        if (font != null) {
            tf = sTypefaces.get(font);

            if (tf == null && !sTypefaces.containsKey(font)) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), font);

                    sTypefaces.put(font, tf);
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return tf;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // Framework attributes from the style are applied through Style first, and then the
        // platform's own setTextAppearance runs. After that, the custom flags are read from the
        // same style resource.
        Style.applyTextAppearance(this, resid);

        super.setTextAppearance(context, resid);

        TypedArray typedArray = getContext().obtainStyledAttributes(resid, R.styleable.BetterTextView);

        // The current values act as defaults, so a style that omits these attributes leaves the
        // flags as they were.
        mAllCaps = typedArray.getBoolean(R.styleable.BetterTextView_fontAllCaps, mAllCaps);
        mAutoFit = typedArray.getBoolean(R.styleable.BetterTextView_fontAutoFit, mAutoFit);

        String font = typedArray.getString(R.styleable.BetterTextView_font);

        typedArray.recycle();

        // The typeface changes only when the style names a font; otherwise the one set by the
        // steps above is kept.
        if (font != null) {
            setTypeface(getTypeface(getContext(), font));
        }
    }

    private void init(AttributeSet attrs) {
        String font = null;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BetterTextView, 0, 0);

            mAllCaps = typedArray.getBoolean(R.styleable.BetterTextView_fontAllCaps, mAllCaps);
            mAutoFit = typedArray.getBoolean(R.styleable.BetterTextView_fontAutoFit, mAutoFit);

            font = typedArray.getString(R.styleable.BetterTextView_font);

            typedArray.recycle();
        }

        if (font != null) {
            setTypeface(getTypeface(getContext(), font));
        }

        // The view is its own transformation method, so every text it shows passes through
        // getTransformation and the all-caps flag.
        setTransformationMethod(this);

        mTestPaint = new TextPaint();

        mTestPaint.set(this.getPaint());

        mMaxTextSize = getTextSize();
    }

    public void setFont(String path) {
        setTypeface(getTypeface(getContext(), path));
    }

    public void setFont(int resId) {
        // The string resource holds the asset path, which then goes through the same cache as
        // setFont(String).
        setTypeface(getTypeface(getContext(), getContext().getString(resId)));
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Upper-cases with the locale from the current configuration; null or non-caps text is
        // returned unchanged.
        if (source != null && mAllCaps) {
            return source.toString().toUpperCase(getContext().getResources().getConfiguration().locale);
        }

        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) { }

    /**
     * Finds the largest size that fits by bisection. Example: max 40, min 2, width 100 px after
     * padding; the first try is 21, and if the text measures 90 px then min becomes 21; next 30.5
     * measures 130 px, so the upper bound becomes 30.5; this repeats until the bounds are within
     * half a pixel. A width of zero or less skips the refit entirely.
     */
    private void refitText(String text, int textWidth) {
        if (textWidth > 0) {
            int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();

            float trySize = getMaxTextSize();

            float minTextSize = getMinTextSize();

            // The test paint is refreshed from the live paint on every refit so typeface, scale
            // and style match what will be drawn; only its size is changed while searching. The
            // text is measured as it is shown, after all caps.
            mTestPaint.set(this.getPaint());
            text = String.valueOf(getTransformation(text, this));

            // If max is no more than min plus 0.5 (for example 2.4 and 2), the loop never runs and
            // the minimum is applied as is.
            while ((trySize - minTextSize) > 0.5f) {
                float textSize = (trySize + minTextSize) / 2;

                mTestPaint.setTextSize(textSize);

                // A size that exactly fills the width counts as too large. If padding leaves a
                // negative width, every try fails and the result is the minimum.
                if (mTestPaint.measureText(text) >= availableWidth) {
                    trySize = textSize;
                }

                else {
                    minTextSize = textSize;
                }
            }

            // Applies the lower bound, which is the largest tested size that fit, or the
            // configured minimum if none did.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The platform measures first, which gives the measured height used below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isAutoFit()) {
            // Takes the size from the width spec whatever its mode, and reports that as the
            // measured width.
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int height = getMeasuredHeight();

            refitText(this.getText().toString(), parentWidth);

            this.setMeasuredDimension(parentWidth, height);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Fits to the current width. Before the first layout the width is 0, so refitText makes no
        // change.
        if (isAutoFit())
            refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change calls for a refit, since the fit depends on width alone.
        if (isAutoFit() && w != oldw)
            refitText(getText().toString(), w);
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        // Takes effect at the next refit; this setter does not trigger one. The same holds for
        // setMinTextSize and setAutoFit.
        mMaxTextSize = maxTextSize;
    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
    }

    public boolean isAutoFit() {
        return mAutoFit;
    }

    public void setAutoFit(boolean autoFit) {
        mAutoFit = autoFit;
    }

    @Override
    public boolean isAllCaps() {
        return mAllCaps;
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        mAllCaps = allCaps;
        // Shows the text again through the transformation with the new flag.
        setText(getText());
    }

    /**
     * Helper class to apply style from attribute set to a text view.
     */
    public static final class Style {
        /**
         * Holds static methods only, so it is never instantiated.
         */
        private Style() {

        }

        /**
         * Applies only what the style resource gives, because no attribute set is passed.
         */
        public static final void applyStyle(TextView tv, int defStyle) {
            applyStyle(tv, null, defStyle);
        }

        /**
         * Attribute sets and index constants come from AndroidStylable by name. defStyle is passed
         * as the default style resource, and no default style attribute is used. Both arrays are
         * recycled after use.
         */
        public static final void applyStyle(TextView tv, AttributeSet attrs, int defStyle) {
            TypedArray view = tv.getContext().getTheme().obtainStyledAttributes(
                    attrs, AndroidStylable.getIntArray("View"), 0, defStyle);

            TypedArray textView = tv.getContext().getTheme().obtainStyledAttributes(
                    attrs, AndroidStylable.getIntArray("TextView"), 0, defStyle);

            applyStyle(tv, view, textView);

            view.recycle();

            textView.recycle();
        }

        /**
         * Reads all three arrays from the same style resource and passes them straight to the
         * four-array overload. A textAppearance reference inside that style is therefore not
         * followed.
         */
        public static final void applyTextAppearance(TextView tv, int defStyle) {
            TypedArray view = tv.getContext().getTheme().obtainStyledAttributes(
                    null, AndroidStylable.getIntArray("View"), 0, defStyle);

            TypedArray textView = tv.getContext().getTheme().obtainStyledAttributes(
                    null, AndroidStylable.getIntArray("TextView"), 0, defStyle);

            TypedArray textAppearance = tv.getContext().getTheme().obtainStyledAttributes(
                    null, AndroidStylable.getIntArray("TextAppearance"), 0, defStyle);

            applyStyle(tv, view, textView, textAppearance);

            view.recycle();

            textView.recycle();

            textAppearance.recycle();
        }

        /**
         * Follows the textAppearance reference in the TextView attributes when there is one (-1
         * means none). It recycles only the array it obtained itself.
         */
        public static final void applyStyle(TextView tv, TypedArray view, TypedArray textView) {
            TypedArray textAppearance = null;

            int appearanceId = textView.getResourceId(AndroidStylable.getInt("TextView_textAppearance"), -1);

            if (appearanceId != -1) {
                Context context = tv.getContext();

                textAppearance = context.obtainStyledAttributes(appearanceId,
                        AndroidStylable.getIntArray("TextAppearance"));
            }

            applyStyle(tv, view, textView, textAppearance);

            if (textAppearance != null) {
                textAppearance.recycle();
            }
        }

        /**
         * The appearance attributes are read first and the TextView attributes second, so any
         * value set directly on the TextView overrides the appearance. The View flags are read
         * last. Values are gathered into locals and applied together at the end.
         */
        @SuppressLint("NewApi")
        public static final void applyStyle(TextView tv, TypedArray view, TypedArray textView, TypedArray textAppearance) {
            int shadowcolor = 0;
            float dx = 0;
            float dy = 0;
            float r = 0;
            int spacingAdd = 0;
            float spacingMult = 1.0f;

            // View attributes

            boolean focusable = tv.isFocusable();
            boolean clickable = tv.isClickable();
            boolean longClickable = tv.isLongClickable();

            // TextView & TextAppearance attributes
            int textColorHighlight = 0;
            ColorStateList textColor = null;
            ColorStateList textColorHint = null;
            ColorStateList textColorLink = null;
            // Pixel size applied whenever either text array is present, so 15 px is used when
            // neither supplies a size.
            int textSize = 15;
            int typefaceIndex = -1;
            int styleIndex = -1;

            if (textAppearance != null) {
                for (int i = 0, cnt = textAppearance.getIndexCount(); i < cnt ; ++i) {
                    int attr = textAppearance.getIndex(i);

                    if (attr == AndroidStylable.getInt("TextAppearance_textColorHighlight")) {
                        textColorHighlight = textAppearance.getColor(attr, textColorHighlight);
                    }

                    else if (attr == AndroidStylable.getInt("TextAppearance_textColor")) {
                        textColor = textAppearance.getColorStateList(attr);
                    }

                    else if (attr == AndroidStylable.getInt("TextAppearance_textColorHint")) {
                        textColorHint = textAppearance.getColorStateList(attr);
                    }

                    else if (attr == AndroidStylable.getInt("TextAppearance_textColorLink")) {
                        textColorLink = textAppearance.getColorStateList(attr);
                    }

                    else if (attr == AndroidStylable.getInt("TextAppearance_textSize")) {
                        textSize = textAppearance.getDimensionPixelSize(attr, textSize);
                    }

                    else if (attr == AndroidStylable.getInt("TextAppearance_typeface")) {
                        // A typeface of -1 means none given; the switch below treats it as no
                        // change.
                        typefaceIndex = textAppearance.getInt(attr, -1);
                    }

                    else if (attr == AndroidStylable.getInt("TextAppearance_textStyle")) {
                        styleIndex = textAppearance.getInt(attr, -1);
                    }
                }
            }

            if (textView != null) {
                for (int i = 0, cnt = textView.getIndexCount(); i < cnt ; ++i) {
                    int attr = textView.getIndex(i);

                    // Attribute index 0 is skipped before any matching.
                    if (attr == 0) {
                        continue;
                    }

                    else if (attr == AndroidStylable.getInt("TextView_gravity")) {
                        tv.setGravity(textView.getInt(attr, tv.getGravity()));
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textScaleX")) {
                        tv.setTextScaleX(textView.getFloat(attr, tv.getScaleX()));
                    }

                    else if (attr == AndroidStylable.getInt("TextView_shadowColor")) {
                        shadowcolor = textView.getInt(attr, 0);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_shadowDx")) {
                        dx = textView.getFloat(attr, 0);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_shadowDy")) {
                        dy = textView.getFloat(attr, 0);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_shadowRadius")) {
                        r = textView.getFloat(attr, 0);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_enabled")) {
                        tv.setEnabled(textView.getBoolean(attr, tv.isEnabled()));
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textColorHighlight")) {
                        textColorHighlight = textView.getColor(attr, textColorHighlight);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textColor")) {
                        textColor = textView.getColorStateList(attr);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textColorHint")) {
                        textColorHint = textView.getColorStateList(attr);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textColorLink")) {
                        textColorLink = textView.getColorStateList(attr);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textSize")) {
                        textSize = textView.getDimensionPixelSize(attr, textSize);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_typeface")) {
                        // If absent, the value from the appearance is kept as the default.
                        typefaceIndex = textView.getInt(attr, typefaceIndex);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textStyle")) {
                        styleIndex = textView.getInt(attr, styleIndex);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_lineSpacingExtra")) {
                        spacingAdd = textView.getDimensionPixelSize(attr, spacingAdd);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_lineSpacingMultiplier")) {
                        spacingMult = textView.getFloat(attr, spacingMult);
                    }

                    else if (attr == AndroidStylable.getInt("TextView_textAllCaps")) {
                        // This goes through the overridden setAllCaps when tv is a BetterTextView,
                        // which sets its own flag and redisplays the text.
                        tv.setAllCaps(textView.getBoolean(attr, false));
                    }
                }
            }

            if (view != null) {
                for (int i = 0, cnt = view.getIndexCount(); i < cnt ; ++i) {
                    int attr = view.getIndex(i);

                    if (attr == 0) {
                        continue;
                    }

                    else if (attr == AndroidStylable.getInt("View_focusable")) {
                        focusable = view.getBoolean(attr, focusable);
                    }

                    else if (attr == AndroidStylable.getInt("View_clickable")) {
                        clickable = view.getBoolean(attr, clickable);
                    }

                    else if (attr == AndroidStylable.getInt("View_longClickable")) {
                        longClickable = view.getBoolean(attr, longClickable);
                    }
                }
            }

            // Text settings are applied only if some text attribute array was read. The colours
            // change only when given, and a highlight of 0 counts as not given.
            if (textAppearance != null || textView != null) {
                if (textColor != null) {
                    tv.setTextColor(textColor);
                }

                if (textColorHint != null) {
                    tv.setHintTextColor(textColorHint);
                }

                if (textColorLink != null) {
                    tv.setLinkTextColor(textColorLink);
                }

                if (textColorHighlight != 0) {
                    tv.setHighlightColor(textColorHighlight);
                }

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                Typeface font = null;

                // Only indexes 1 to 3 choose a family. Any other value leaves the typeface as it
                // is, and then textStyle is not applied either.
                switch (typefaceIndex) {
                    case 1:
                        font = Typeface.SANS_SERIF;
                        break;
                    case 2:
                        font = Typeface.SERIF;
                        break;
                    case 3:
                        font = Typeface.MONOSPACE;
                        break;
                }

                if (font != null) {
                    tv.setTypeface(font, styleIndex);
                }
            }

            if (textView != null) {
                // A shadow is set only with a non-zero colour, so offsets or a radius given alone
                // are ignored.
                if (shadowcolor != 0)
                    tv.setShadowLayer(r, dx, dy, shadowcolor);

                // Line spacing is always reset when TextView attributes are present, defaulting to
                // no extra space and a multiplier of 1.0.
                tv.setLineSpacing(spacingAdd, spacingMult);
            }

            // The flags default to the view's current values, so unset attributes write back what
            // was already there.
            if (view != null) {
                tv.setFocusable(focusable);
                tv.setClickable(clickable);
                tv.setLongClickable(longClickable);
            }
        }
    }
}
