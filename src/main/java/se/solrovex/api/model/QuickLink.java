/*
 * Describes one quick link parsed from JSON: a title, an image URL, a type filter, a search filter
 * id and a list of QuickFilter pairs. The color is stored as text and is turned into an int only
 * when it is read.
 */
package se.solrovex.api.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class QuickLink extends BaseResponse {

	private static final long serialVersionUID = 1243071611791930648L;
	@JsonProperty("color")
	private String mColor;
    @JsonProperty("imageUrl")
    private String mImageUrl;
	@JsonProperty("searchFilterId")
	private int mSearchFilterId;
    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("typeFilter")
    private String mTypeFilter;
    @JsonProperty("filters")
    private ArrayList<QuickFilter> mFilters = new ArrayList<QuickFilter>();

    public String getTypeFilter() {
        return mTypeFilter;
    }
    public String getTitle() {
        return mTitle;
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so either gives the fixed 0xFF00FF00. Any other
     * text is passed to Color.parseColor on every call, and a string it cannot parse throws
     * IllegalArgumentException.
     */
    public int getColor() {
        return TextUtils.isEmpty(mColor) ? 0xFF00FF00 : Color.parseColor(mColor); 
    }
    public String getImageUrl() {
        return mImageUrl;
    }
    public int getSearchFilterId() {
        return mSearchFilterId;
    }
    public ArrayList<QuickFilter> getFilters() {
        return mFilters;
    }
}
