/*
 * Carries the paging counts of a search response. Jackson fills the three ints from their JSON
 * keys, and any key absent from the response leaves its field at 0.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class PaginationInformation extends BaseResponse {
	private static final long serialVersionUID = 4894391528330953710L;
	@JsonProperty("totalPages")
    private int mTotalPages;
    @JsonProperty("totalResultsCount")
    private int mTotalResultsCount;
    @JsonProperty("activePageNumber")
    private int mActivePageNumber;

    public int getTotalPages() {
        return mTotalPages;
    }
    public int getTotalResultsCount() {
        return mTotalResultsCount;
    }
    public int getActivePageNumber() {
        return mActivePageNumber;
    }
}
