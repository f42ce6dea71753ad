/*
 * Shows a list that mixes colored section headers with clickable entries, each entry having an
 * optional title, an optional description and a right-hand image tinted in the item's color. Two
 * view types with separate layouts keep header and entry rows apart when views are reused. Headers
 * are disabled, so only entries respond to clicks. Each OverviewItem carries a URL, but this code
 * does not read it.
 */
package se.solrovex.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.solrovex.R;

public class OverviewAdapter extends ArrayAdapter<OverviewAdapter.OverviewItem>
{
	/**
	 * View type ids must run from 0 to getViewTypeCount() - 1.
	 */
	private static final int	VIEWTYPE_SECTION	= 0;
	private static final int	VIEWTYPE_ITEM		= 1;
	private LayoutInflater		mInflater;

	public static class OverviewItem
	{
		public String		mTitle;
		public String		mDescription;
		public int			mColor;
		public boolean		mIsSectionHeader;
		public String		mUrl;

		public OverviewItem(final String title, final String description, final int color, final boolean isSectionHeader, final String url)
		{
			mTitle = title;
			mDescription = description;
			mColor = color;
			mIsSectionHeader = isSectionHeader;
			mUrl = url;
		}
	}

	public OverviewAdapter(final Context context)
	{
		this(context, 0);
	}


	public OverviewAdapter(final Context context, final int textViewResourceId)
	{
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(context);
	}

	public void addItem(final String title, final String description, final int color, final String url)
	{
		add(new OverviewItem(title, description, color, false, url));
	}

	public void addSection(final String title, final int color)
	{
		// Headers get an empty description and no URL.
		add(new OverviewItem(title, "", color, true, null));
	}


	@Override
	public int getViewTypeCount()
	{
		// With two types, the list passes getView only recycled views of the same type. That lets
		// getView trust the inflated layout and holder it finds in convertView.
		return 2;
	}


	@Override
	public int getItemViewType(final int position)
	{
		final OverviewItem item = getItem(position);
		return item.mIsSectionHeader ? VIEWTYPE_SECTION : VIEWTYPE_ITEM;
	}


	@Override
	public boolean isEnabled(final int position)
	{
		// Only entries can be clicked or selected; header rows are skipped.
		return getItemViewType(position) == VIEWTYPE_ITEM;
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final OverviewItem item = getItem(position);
		final int viewType = getItemViewType(position);

		if (convertView == null)
		{
			// The header layout need not contain a description or image; the holder can then keep
			// nulls there, which only the entry branch would use.
			convertView = mInflater.inflate(viewType == VIEWTYPE_SECTION ? R.layout.list_item_overview_header : R.layout.list_item_overview, null);
			if (convertView == null)
				return null;

			final ViewHolder holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
			holder.imgRight = (ImageView) convertView.findViewById(R.id.img_right);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		if (viewType == VIEWTYPE_SECTION)
		{
			holder.txtTitle.setText(item.mTitle);
			// Headers use the color as the title background, while entries use it as text color.
			holder.txtTitle.setBackgroundColor(item.mColor);
		}
		else
		{
			holder.txtDescription.setVisibility(View.VISIBLE);

			// An empty or null title hides the title view, and the same is done for the
			// description below.
			if(TextUtils.isEmpty(item.mTitle))
			{
				holder.txtTitle.setVisibility(View.GONE);
			}
			else
			{
				holder.txtTitle.setVisibility(View.VISIBLE);
				holder.txtTitle.setText(item.mTitle);
				holder.txtTitle.setTextColor(item.mColor);
			}
			if(TextUtils.isEmpty(item.mDescription))
			{
				holder.txtDescription.setVisibility(View.GONE);
			}
			else
			{
				holder.txtDescription.setVisibility(View.VISIBLE);
				holder.txtDescription.setText(item.mDescription);
				holder.txtDescription.setTextColor(item.mColor);
			}
			final Drawable d = holder.imgRight.getBackground();
			if (d != null)
			{
				// mutate keeps this row's tint from changing other views that share the drawable,
				// since each entry may have its own color.
				d.mutate().setColorFilter(item.mColor, PorterDuff.Mode.MULTIPLY);
			}
		}

		return convertView;
	}

	private class ViewHolder
	{
		TextView txtTitle;
		TextView txtDescription;
		ImageView imgRight;
	}
}
