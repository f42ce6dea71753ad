/*
 * A TextView that copies platform View, TextView and TextAppearance attributes onto itself through
 * the Style helpers, reading their indices by name from AndroidStylable. It adds its own
 * attributes for a custom font, all caps and auto-fit, and it acts as its own TransformationMethod
 * to show text upper-cased. With auto-fit on, each measure, text change or width change runs a
 * binary search for the largest text size whose width fits. Constructors must call
 * Style.applyStyle before init, because init takes the styled text size as the upper bound of that
 * search.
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

import se.solrovex.R;

@SuppressWarnings("deprecation")
public class BetterCheckedTextView extends TextView implements TransformationMethod {

	private boolean mAllCaps = false;
	private boolean mAutoFit = false;

	/**
	 * mTestPaint is a scratch copy of the view's paint used only for measuring; mMaxTextSize and
	 * mMinTextSize bound the search in pixels.
	 */
	private Paint mTestPaint;
	private float mMaxTextSize;
	private float mMinTextSize = 2;

	/**
	 * Routes text appearances through Style, which applies View, TextView and TextAppearance
	 * values from the given style resource.
	 */
	@Override
	public void setTextAppearance(Context context, int resid) {
		Style.applyTextAppearance(this, resid);
	}

	public BetterCheckedTextView(Context context) {
		super(context);
		// In the layout editor styling and init are skipped, so mAutoFit stays false and refitText
		// never uses the unset test paint.
		if (!isInEditMode()) {
			Style.applyStyle(this, null, 0);
			init(null);
		}
	}

	public BetterCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			Style.applyStyle(this, attrs, 0);
			init(attrs);
		}
	}

	public BetterCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			Style.applyStyle(this, attrs, defStyle);
			init(attrs);
		}
	}

	/**
	 * mAllCaps starts from any textAllCaps set by Style.applyStyle, and fontAllCaps in attrs
	 * overrides it only when present.
	 */
	private void init(AttributeSet attrs) {
		String font = null;

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.BetterTextView, 0, 0);
			mAllCaps = a.getBoolean(R.styleable.BetterTextView_fontAllCaps, mAllCaps);
			mAutoFit = a.getBoolean(R.styleable.BetterTextView_fontAutoFit, mAutoFit);
			font = a.getString(R.styleable.BetterTextView_font);
			a.recycle();
		}

		if (font != null) {
			setTypeface(BetterTextView.getTypeface(getContext(), font));
		}

		// Registering this view makes getTransformation apply the all-caps flag to whatever text
		// is shown.
		setTransformationMethod(this);

		mTestPaint = new TextPaint();
		mTestPaint.set(getPaint());
		// The size set by styling at this point becomes the largest size auto-fit will try.
		mMaxTextSize = getTextSize();
	}

	public void setFont(String font) {
		setTypeface(BetterTextView.getTypeface(getContext(), font));
	}

	public void setFont(int fontResId) {
		setTypeface(BetterTextView.getTypeface(getContext(), getContext().getString(fontResId)));
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		// Upper-cases with the locale of the current configuration, and passes null or non-caps
		// text through unchanged.
		return (source != null && mAllCaps) ? source.toString().toUpperCase(getContext().getResources().getConfiguration().locale) : source;
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
							   int direction, Rect previouslyFocusedRect) {
		// Does nothing
	}

	/**
	 * Binary search between the min and max sizes, keeping the largest size whose measured width
	 * stays below the width minus horizontal padding. Example: max 30, min 2, the first try is 16;
	 * if the text at 16 px is too wide the upper bound drops to 16, otherwise the lower bound
	 * rises to 16. When nothing fits, the minimum is used.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
			float trySize = getMaxTextSize();
			float lowerBound = getMinTextSize();
			mTestPaint.set(getPaint());
			// The text is measured as it is shown, after all caps.
			text = String.valueOf(getTransformation(text, this));
			// lowerBound always holds a fitting size, or the minimum, and trySize a non-fitting
			// one, or the maximum; a gap of 28 closes in six passes (28, 14, 7, 3.5, 1.75, 0.875,
			// 0.4375).
			while (trySize - lowerBound > 0.5f) {
				float size = (trySize + lowerBound) / 2;
				mTestPaint.setTextSize(size);
				if (mTestPaint.measureText(text) >= availableWidth) {
					trySize = size;
				} else {
					lowerBound = size;
				}
			}
			// The size is set in pixels, the same unit the search measured in.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerBound);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isAutoFit()) {
			// The spec size is used whatever its mode, and the height from the normal measure is
			// kept.
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int height = getMeasuredHeight();
			refitText(this.getText().toString(), parentWidth);
			setMeasuredDimension(parentWidth, height);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
								 final int before, final int after) {
		if (isAutoFit()) {
			// Before the first layout getWidth is 0, and refitText does nothing for a width of 0.
			refitText(text.toString(), this.getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes matter, since the fit depends on width alone.
		if (isAutoFit() && w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	public float getMaxTextSize() {
		return mMaxTextSize;
	}

	/**
	 * Takes effect at the next refit; no refit runs here.
	 */
	public void setMaxTextSize(float maxTextSize) {
		this.mMaxTextSize = maxTextSize;
	}

	public float getMinTextSize() {
		return mMinTextSize;
	}

	public void setMinTextSize(float minTextSize) {
		this.mMinTextSize = minTextSize;
	}

	public boolean isAutoFit() {
		return mAutoFit;
	}

	/**
	 * No refit runs here; the next measure, text change or width change applies it.
	 */
	public void setAutoFit(boolean autoFit) {
		this.mAutoFit = autoFit;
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
	 * Static helpers that map platform View, TextView and TextAppearance attributes onto any
	 * TextView.
	 */
	public static final class Style {

		private Style() {
		}

		public final static void applyStyle(TextView tv, int style) {
			applyStyle(tv, null, style);
		}


		/**
		 * Both arrays come from the theme with the same attrs and defStyle and are recycled once
		 * applied.
		 */
		public final static void applyStyle(TextView tv, AttributeSet attrs, int defStyle) {
			final TypedArray viewAttrs = tv.getContext().getTheme()
				.obtainStyledAttributes(attrs, AndroidStylable.getIntArray("View"), 0, defStyle);
			final TypedArray textViewAttrs = tv.getContext().getTheme()
				.obtainStyledAttributes(attrs, AndroidStylable.getIntArray("TextView"), 0, defStyle);

			applyStyle(tv, viewAttrs, textViewAttrs);
			viewAttrs.recycle();
			textViewAttrs.recycle();
		}

		/**
		 * With null attrs, the style resource serves as the default style for all three arrays.
		 */
		public final static void applyTextAppearance(TextView tv, int style) {
			final TypedArray viewAttrs = tv.getContext().getTheme()
				.obtainStyledAttributes(null, AndroidStylable.getIntArray("View"), 0, style);
			final TypedArray textViewAttrs = tv.getContext().getTheme()
				.obtainStyledAttributes(null, AndroidStylable.getIntArray("TextView"), 0, style);
			final TypedArray textAppearanceAttrs = tv.getContext().getTheme()
				.obtainStyledAttributes(null, AndroidStylable.getIntArray("TextAppearance"), 0, style);

			applyStyle(tv, viewAttrs, textViewAttrs, textAppearanceAttrs);

			viewAttrs.recycle();
			textViewAttrs.recycle();
			textAppearanceAttrs.recycle();
		}

		public final static void applyStyle(TextView tv, TypedArray viewAttrs, TypedArray textViewAttrs) {
			TypedArray appearance = null;
			// Gives -1 when no textAppearance is set, and then appearance stays null.
			int ap = textViewAttrs.getResourceId(AndroidStylable.getInt("TextView_textAppearance"), -1);
			if (ap != -1) {
				appearance = tv.getContext().obtainStyledAttributes(ap,
					AndroidStylable.getIntArray("TextAppearance"));
			}
			applyStyle(tv, viewAttrs, textViewAttrs, appearance);

			if (appearance != null) {
				appearance.recycle();
			}
		}

		/**
		 * Appearance values are read first, so matching TextView values, read later, override
		 * them. View flags start from the view's current values, so flags left unset are written
		 * back as they were.
		 */
		@SuppressLint("NewApi")
		public final static void applyStyle(TextView tv, TypedArray viewAttrs, TypedArray textViewAttrs, TypedArray textAppearanceAttrs) {
			// View:
			boolean focusable = tv.isFocusable();
			boolean clickable = tv.isClickable();
			boolean longClickable = tv.isLongClickable();

			// TextAppearance:
			int textColorHighlight = 0;
			ColorStateList textColor = null;
			ColorStateList textColorHint = null;
			ColorStateList textColorLink = null;
			// Whenever either text array is present the size is applied, so with no textSize
			// anywhere the text becomes 15 px.
			int textSize = 15;
			int typefaceIndex = -1;
			int styleIndex = -1;

			if (textAppearanceAttrs != null) {
				final int n = textAppearanceAttrs.getIndexCount();
				for (int i = 0; i < n; i++) {
					final int attr = textAppearanceAttrs.getIndex(i);

					if (attr == AndroidStylable.getInt("TextAppearance_textColorHighlight")) {
						textColorHighlight = textAppearanceAttrs.getColor(attr, textColorHighlight);
					} else if (attr == AndroidStylable.getInt("TextAppearance_textColor")) {
						textColor = textAppearanceAttrs.getColorStateList(attr);
					} else if (attr == AndroidStylable.getInt("TextAppearance_textColorHint")) {
						textColorHint = textAppearanceAttrs.getColorStateList(attr);
					} else if (attr == AndroidStylable.getInt("TextAppearance_textColorLink")) {
						textColorLink = textAppearanceAttrs.getColorStateList(attr);
					} else if (attr == AndroidStylable.getInt("TextAppearance_textSize")) {
						textSize = textAppearanceAttrs.getDimensionPixelSize(attr, textSize);
					} else if (attr == AndroidStylable.getInt("TextAppearance_typeface")) {
						// -1 means no typeface was chosen; the switch below then leaves the font
						// unchanged.
						typefaceIndex = textAppearanceAttrs.getInt(attr, -1);
					} else if (attr == AndroidStylable.getInt("TextAppearance_textStyle")) {
						styleIndex = textAppearanceAttrs.getInt(attr, -1);
					}
				}
			}

			// TextView:
			int shadowcolor = 0;
			float dx = 0, dy = 0, r = 0;

			int spacingAdd = 0;
			float spacingMult = 1;

			if (textViewAttrs != null) {
				final int n = textViewAttrs.getIndexCount();

				for (int i = 0; i < n; i++) {
					final int attr = textViewAttrs.getIndex(i);
					// Skipping index 0 also stops a name whose lookup failed, which getInt reports
					// as 0, from matching this index.
					if (attr == 0) {
						continue;
					} else if (attr == AndroidStylable.getInt("TextView_gravity")) {
						tv.setGravity(textViewAttrs.getInt(attr, tv.getGravity()));
					} else if (attr == AndroidStylable.getInt("TextView_textScaleX")) {
						tv.setTextScaleX(textViewAttrs.getFloat(attr, tv.getScaleX()));
					} else if (attr == AndroidStylable.getInt("TextView_shadowColor")) {
						shadowcolor = textViewAttrs.getInt(attr, 0);
					} else if (attr == AndroidStylable.getInt("TextView_shadowDx")) {
						dx = textViewAttrs.getFloat(attr, 0);
					} else if (attr == AndroidStylable.getInt("TextView_shadowDy")) {
						dy = textViewAttrs.getFloat(attr, 0);
					} else if (attr == AndroidStylable.getInt("TextView_shadowRadius")) {
						r = textViewAttrs.getFloat(attr, 0);
					} else if (attr == AndroidStylable.getInt("TextView_enabled")) {
						tv.setEnabled(textViewAttrs.getBoolean(attr, tv.isEnabled()));
					} else if (attr == AndroidStylable.getInt("TextView_textColorHighlight")) {
						textColorHighlight = textViewAttrs.getColor(attr, textColorHighlight);
					} else if (attr == AndroidStylable.getInt("TextView_textColor")) {
						textColor = textViewAttrs.getColorStateList(attr);
					} else if (attr == AndroidStylable.getInt("TextView_textColorHint")) {
						textColorHint = textViewAttrs.getColorStateList(attr);
					} else if (attr == AndroidStylable.getInt("TextView_textColorLink")) {
						textColorLink = textViewAttrs.getColorStateList(attr);
					} else if (attr == AndroidStylable.getInt("TextView_textSize")) {
						textSize = textViewAttrs.getDimensionPixelSize(attr, textSize);
					} else if (attr == AndroidStylable.getInt("TextView_typeface")) {
						typefaceIndex = textViewAttrs.getInt(attr, typefaceIndex);
					} else if (attr == AndroidStylable.getInt("TextView_textStyle")) {
						styleIndex = textViewAttrs.getInt(attr, styleIndex);
					} else if (attr == AndroidStylable.getInt("TextView_lineSpacingExtra")) {
						spacingAdd = textViewAttrs.getDimensionPixelSize(attr, spacingAdd);
					} else if (attr == AndroidStylable.getInt("TextView_lineSpacingMultiplier")) {
						spacingMult = textViewAttrs.getFloat(attr, spacingMult);
					} else if (attr == AndroidStylable.getInt("TextView_textAllCaps")) {
						tv.setAllCaps(textViewAttrs.getBoolean(attr, false));
					}
				}
			}

			// View:
			if (viewAttrs != null) {
				final int n = viewAttrs.getIndexCount();

				for (int i = 0; i < n; i++) {
					final int attr = viewAttrs.getIndex(i);
					if (attr == 0) {
						continue;
					} else if (attr == AndroidStylable.getInt("View_focusable")) {
						focusable = viewAttrs.getBoolean(attr, focusable);
					} else if (attr == AndroidStylable.getInt("View_clickable")) {
						clickable = viewAttrs.getBoolean(attr, clickable);
					} else if (attr == AndroidStylable.getInt("View_longClickable")) {
						longClickable = viewAttrs.getBoolean(attr, longClickable);
					}
				}
			}

			// Colors change only when an attribute supplied them, and highlight only when it is
			// non-zero.
			if (textAppearanceAttrs != null || textViewAttrs != null) {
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
				// Only indices 1 to 3 pick a typeface; styleIndex is passed on as read, including
				// -1.
				switch (typefaceIndex) {
					case 1: // SANS
						font = Typeface.SANS_SERIF;
						break;
					case 2: // SERIF
						font = Typeface.SERIF;
						break;
					case 3: // MONOSPACE
						font = Typeface.MONOSPACE;
						break;
				}
				if (font != null) {
					tv.setTypeface(font, styleIndex);
				}
			}

			// TextView:
			if (textViewAttrs != null) {
				// A shadow is set only with a non-zero color, while line spacing is always set, to
				// 0 extra and 1.0 multiplier when not given.
				if (shadowcolor != 0) {
					tv.setShadowLayer(r, dx, dy, shadowcolor);
				}
				tv.setLineSpacing(spacingAdd, spacingMult);
			}

			// View:
			if (viewAttrs != null) {
				tv.setFocusable(focusable);
				tv.setClickable(clickable);
				tv.setLongClickable(longClickable);
			}
		}
	}
}
