/*
 * Holds per-type counts from a search response, one int for each of six JSON keys such as
 * "listing", "guide" and "ee_event". A key missing from the JSON leaves its count at 0, so a 0
 * looks the same whether the count was absent or zero.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class TypeFacetNumbers extends BaseResponse {
	private static final long serialVersionUID = -2223745384789790129L;
	@JsonProperty("listing")
    private int mListing;
    @JsonProperty("ee_event")
    private int mEeEvent;
    @JsonProperty("guide")
    private int mGuide;
    @JsonProperty("review")
    private int mReview;
    @JsonProperty("ee_place")
    private int mEePlace;
    @JsonProperty("article")
    private int mArticle;
    
    public int getArticle() {
        return mArticle;
    }
    public int getGuide() {
        return mGuide;
    }
    public int getReview() {
        return mReview;
    }
    public int getListing() {
        return mListing;
    }
    public int getEeEvent() {
        return mEeEvent;
    }
    public int getEePlace() {
        return mEePlace;
    }
}
