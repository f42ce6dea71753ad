/*
 * Wraps the typeFacetNumbers object from a JSON response; getTypeFacetNumbers returns null when
 * that key is absent.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class Facets extends BaseResponse {
	private static final long serialVersionUID = 8900770849875776518L;
	@JsonProperty("typeFacetNumbers")
    private TypeFacetNumbers mTypeFacetNumbers;
    public TypeFacetNumbers getTypeFacetNumbers(){
    	return mTypeFacetNumbers;
    }
}
