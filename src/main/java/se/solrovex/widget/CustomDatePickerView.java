/*
 * A text view that opens a DatePickerDialog when clicked and shows the chosen date, formatted as
 * day, full month name and year. setup must run first. It creates the formatter, stores the
 * fragment manager and reattaches any picker restored under this view's tag. A picked date flows
 * from DatePickerFragment through dateSetListener. That listener writes mSetTime, updates the text
 * and forwards the Calendar to OnDateSetListener. getSelectedDate then pins the time of day to the
 * start or end of the day, depending on fullDay.
 */
package se.solrovex.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import se.evrato.droidkit.widget.BetterTextView;

public class CustomDatePickerView extends BetterTextView {

	/**
	 * Stays null until a date is set or picked; getSelectedDate returns -1 in that case.
	 */
	private Calendar mSetTime = null;
	private SimpleDateFormat dateFormat;
	private OnDateSetListener mDateSetListener;
	private FragmentManager mFragmentManager;
	private boolean mFullDay;

	public CustomDatePickerView(Context context) {
		super(context);
	}

	public CustomDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDatePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before setSelectedDate, a click or a picked date, since those use dateFormat and
	 * mFragmentManager.
	 */
	public void setup(FragmentManager fragmentManager, boolean fullDay) {
		dateFormat = new SimpleDateFormat("d MMMM y");
		mFragmentManager = fragmentManager;
		mFullDay = fullDay;
		// A picker of this view that was open when the screen was recreated reports to it again.
		final DatePickerFragment restored = (DatePickerFragment) fragmentManager.findFragmentByTag("datePicker" + fullDay);
		// The restored fragment's listener is not kept across recreation, so without this its
		// picks would be dropped.
		if (restored != null) {
			restored.setDateListener(dateSetListener);
		}
	}

	/**
	 * Mutates the stored Calendar itself. A full day gives 23:59:59, otherwise 00:00:00, and
	 * milliseconds keep their earlier value.
	 */
	public long getSelectedDate() {
		if (mSetTime == null) return -1;
		if (mFullDay) {
			mSetTime.set(Calendar.HOUR_OF_DAY, 23);
			mSetTime.set(Calendar.MINUTE, 59);
			mSetTime.set(Calendar.SECOND, 59);
		}
		else {
			mSetTime.set(Calendar.HOUR_OF_DAY, 0);
			mSetTime.set(Calendar.MINUTE, 0);
			mSetTime.set(Calendar.SECOND, 0);
		}
		return mSetTime.getTimeInMillis();
	}
	
	public void setSelectedDate(long dateTime) {
		// Zero or negative values are ignored, leaving the earlier date and text in place.
		if (dateTime > 0) {
			if (mSetTime == null) {
				mSetTime = Calendar.getInstance();
			}
	
			mSetTime.setTimeInMillis(dateTime);
			String sDate = dateFormat.format(mSetTime.getTime());
			setText(sDate);
		}
	}
	
	public void setOnDateSetListener(OnDateSetListener listener) {
		mDateSetListener = listener;
	}

	@Override
	public boolean performClick() {
		// The stored Calendar object itself goes into the arguments; with none, the dialog opens
		// on the current date.
		DatePickerFragment fragment = DatePickerFragment.newInstance(mSetTime);
		fragment.setDateListener(dateSetListener);
		fragment.show(mFragmentManager, "datePicker" + mFullDay);

		// Called after showing, so click listeners set on this view still fire.
		return super.performClick();
	}

	public interface OnDateSetListener {
		public void onDateSet(Calendar calendar);
	}

	/**
	 * Static with an empty constructor so the framework can recreate it. The listener field is not
	 * saved, so it is null after recreation until setup sets it again.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		private static final String ARG_DATE = "calendar";

		private DatePickerDialog.OnDateSetListener mListener;

		public DatePickerFragment() {
		}

		public static DatePickerFragment newInstance(Calendar calendar) {
			DatePickerFragment fragment = new DatePickerFragment();
			Bundle args = new Bundle();
			if (calendar != null) {
				args.putSerializable(ARG_DATE, calendar);
			}

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Calendar c;
			Serializable presetCalendar = getArguments().getSerializable(ARG_DATE);
			// instanceof already excludes null; anything else falls back to now.
			if (presetCalendar != null && presetCalendar instanceof Calendar) {
				c = (Calendar) presetCalendar;
			}
			else {
				c = Calendar.getInstance();
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			// Calendar months are zero-based, the same as DatePickerDialog expects, so no shift is
			// needed.
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// With no listener attached, as after recreation before setup, the picked date is
			// discarded.
			if (mListener != null) {
				mListener.onDateSet(view, year, month, day);
			}
		}

		public void setDateListener(DatePickerDialog.OnDateSetListener listener) {
			mListener = listener;
		}

	}

	/**
	 * set(year, month, day) keeps the earlier time of day. The same mutable Calendar is handed to
	 * the outside listener.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (mSetTime == null) {
				mSetTime = Calendar.getInstance();
			}

			mSetTime.set(year, monthOfYear, dayOfMonth);
			setText(dateFormat.format(mSetTime.getTime()));
			
			if (mDateSetListener != null) {
				mDateSetListener.onDateSet(mSetTime);
			}
		}
	};

}
