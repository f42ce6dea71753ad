/*
 * Body of the attending request: the items under events, parsed as Favorite entries like the
 * favourites list, and an empty list when the key is missing.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class EventsResponse extends BaseResponse {
	private static final long serialVersionUID = -888802161201118888L;
	@JsonProperty("events")
    private ArrayList<Favorite> mEvents = new ArrayList<Favorite>();
	public EventsResponse(){};
        
    public ArrayList<Favorite> getEvents() {
        return mEvents;
    }
}
