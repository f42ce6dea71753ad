/*
 * Holds one filter choice as a value and label pair, each bound by Jackson from its JSON key and
 * null when the key is absent.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class Option extends BaseResponse {
	private static final long serialVersionUID = -9063145468239091968L;
	@JsonProperty("value")
    private String mValue;
	@JsonProperty("label")
    private String mLabel;
	
    public String getValue() {
        return mValue;
    }
	public String getLabel() {
        return mLabel;
    }
}
