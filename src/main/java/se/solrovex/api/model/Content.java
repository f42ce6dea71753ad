/*
 * One content entry parsed from JSON: a title, a URL and a short description, all strings that
 * stay null when their key is missing. ContentList gathers these under a list title.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class Content extends BaseResponse{
	private static final long serialVersionUID = -7978055100381531790L;
	
	@JsonProperty("title")
    private String mTitle;
    @JsonProperty("url")
    private String mUrl;
    @JsonProperty("shortDescription")
    private String mShortDescription;
        
    public String getUrl(){
    	return mUrl;
    }
    
    public String getShortDescription(){
    	return mShortDescription;
    }
    
    public String getTitle(){
    	return mTitle;
    }
}
