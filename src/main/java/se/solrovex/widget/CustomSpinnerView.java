/*
 * A text view that acts as a spinner, choosing one string from a list through a single-choice
 * AlertDialog in a DialogFragment. setup stores the list and shows the current item. It also
 * adopts a dialog restored under the tag "dialog_spinner" when that dialog's list is equal. A
 * click shows the dialog, creating it on the first click and re-showing the same fragment
 * afterwards. A choice travels from SpinnerDialog to dialogItemSelectedListener. That listener
 * stores the index, sets the text, dismisses the dialog, then notifies the outside listener.
 */
package se.solrovex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import se.solrovex.R;
import se.evrato.droidkit.widget.BetterTextView;

public class CustomSpinnerView extends BetterTextView {

	private Context mContext;
	private FragmentManager mFragmentManager;
	/**
	 * Index into mContent, starting at 0; it is changed only through setSelectedIndex or a choice
	 * in the dialog.
	 */
	private int mSelectedItem = 0;
	private SpinnerDialog.OnNewItemSelected mItemSelectedListener;
	private ArrayList<String> mContent;
	/**
	 * Kept for the life of the view so later clicks reuse one fragment.
	 */
	private SpinnerDialog mSpinnerDialog;

	public CustomSpinnerView(Context context) {
		super(context);
		mContext = context;
	}

	public CustomSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Must run before setSelectedIndex or a click, since both read mContent.
	 */
	public void setup(FragmentManager fragManager, ArrayList<String> data) {
		mFragmentManager = fragManager;
		mContent = data;

		setClickable(true);

		// A dialog for the same list that was open when the screen was recreated reports to this
		// view again.
		final SpinnerDialog restored = (SpinnerDialog) fragManager.findFragmentByTag("dialog_spinner");
		// A restored dialog is adopted only when none is held yet and its "items" list equals data
		// by content.
		if (mSpinnerDialog == null && restored != null && data.equals(restored.getArguments().getStringArrayList("items"))) {
			mSpinnerDialog = restored;
			mSpinnerDialog.setOnItemSelectListener(dialogItemSelectedListener);
			mSpinnerDialog.setOnDismissListener(dialogDismissListener);
		}

		// An empty list leaves the text unchanged.
		if (mSelectedItem < mContent.size()) {
			setText(mContent.get(mSelectedItem));
		}
	}

	public String getSelectedItem() {
		// Returns "" before setup; with an empty list, get(0) throws IndexOutOfBoundsException.
		return mContent == null ? "" : mContent.get(mSelectedItem);
	}

	public int getSelectedIndex() {
		return mSelectedItem;
	}

	public void setSelectedIndex(int index) {
		// An out-of-range index is ignored, but the text is still refreshed from the current
		// selection.
		if (index >= 0 && index < mContent.size()) {
			mSelectedItem = index;
		}
		setText(getSelectedItem());
	}

	public void setOnItemSelectListener(SpinnerDialog.OnNewItemSelected listener) {
		mItemSelectedListener = listener;
	}

	private SpinnerDialog.OnNewItemSelected dialogItemSelectedListener = new SpinnerDialog.OnNewItemSelected() {

		@Override
		public void onNewItemSelected(int choosenIndex, String item) {
			// The index is stored before the dismiss and the outside callback, so the listener
			// already sees getSelectedIndex updated.
			mSelectedItem = choosenIndex;
			setText(item);
			mSpinnerDialog.dismiss();

			if (mItemSelectedListener != null) {
				mItemSelectedListener.onNewItemSelected(choosenIndex, item);
			}
		}
	};
	
	private DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			
		}
	};

	@Override
	public boolean performClick() {
		showDialog();

		return super.performClick();
	}

	private void showDialog() {
		// The fragment is made once; later openings give it the current list and selection.
		if (mSpinnerDialog == null) {
			// The title comes from the choose_city string resource.
			mSpinnerDialog = SpinnerDialog.newInstance(mContext.getString(R.string.choose_city), mContent, mSelectedItem);
			mSpinnerDialog.show(mFragmentManager, "dialog_spinner");
			mSpinnerDialog.setOnItemSelectListener(dialogItemSelectedListener);
			mSpinnerDialog.setOnDismissListener(dialogDismissListener);
		}
		else {
			// Dismisses and shows the same fragment again with the list and index of this view.
			mSpinnerDialog.dismiss();
			mSpinnerDialog.getArguments().putStringArrayList("items", mContent);
			// Written directly to the private field. Because it is no longer -1, onCreate keeps it
			// instead of the "selected" argument, which still holds the first index.
			mSpinnerDialog.mChooseIndex = mSelectedItem;
			mSpinnerDialog.show(mFragmentManager, "dialog_spinner");
		}
	}

	public static class SpinnerDialog extends DialogFragment {

		private ArrayList<String> mSpinnerContent;
		/**
		 * -1 means not chosen yet, so onCreate falls back to the "selected" argument. Example:
		 * newInstance with 2 gives 2, and tapping row 4 then makes it 4.
		 */
		private int mChooseIndex = -1;

		private OnNewItemSelected mNewItemChosenListener;
		
		private DialogInterface.OnDismissListener mDismissListener;

		public static SpinnerDialog newInstance(String title, ArrayList<String> items, int selectedIndex) {

			SpinnerDialog dialog = new SpinnerDialog();
			Bundle args = new Bundle();

			args.putStringArrayList("items", items);
			args.putString("title", title);
			args.putInt("selected", selectedIndex);

			dialog.setArguments(args);

			return dialog;
		}

		public SpinnerDialog() {
			super();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mChooseIndex = mChooseIndex == -1 ? getArguments().getInt("selected") : mChooseIndex;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Read again at each creation, so a list swapped into the arguments by showDialog
			// appears on the next show.
			mSpinnerContent = getArguments().getStringArrayList("items");

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getArguments().getString("title"));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_dialog_spinner, android.R.id.text1, mSpinnerContent);

			// which is the tapped row; the item text is looked up in the same list the adapter
			// shows.
			builder.setSingleChoiceItems(adapter, mChooseIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mChooseIndex = which;
					if (mNewItemChosenListener != null) {
						mNewItemChosenListener.onNewItemSelected(mChooseIndex, mSpinnerContent.get(mChooseIndex));
					}
				}
			});

			return builder.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Forwards after the base handling, so the view's dismiss listener runs once the
			// fragment has processed the dismissal.
			super.onDismiss(dialog);
			if (mDismissListener != null) {
				mDismissListener.onDismiss(dialog);
			}
		}

		public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mDismissListener = listener;
		}

		public void setOnItemSelectListener(OnNewItemSelected listener) {
			mNewItemChosenListener = listener;
		}

		public interface OnNewItemSelected {
			public void onNewItemSelected(int choosenIndex, String item);
		}

	}


}
