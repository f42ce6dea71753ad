/*
 * Wraps the "searchCategories" JSON array as SearchCategory objects. The field is package-private,
 * so classes in this package can reach the list directly as well as through the getter.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class SearchCategories extends BaseResponse {
	private static final long serialVersionUID = 8579148666710381453L;
	@JsonProperty("searchCategories")
    ArrayList<SearchCategory> mSearchCategories = new ArrayList<SearchCategory>();

    /**
     * @return the searchCategories
     */
    public ArrayList<SearchCategory> getSearchCategories() {
        return mSearchCategories;
    }
}
