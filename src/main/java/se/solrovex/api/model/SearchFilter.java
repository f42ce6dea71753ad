/*
 * Represents one filter set parsed from JSON: an id, a category string and a list of Filter
 * groups. getFilterItems flattens those groups into a single FilterItem list for a chosen kind.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class SearchFilter extends BaseResponse {
	private static final long serialVersionUID = -1424686875372807783L;
	@JsonProperty("filters")
    private ArrayList<Filter> mFilters = new ArrayList<Filter>();
    @JsonProperty("searchCategory")
    private String mSearchCategory;
    @JsonProperty("id")
    private String mId;

    public String getSearchCategory() {
        return mSearchCategory;
    }

    public String getId() {
        return mId;
    }

    public ArrayList<Filter> getFilters() {
        return mFilters;
    }
    
    /**
     * Only "place" and "event" match, case-sensitively; any other type gives an empty list, and a
     * null type throws NullPointerException. Items keep group order: groups holding 2 places and
     * then 1 give 3 items, with the first group's two first.
     */
    public ArrayList<FilterItem> getFilterItems(String type) {
        ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
        if (type.equals("place")) {
            for (Filter filter: getFilters()) {
                filterItems.addAll(filter.getPlaces());
            }
        }
        else if (type.equals("event")) {
            for (Filter filter: getFilters()) {
                filterItems.addAll(filter.getEvents());
            }
        }
        return filterItems;
    }
}
