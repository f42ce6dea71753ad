/*
 * Backs a list of quick links, each an entry with a title, an icon image URL and a color, which
 * addItem appends and getView draws into the list_item_quicklink layout. getView reuses or
 * inflates the row, tints the right-hand icon's background and the title text with the entry's
 * color, and hands the left icon to Picasso for loading.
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

import com.squareup.picasso.Picasso;

import se.solrovex.R;
import se.evrato.droidkit.app.ApplicationContextHelper;

public class QuickLinksAdapter extends ArrayAdapter<QuickLinksAdapter.MenuItem> {
    
    /**
     * Used instead of an entry's image URL when that URL is null or empty, so every row still
     * starts an icon load.
     */
    private static final String placeholderUrl = "https://images.example/ic_menu_information.png";
    
    public QuickLinksAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    
    public QuickLinksAdapter(Context context) {
        // Resource id 0 is passed on; getView inflates its own layout, so the id plays no part in
        // building rows here.
        this(context, 0);
    }
    
    public void addItem(String title, String imageUrl, int color) {
        add(new MenuItem(title, imageUrl, color));
    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            MenuItem item = getItem(position);
            
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_quicklink, null);
                if(convertView == null) return null;
            }
            
            TextView title = (TextView) convertView.findViewById(R.id.txt_title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
            ImageView rightIcon = (ImageView) convertView.findViewById(R.id.img_right);
            
            // mutate() gives this row its own drawable state, so the filter does not carry over to
            // other views sharing the same background resource; MULTIPLY scales the background's
            // colors by the entry color.
            final Drawable d = rightIcon.getBackground();
            if(d != null) {
                d.mutate().setColorFilter(item.mColor, PorterDuff.Mode.MULTIPLY);
            }
            
            title.setText(item.mTitle);
            title.setTextColor(item.mColor);
            
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // placeholder.
            loadDrawable(TextUtils.isEmpty(item.mImageUrl) ? placeholderUrl : item.mImageUrl, icon);
            
            return convertView;
        }
        
        private void loadDrawable(String url, ImageView imageView) {
            // Picasso loads asynchronously, showing ic_launcher while loading and ic_error_large
            // if the load fails; a new into() on a recycled ImageView replaces that view's earlier
            // pending request.
            final Picasso pc = Picasso.with(ApplicationContextHelper.getApplicationContextDontThrow());
            pc.load(url)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_error_large)
                .into(imageView);
        }
    
    /**
     * Plain data for one row; getView reads the fields directly, and mColor is one ARGB int used
     * as both text color and tint.
     */
    public static class MenuItem {
        public String mTitle;
        public String mImageUrl;
        public int mColor;
        
        public MenuItem(String title, String imageUrl, int color) {
            this.mTitle = title;
            this.mImageUrl = imageUrl;
            this.mColor = color;
        }
    }
    
}
