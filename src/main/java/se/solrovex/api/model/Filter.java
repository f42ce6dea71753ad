/*
 * Holds one filter group parsed from JSON by Jackson. It splits the group's items into the "place"
 * and "event" lists, which SearchFilter.getFilterItems merges by type.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class Filter extends BaseResponse {
	private static final long serialVersionUID = -6601030993393909339L;
	@JsonProperty("place")
    private ArrayList<FilterItem> mPlaces = new ArrayList<FilterItem>();
    @JsonProperty("event")
    private ArrayList<FilterItem> mEvents = new ArrayList<FilterItem>();

    public ArrayList<FilterItem> getPlaces() {
        return mPlaces;
    }

    public ArrayList<FilterItem> getEvents() {
        return mEvents;
    }
}
