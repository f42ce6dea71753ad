/*
 * Describes one type filter parsed from JSON: an id, a title, a "selectedFilter" value and a
 * search parameter string. All four are strings bound by Jackson, and each stays null when its key
 * is absent.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class TypeFilter extends BaseResponse {
	private static final long serialVersionUID = 47701555562562260L;
	
	@JsonProperty("id")
    private String mId;
    
	@JsonProperty("selectedFilter")
    private String mSelectedFilter;
    
	@JsonProperty("title")
    private String mTitle;
    
	@JsonProperty("searchParameter")
    private String mSearchParameter;

    /**
     * @return the selectedFilter
     */
    public String getSelectedFilter() {
        return mSelectedFilter;
    }

    /**
     * @return the id
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the searchParameter
     */
    public String getSearchParameter() {
        return mSearchParameter;
    }

    public String getTitle() {
    	return mTitle;
    }
}
