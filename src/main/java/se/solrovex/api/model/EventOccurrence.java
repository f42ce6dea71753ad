/*
 * One scheduled occurrence of an event as parsed from JSON: start and end as whole numbers, an
 * all-day flag, a booking link, a note and a cancellation value.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class EventOccurrence extends BaseResponse {
	private static final long serialVersionUID = 1360583598953557711L;
	@JsonProperty("allday")
    private boolean mAllday;
    @JsonProperty("to")
    private long mTo;
    @JsonProperty("bookaticketlink")
    private String mBookaticketlink;
    @JsonProperty("from")
    private long mFrom;
    @JsonProperty("note")
    private String mNote;
    /**
     * The cancellation value is read as text, not as a boolean flag.
     */
    @JsonProperty("canceled")
    private String mCanceled;
    /**
     * The id is held as a float; numeric fields keep 0, and allday keeps false, when the JSON
     * lacks their key.
     */
    @JsonProperty("id")
    private float mId;
    public long getTo(){
    	return mTo;
    }
    
    public boolean getAllday(){
    	return mAllday;
    }
    
    public long getFrom(){
    	return mFrom;
    }
    @JsonProperty("bookaticketlink")
    public String getBookaticketlink(){
    	return mBookaticketlink;
    }
    @JsonProperty("note")
    public String getNote(){
    	return mNote;
    }
    @JsonProperty("canceled")
    public String getCanceled(){
    	return mCanceled;
    }
    @JsonProperty("id")
    public float getId(){
    	return mId;
    }
}
