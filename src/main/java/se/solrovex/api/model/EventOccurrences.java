/*
 * Pairs two occurrences of an event, the one under nearest and the one under last; either getter
 * returns null when its key is absent from the JSON.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class EventOccurrences extends BaseResponse {
	private static final long serialVersionUID = -4366744216193263944L;
	@JsonProperty("last")
    private EventOccurrence mLast;
    @JsonProperty("nearest")
    private EventOccurrence mNearest;
    
    public EventOccurrence getNearest(){
    	return mNearest;
    }
    
    public EventOccurrence getLast(){
    	return mLast;
    }
}
