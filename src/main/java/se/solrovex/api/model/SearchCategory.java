/*
 * Describes one search category parsed from JSON: a title, an image URL, a type filter, a search
 * filter id and its ContentList entries. The color is stored as text and converted only when read.
 */
package se.solrovex.api.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class SearchCategory extends BaseResponse {
	private static final long serialVersionUID = 6909964208827925416L;
	@JsonProperty("imageUrl")
    private String mImageUrl;
    @JsonProperty("contentLists")
    private ArrayList<ContentList> mContentLists = new ArrayList<ContentList>();
    @JsonProperty("color")
    private String mColor;
    @JsonProperty("typeFilter")
    private String mTypeFilter;
    @JsonProperty("searchFilterId")
    private int mSearchFilterId;
    @JsonProperty("title")
    private String mTitle;

    /**
     * Works the same way as QuickLink.getColor. Null or empty text gives the fixed 0xFF00FF00;
     * other text is parsed by Color.parseColor on every call, and an unparseable string throws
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
    public String getTypeFilter() {
        return mTypeFilter;
    }
    public ArrayList<ContentList> getContentLists() {
        return mContentLists;
    }
    public String getTitle() {
        return mTitle;
    }
}
