/*
 * Feeds an expandable side menu. Each group row is a MenuItem with a title, color, icon and
 * optional sub items built from AoSMenuItem lists, which appear as child rows. The item list
 * mMenuItems and getGroup and getChild are inherited. Group rows switch between a profile style
 * and a normal style with an icon loaded by Picasso from a drawable or a URL. The expand and
 * collapse callbacks store the state in the item, so the arrow icons follow it on the next redraw.
 */
package se.solrovex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.solrovex.R;
import se.solrovex.api.model.AoSMenuItem;

public class MenuAdapter extends BaserExpandableListAdapter
{
	private Context	mContext;

	/**
	 * One menu row; the fields are public and are read directly by the view methods below.
	 */
	public static class MenuItem
	{
		public String					mTitle;
		public String					mSubtitle;
		public String					mImageUrl;
		public int						mColor;
		public int						mDrawableId;
		public boolean					mIsProfile;
		public boolean					mIsExpanded = false;
		public boolean 					mUseDrawable;
		public ArrayList<MenuItem>		mSubMenuItems = new ArrayList<MenuItem>();

		public MenuItem(String title, final String subtitle, final String imageUrl, final int color, final boolean isProfile, final ArrayList<AoSMenuItem> subMenus, final boolean useDrawableId, int drawableId)
		{
			// An empty or null title becomes "", and a profile title is upper-cased here so
			// getGroupView can show it as is.
			if (TextUtils.isEmpty(title))
			{
				title = "";
			}
			else if (isProfile)
			{
				title = title.toUpperCase();
			}
			mTitle = title;

			// A subtitle is kept only for profile rows, upper-cased; every other row gets "".
			mSubtitle = isProfile && !TextUtils.isEmpty(subtitle) ? subtitle.toUpperCase() : "";
			mIsProfile = isProfile;
			mImageUrl = imageUrl;
			if (subMenus != null)
			{
				for (AoSMenuItem mi : subMenus)
				{
					// Sub items take the parent's color and profile flag, with no subtitle, no
					// nested items and no drawable. Under a profile parent their titles are
					// therefore upper-cased too.
					mSubMenuItems.add(new MenuItem(mi.getTitle(), null, mi.getImageUrl(), color, isProfile, null, false, 0));
				}
			}
			mUseDrawable = useDrawableId;
			mDrawableId = drawableId;
			mColor = color;
		}
	}

	public MenuAdapter(final Context context)
	{
		mContext = context;
	}

	public void addItem(final String title, final String imageUrl, final int color, final ArrayList<AoSMenuItem> subMenus)
	{
		// URL-icon row with optional sub items. Neither addItem calls notifyDataSetChanged, unlike
		// clear, so callers refresh the list themselves.
		mMenuItems.add(new MenuItem(title, null, imageUrl, color, false, subMenus, false, 0));
	}

	public void addItem(final String title, final int color, final int drawableId)
	{
		// Row whose icon is a drawable resource and which has no sub items.
		mMenuItems.add(new MenuItem(title, null, null, color, false, null, true, drawableId));
	}

	public void clear()
	{
		mMenuItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getGroupView(final int position, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu, null);
			if (convertView == null)
				return null;
		}

		final TextView title 			= (TextView) convertView.findViewById(R.id.txt_title);
		final TextView subtitle 		= (TextView) convertView.findViewById(R.id.txt_subtitle);
		final ImageView icon 			= (ImageView) convertView.findViewById(R.id.img_icon);
		final ImageView imgProfile	= (ImageView) convertView.findViewById(R.id.img_profile);
		final ImageView imgDropDown	= (ImageView) convertView.findViewById(R.id.img_drop_down);
		final ImageView imgDropUp	= (ImageView) convertView.findViewById(R.id.img_drop_up);
		final View sideColorBar		= convertView.findViewById(R.id.menu_item_color_bar);

		final MenuItem item = getGroup(position);

		if (item == null)
			return convertView;


		// Profile titles are already upper-case; other titles get only their first letter
		// capitalized.
		title.setText(item.mIsProfile ? item.mTitle : getCapitalizedString(item.mTitle));
		title.setTextColor(item.mColor);


		// For profile rows the profile image is INVISIBLE, so it keeps its space in the layout;
		// for other rows it is GONE.
		imgProfile.setVisibility(item.mIsProfile ? View.INVISIBLE : View.GONE);
		icon.setVisibility(item.mIsProfile ? View.GONE : View.VISIBLE);
		subtitle.setVisibility(item.mIsProfile ? View.VISIBLE : View.GONE);
		subtitle.setText(item.mIsProfile ? item.mSubtitle : "");
		subtitle.setTextColor(item.mColor);

		if(item.mIsProfile)
		{
			sideColorBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			sideColorBar.setVisibility(View.VISIBLE);
			sideColorBar.setBackgroundColor(item.mColor);
		}
		// Arrows show only for rows with sub items, and mIsExpanded, set by the expand and
		// collapse callbacks, picks which one.
		if (item.mSubMenuItems.size() > 0)
		{
			if (item.mIsExpanded)
			{
				imgDropDown.setVisibility(View.GONE);
				imgDropUp.setVisibility(View.VISIBLE);
			}
			else
			{
				imgDropDown.setVisibility(View.VISIBLE);
				imgDropUp.setVisibility(View.GONE);
			}
		}
		else
		{
			imgDropDown.setVisibility(View.GONE);
			imgDropUp.setVisibility(View.GONE);
		}

		// Profile rows hide the icon and load nothing into it.
		if (!item.mIsProfile)
		{
			if(item.mUseDrawable)
			{
				Picasso.with(mContext).load(item.mDrawableId).into(icon);
			}
			else
			{
				// An empty address loads nothing, as a missing one does.
				Picasso.with(mContext).load(TextUtils.isEmpty(item.mImageUrl) ? null : item.mImageUrl).into(icon);
			}
		}

		return convertView;
	}


	private String getCapitalizedString(final String string)
	{
		if (!TextUtils.isEmpty(string))
		{
			// Capitalizes the first letter and lower-cases the rest: "hELLO wORLD" becomes "Hello
			// world", and a single character is only upper-cased.
			return string.toUpperCase().charAt(0) + (string.length() > 1 ? string.toLowerCase().substring(1): "");
		}
		return "";
	}


	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView,
								final ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu, null);
			if (convertView == null)
				return null;
		}

		final TextView title 		= (TextView) convertView.findViewById(R.id.txt_title);
		final TextView subitemTitle = (TextView) convertView.findViewById(R.id.txt_subitem_title);
		final TextView subtitle 	= (TextView) convertView.findViewById(R.id.txt_subtitle);
		final ImageView icon 		= (ImageView) convertView.findViewById(R.id.img_icon);
		final ImageView imgProfile	= (ImageView) convertView.findViewById(R.id.img_profile);
		final ImageView imgDropDown	= (ImageView) convertView.findViewById(R.id.img_drop_down);
		final ImageView imgDropUp	= (ImageView) convertView.findViewById(R.id.img_drop_up);
		final View sideColorBar		= convertView.findViewById(R.id.menu_item_color_bar);

		final MenuItem item = getChild(groupPosition, childPosition);

		if (item == null)
			return convertView;

		// Child rows share the group layout, so each part is shown or hidden explicitly, and the
		// sub-button background marks the row as a sub item.
		title.setVisibility(View.GONE);
		subitemTitle.setVisibility(View.VISIBLE);
		subitemTitle.setText(getCapitalizedString(item.mTitle));
		subitemTitle.setTextColor(item.mColor);
		icon.setVisibility(View.GONE);
		subtitle.setVisibility(View.GONE);
		imgProfile.setVisibility(View.GONE);
		imgDropDown.setVisibility(View.GONE);
		imgDropUp.setVisibility(View.GONE);
		sideColorBar.setVisibility(View.VISIBLE);
		sideColorBar.setBackgroundColor(item.mColor);
		convertView.setBackgroundResource(R.drawable.ic_menu_sub_btn);
		return convertView;
	}


	@Override
	public void onGroupCollapsed(final int groupPosition)
	{
		super.onGroupCollapsed(groupPosition);
		final MenuItem mi = getGroup(groupPosition);
		if (mi != null)
		{
			// notifyDataSetChanged below redraws the group so its arrow switches from up to down.
			mi.mIsExpanded = false;
		}
		notifyDataSetChanged();
	}


	@Override
	public void onGroupExpanded(final int groupPosition)
	{
		super.onGroupExpanded(groupPosition);
		final MenuItem mi = getGroup(groupPosition);
		if (mi != null)
		{
			// The stored flag makes getGroupView show the up arrow on the next redraw.
			mi.mIsExpanded = true;
		}
		notifyDataSetChanged();
	}
}
