/*
 * Renders Favorite items as list rows, each with a title, an optional plain-text description and a
 * right-hand image tinted purple. Row views are reused through a ViewHolder stored in the view's
 * tag.
 */
package se.solrovex.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.solrovex.R;
import se.solrovex.api.model.Favorite;

public class FavoritesAdapter extends ArrayAdapter<Favorite>
{
	private LayoutInflater mInflater;

	public FavoritesAdapter(final Context context)
	{
		this(context, 0);
	}


	public FavoritesAdapter(final Context context, final int textViewResourceId)
	{
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final Favorite item = getItem(position);

		if (convertView == null)
		{
			// Inflated without a parent, so the row's root layout parameters come from the list.
			convertView = mInflater.inflate(R.layout.list_item_favorite, null);
			if (convertView == null)
				return null;

			final ViewHolder holder = new ViewHolder();
			holder.txtTitle 		= (TextView) convertView.findViewById(R.id.txt_title);
			holder.txtDescription	= (TextView) convertView.findViewById(R.id.txt_description);
			holder.imgRight 		= (ImageView) convertView.findViewById(R.id.img_right);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder)convertView.getTag();

		holder.txtDescription.setVisibility(View.VISIBLE);
		holder.txtTitle.setText(item.getFields().getARTICLETITLE());

		// The description falls back from short description to lead text to description, and HTML
		// is reduced to plain text. For example, an empty short description and a lead text of
		// "<b>Hi</b>" show "Hi". The row is hidden when nothing remains.
		String text = item.getFields().getSHORTDESCRIPTION();
		if (TextUtils.isEmpty(text))
		{
			text = item.getFields().getLEADTEXT();
		}
		if (TextUtils.isEmpty(text))
		{
			text = item.getFields().getDESCRIPTION();
		}
		if (text != null)
		{
			text = Html.fromHtml(text).toString();
		}

		if (TextUtils.isEmpty(text))
		{
			holder.txtDescription.setVisibility(View.GONE);
		}
		else
		{
			holder.txtDescription.setVisibility(View.VISIBLE);
			holder.txtDescription.setText(text);
		}

		final Drawable d = holder.imgRight.getBackground();
		if (d != null)
		{
			// mutate gives this row its own drawable state, so the tint does not spread to other
			// views sharing the same resource.
			d.mutate().setColorFilter(getContext().getResources().getColor(R.color.purple), PorterDuff.Mode.MULTIPLY);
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
