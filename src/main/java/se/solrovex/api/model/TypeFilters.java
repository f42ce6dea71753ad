/*
 * Wraps the "typeFilters" JSON array as TypeFilter objects. The list starts empty, and the getter
 * returns that same list, so changes made through it persist.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class TypeFilters extends BaseResponse {
	private static final long serialVersionUID = 1163831693484469124L;
	@JsonProperty("typeFilters")
	private ArrayList<TypeFilter> mTypeFilters = new ArrayList<TypeFilter>();
    /**
     * @return the typeFilters
     */
    public ArrayList<TypeFilter> getTypeFilters() {
        return mTypeFilters;
    }
}
