/*
 * A yes/no toggle built from an inflated layout with two child views, yes and no. Exactly one
 * child shows as selected, and which one follows mSelected. Taps update the state, then notify the
 * listener. After that the view repaints and performClick fires on the whole view. setChecked
 * changes the state without notifying.
 */
package se.solrovex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import se.solrovex.R;
import se.solrovex.listener.OnCheckedChangeListener;

public class CustomCheckboxView extends LinearLayout {

	private OnCheckedChangeListener mListener;

	private View mViewYes;
	private View mViewNo;

	/**
	 * Shared by both children. The listener is called before the repaint. The final performClick
	 * lets click listeners set on this view see taps on either half.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.yes) {
				mSelected = true;

				if (mListener != null) {
					mListener.onCheckedChanged(CustomCheckboxView.this, true);
				}
			}
			else if (view.getId() == R.id.no) {
				mSelected = false;
				if (mListener != null) {
					mListener.onCheckedChanged(CustomCheckboxView.this, false);
				}
			}

			updateViewState();
			performClick();
		}
	};

	private boolean mSelected = false;

	public CustomCheckboxView(Context context) {
		this(context, null);
	}

	/**
	 * The inflated layout must contain views with ids yes and no, or setupViews fails.
	 */
	public CustomCheckboxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_checkbox, this);
		setupViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomCheckboxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.custom_checkbox, this);
		setupViews();
	}

	public boolean getChecked() {
		return mSelected;
	}

	/**
	 * Changes only the display; the OnCheckedChangeListener is not called.
	 */
	public void setChecked(boolean checked) {
		mSelected = checked;

		updateViewState();
	}

	private void setupViews() {

		// In the layout editor the children are never looked up and stay null.
		if (isInEditMode()) {
			return;
		}

		mViewYes = findViewById(R.id.yes);
		mViewNo = findViewById(R.id.no);

		mViewYes.setOnClickListener(clickListener);
		mViewNo.setOnClickListener(clickListener);

		mSelected = false;
		updateViewState();

	}

	/**
	 * Any exception, such as the null children left by edit mode, is printed and ignored, so state
	 * changes still succeed.
	 */
	private void updateViewState() {
		try {
			mViewYes.setSelected(mSelected);
			mViewNo.setSelected(!mSelected);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

}
