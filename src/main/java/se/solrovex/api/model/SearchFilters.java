/*
 * Wraps the "searchFilters" JSON array as SearchFilter objects. The package-private list starts
 * empty, so an absent key yields no filters rather than null.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class SearchFilters extends BaseResponse {
	private static final long serialVersionUID = -598120187726639107L;
	@JsonProperty("searchFilters")
    ArrayList<SearchFilter> mSearchFilters = new ArrayList<SearchFilter>();
    /**
     * @return the searchFilters
     */
    public ArrayList<SearchFilter> getSearchFilters() {
        return mSearchFilters;
    }
}
