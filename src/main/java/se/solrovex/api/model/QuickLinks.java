/*
 * Wraps the "quickLinks" JSON array as a list of QuickLink. The list starts empty, so a response
 * without that key gives an empty list.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class QuickLinks extends BaseResponse {
	private static final long serialVersionUID = 6783356681140492734L;
	@JsonProperty("quickLinks")
	private ArrayList<QuickLink> mQuickLinks = new ArrayList<QuickLink>();
    /**
     * @return the quickLinks
     */
    public ArrayList<QuickLink> getQuickLinks() {
        return mQuickLinks;
    }
}
