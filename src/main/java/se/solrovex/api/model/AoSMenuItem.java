/*
 * One node of the menu tree read from JSON: a title, link, image and color, optional search
 * settings, and child items of the same type under subMenues, so menus nest to any depth.
 */
package se.solrovex.api.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class AoSMenuItem extends BaseResponse {

    private static final long serialVersionUID = -1048785328971903351L;

    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("url")
    private String mUrl;
    @JsonProperty("imageUrl")
    private String mImageUrl;
    /**
     * The JSON key is subMenues, spelled exactly so; a key spelled any other way leaves this list
     * empty.
     */
    @JsonProperty("subMenues")
    private ArrayList<AoSMenuItem> mSubMenues = new ArrayList<AoSMenuItem>();
    @JsonProperty("color")
    private String mColor;
    @JsonProperty("searchFilterId")
    private int mSearchFilterId;
    @JsonProperty("searchFieldTitle")
    private String mSearchFieldTitle;
    @JsonProperty("typeFilter")
    private String mTypeFilter;
    @JsonProperty("uniqueName")
    private String uniqueName;

    public String getUrl() {
        return mUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<AoSMenuItem> getSubMenues() {
        return mSubMenues;
    }

    /**
     * Missing or empty color text yields Color.GREEN. Otherwise the text is parsed, so #FF0000
     * gives 0xFFFF0000, and text parseColor does not recognize throws IllegalArgumentException.
     */
    public int getColor() {
        return TextUtils.isEmpty(mColor) ? Color.GREEN : Color.parseColor(mColor);
    }

    public String getSearchFieldTitle() {
        return mSearchFieldTitle;
    }

    public int getSearchFilterId() {
        return mSearchFilterId;
    }

    public String getTypeFilter() {
        return mTypeFilter;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
