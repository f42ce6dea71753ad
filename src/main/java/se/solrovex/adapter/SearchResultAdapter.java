/*
 * Renders mixed search hits (articles, places, events, external reviews, reviews and guides) into
 * list_item_search_result rows, choosing per type the label, description field, time line and
 * address line. Places added through add() receive a running number starting at 1 that clear()
 * resets, so numbering follows insertion order. Items added through addRelatedItem are marked as
 * relations, skip numbering and show a related marker. getView also builds a rating strip whose
 * icons depend on the review type, and formats event times through getFormattedDate using the
 * shared SimpleDateFormat fields.
 */
package se.solrovex.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import se.solrovex.R;
import se.solrovex.api.model.EventOccurrences;
import se.solrovex.api.model.SearchResult;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {
    
    // Running number shown in front of place titles
    private int index;

    public SearchResultAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // Numbering starts at 1; clear() restores this value.
        index = 1;
    }

    public SearchResultAdapter(Context context) {
        this(context, 0);
    }
    
    @Override
    public void add(SearchResult item) {
        super.add(item);
        
        // Numbering runs after super.add and matches on the constant, so a null type is simply not
        // numbered; adding place, article, place numbers the two places 1 and 2.
        if("ee_place".equals(item.getType())) {
            item.index = index++;
            
        }
    }

    public void addRelatedItem(SearchResult item) {
        item.mIsRelation = true;
        // Calls super.add directly, bypassing the numbering in add(), so relation places get no
        // running number.
        super.add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResult item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_result, null);
            if (convertView == null)
                return null;
        }
        
        // Stores the item on the row so code holding only the row view can reach its SearchResult.
        convertView.setTag(item);

        View txtRelated = convertView.findViewById(R.id.img_related);
        TextView txtType = (TextView) convertView.findViewById(R.id.txt_type);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        TextView txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        LinearLayout layoutRating = (LinearLayout) convertView.findViewById(R.id.rating);
        View recomended = convertView.findViewById(R.id.txt_recomended);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
        View txtBookTable = convertView.findViewById(R.id.txt_book_table);
        View txtBookTicket = convertView.findViewById(R.id.txt_book_ticket);

        // Default title; the place and event branches below replace it with the name.
        txtTitle.setText(item.getTitle());
        
        if(item.mIsRelation){
            txtRelated.setVisibility(View.VISIBLE);
        } else {
            txtRelated.setVisibility(View.GONE);
        }
        
        // Each branch sets visibility explicitly for the views it touches, because a recycled row
        // still carries the state of the item it showed before.
        if("article".equals(item.getType())){
            txtType.setText("ARTIKEL");
            txtTime.setVisibility(View.GONE);
            txtAddress.setVisibility(View.GONE);
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(item.getLeadtext());
            
        }else if("ee_place".equals(item.getType())){
            txtType.setText("PLATS");
            txtTime.setVisibility(View.GONE);
            // Only null hides the description; an empty string leaves an empty visible view.
            if(item.getShortdescription() == null) {
                txtDescription.setVisibility(View.GONE);
            } else {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(item.getShortdescription());
            }
            
            if(item.mIsRelation) {
                txtTitle.setText(item.getName());
            } else {
                // Top-level places show their running number, so index 3 with name N displays "3.
                // N".
                txtTitle.setText(item.index + ". " + item.getName());
            }
            
            // When neither address nor distance is present, the address is hidden.
            txtAddress.setVisibility(View.VISIBLE);
            // With street S and distance D the line reads "S - Avst. D"; with only one of them,
            // just that part is shown.
            if(item.getStreetaddress() != null && item.getDistanceInKm() != null) {
                txtAddress.setText(String.format("%s - Avst. %s", item.getStreetaddress(), item.getDistanceInKm()));
            } else if(item.getStreetaddress() != null) {
                txtAddress.setText(String.format("%s", item.getStreetaddress()));
            } else if(item.getDistanceInKm() != null) {
                txtAddress.setText(String.format("Avst. %s", item.getDistanceInKm()));
            } else {
                txtAddress.setVisibility(View.GONE);
            }
            
        }else if("ee_event".equals(item.getType())){
            txtType.setText("EVENT");
            
            EventOccurrences eo = item.getEventoccurrences();
            // The time line appears only when occurrences exist and getFormattedDate returns text,
            // which needs a nearest occurrence.
            if(eo != null) {
                String formattedDate = getFormattedDate(eo);
                if(formattedDate != null) {
                    txtTime.setVisibility(View.VISIBLE);
                    txtTime.setText(formattedDate);
                } else {
                    txtTime.setVisibility(View.GONE);
                }
            } else {
                txtTime.setVisibility(View.GONE);
            }
            
            txtAddress.setVisibility(View.GONE);
            if(item.getShortdescription() != null) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(item.getShortdescription());
            } else {
                txtDescription.setVisibility(View.GONE);
            }
            
            // Events show the name rather than the title set above.
            txtTitle.setText(item.getName());
            
        }else if("external_review".equals(item.getType())){
            txtType.setText("E. RECENSION");
            txtTime.setVisibility(View.GONE);
            txtAddress.setVisibility(View.GONE);
            // External reviews use the short description, while reviews below use the lead text
            // and guides the description field.
            if(item.getShortdescription() != null) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(item.getShortdescription());
            } else {
                txtDescription.setVisibility(View.GONE);
            }
            
        }else if("review".equals(item.getType())){
            txtType.setText("RECENSION");
            txtTime.setVisibility(View.GONE);
            txtAddress.setVisibility(View.GONE);
            if(item.getLeadtext() != null) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(item.getLeadtext());
            } else {
                txtDescription.setVisibility(View.GONE);
            }
            
        } else if("guide".equals(item.getType())) {
            txtType.setText("GUIDE");
            txtTime.setVisibility(View.GONE);
            txtAddress.setVisibility(View.GONE);
            if(item.getDescription() != null) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(item.getDescription());
            } else {
                txtDescription.setVisibility(View.GONE);
            }
        }

        // Set in both directions so a recycled row does not keep the marker from its previous
        // item.
        if(item.getRecommended()){
            recomended.setVisibility(View.VISIBLE);
        }else{
            recomended.setVisibility(View.GONE);
        }

        // A rating of zero or less hides the strip; removeAllViews drops icons left over from the
        // recycled row before new ones are added.
        if(item.getRating() > 0){
            layoutRating.setVisibility(View.VISIBLE);
            layoutRating.removeAllViews();

            if (item.getReviewType() != null) {
                // METRO shows one icon per rating point, SVD a single image picked by rating, and
                // any other non-null review type adds no icons while the strip stays visible.
                if (item.getReviewType().equals("METRO")) {
                    for (int i = 0; i < item.getRating(); i++) {
                    	layoutRating.addView(getMetroIcon());
                    }
                } else if(item.getReviewType().equals("SVD")) {
                    layoutRating.addView(getSvdView(item.getRating()));
                }
            } else if (item.getType().equals("review")) {
                for (int i = 0; i < item.getRating(); i++) {
                	layoutRating.addView(getPlusView());
                }
            } else {
                // Other types use a five-star scale: rating 3 gives three filled stars then two
                // empty; a rating above 5 gives that many filled stars and the empty loop does not
                // run.
                for (int i = 0; i < item.getRating(); i++) {
                	layoutRating.addView(getStarView(R.drawable.ic_star));
                }
                for (int i = item.getRating(); i < 5; i++) {
                	layoutRating.addView(getStarView(R.drawable.ic_star_empty));
                }
            }
            
        }else{
            layoutRating.setVisibility(View.GONE);
        }
        
        // Only null is checked, so any link value, even empty, shows the booking label.
        if(item.getBookatablelink() != null) {
            txtBookTable.setVisibility(View.VISIBLE);
        } else {
            txtBookTable.setVisibility(View.GONE);
        }
        
        if(item.getBookaticketlink() != null) {
            txtBookTicket.setVisibility(View.VISIBLE);
        } else {
            txtBookTicket.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    @Override
    public void clear() {
        // Resets numbering so the first place added after clearing is numbered 1 again.
        super.clear();
        index = 1;
    }

    /**
     * These formats use the default locale, so month names follow the device language; in an
     * English locale dateFormat yields e.g. "5 March · kl. 19:30".
     */
    private SimpleDateFormat fromToDateformat = new SimpleDateFormat("d MMMM HH:mm");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM' \u00B7 kl. 'HH:mm");

    private SimpleDateFormat hourFormat = new SimpleDateFormat("'kl. 'HH:mm");

    private SimpleDateFormat dayFormat = new SimpleDateFormat("d MMMM");

    /**
     * Returns null when there is no nearest occurrence. An all-day nearest occurrence gives just
     * its day, e.g. "5 March". Otherwise, if a last occurrence exists, the range runs from the
     * nearest start to the last start, e.g. "5 March 19:30 - 12 April 19:30"; if not, the nearest
     * start is followed by the nearest end's time only, e.g. "5 March · kl. 19:30 till kl. 22:00",
     * so an end on a later day shows no date.
     */
    private String getFormattedDate(EventOccurrences eo) {

        String result = null;

        if (eo.getNearest() != null) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(eo.getNearest().getFrom());

            if (eo.getNearest().getAllday()) {
                result = dayFormat.format(c.getTime());
            } else {
                if (eo.getLast() != null) {
                    String from = fromToDateformat.format(c.getTime());

                    final Calendar c2 = Calendar.getInstance();
                    c2.setTimeInMillis(eo.getLast().getFrom());

                    String to = fromToDateformat.format(c2.getTime());

                    result = from + " - " + to;
                    
                } else {
                    
                    final Calendar c2 = Calendar.getInstance();
                    c2.setTimeInMillis(eo.getNearest().getTo());

                    result = dateFormat.format(c.getTime()) + " till " + hourFormat.format(c2.getTime());
                }
            }
        }

        return result;
    }

    /**
     * Stars are spaced by 3 dp converted to pixels for this display and truncated to int; at
     * density 2.0 that is 6 px.
     */
    private ImageView getStarView(int drawableResource) {

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawableResource);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
            getContext().getResources().getDisplayMetrics());
        params.rightMargin = margin;

        imageView.setLayoutParams(params);

        return imageView;
    }

    /**
     * Plus and metro icons use a 2 dp right margin, e.g. 4 px at density 2.0.
     */
    private ImageView getPlusView() {

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_plus);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
            getContext().getResources().getDisplayMetrics());
        params.rightMargin = margin;

        imageView.setLayoutParams(params);

        return imageView;
    }

    private ImageView getMetroIcon() {
        
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_metro);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
            getContext().getResources().getDisplayMetrics());
        params.rightMargin = margin;

        imageView.setLayoutParams(params);

        return imageView;
    }

    /**
     * Ratings 1 to 6 map to their own image; any other value keeps the initial ic_svd_1. No layout
     * params are set here, so addView gives the view the LinearLayout's default params and no
     * margin.
     */
    private ImageView getSvdView(int rating) {
        
        int imageResounce = R.drawable.ic_svd_1;
        
        switch(rating) {
            case 1:
                imageResounce = R.drawable.ic_svd_1;
                break;
            case 2:
                imageResounce = R.drawable.ic_svd_2;
                break;
            case 3:
                imageResounce = R.drawable.ic_svd_3;
                break;
            case 4:
                imageResounce = R.drawable.ic_svd_4;
                break;
            case 5:
                imageResounce = R.drawable.ic_svd_5;
                break;
            case 6:
                imageResounce = R.drawable.ic_svd_6;
                break;   
        }
        
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageResounce);
        
        return imageView;
    }
}
