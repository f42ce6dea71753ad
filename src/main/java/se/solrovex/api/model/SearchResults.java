/*
 * Holds one page of search output: the query, the SearchResult list, facets, paging details and a
 * date range. Only the results list starts non-null, so facets, paging and date range stay null
 * when absent.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class SearchResults extends BaseResponse {
	private static final long serialVersionUID = -872702168203032375L;
	@JsonProperty("facets")
    private Facets mFacets;
    @JsonProperty("query")
    private String mQuery;
    @JsonProperty("paginationInformation")
    private PaginationInformation mPaginationInformation;
    /**
     * Kept as a plain Object, so Jackson stores whatever JSON shape arrives here, and callers must
     * check its runtime type before using it.
     */
    @JsonProperty("dateRange")
    private Object  mDateRange;
    @JsonProperty("results")
    private ArrayList<SearchResult> mResults = new ArrayList<SearchResult>();

    public Object getDateRange() {
        return mDateRange;
    }
    public String getQuery() {
        return mQuery;
    }
    public Facets getFacets() {
        return mFacets;
    }
    public ArrayList<SearchResult> getResults() {
        return mResults;
    }
    public PaginationInformation getPaginationInformation() {
        return mPaginationInformation;
    }
}
