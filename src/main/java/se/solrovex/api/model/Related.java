/*
 * Groups the SearchResult entries tied to a result into two lists, "relatedplace" and
 * "primaryrelations". Jackson binds each list, and each starts empty, so a missing key reads as no
 * entries rather than null.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class Related extends BaseResponse {
	private static final long serialVersionUID = -3165107164040840034L;
	@JsonProperty("relatedplace")
    private ArrayList<SearchResult> mRelatedplace = new ArrayList<SearchResult>();
    @JsonProperty("primaryrelations")
    private ArrayList<SearchResult> mPrimaryrelations = new ArrayList<SearchResult>();

    /**
     * @return the primaryrelations
     */
    public ArrayList<SearchResult> getPrimaryrelations() {
        return mPrimaryrelations;
    }
    public ArrayList<SearchResult> getRelatedplace() {
        return mRelatedplace;
    }
}
