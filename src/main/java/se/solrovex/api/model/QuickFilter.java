/*
 * Holds one name and value pair that a QuickLink lists under "filters". Jackson binds both from
 * their JSON keys, and either stays null when its key is missing.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class QuickFilter extends BaseResponse {
	private static final long serialVersionUID = 483117931116667294L;
	@JsonProperty("filterValue")
    private String mFilterValue;
    @JsonProperty("filterName")
    private String mFilterName;
    /**
     * @return the filterName
     */
    public String getFilterName() {
        return mFilterName;
    }

    /**
     * @return the filterValue
     */
    public String getFilterValue() {
        return mFilterValue;
    }

}
