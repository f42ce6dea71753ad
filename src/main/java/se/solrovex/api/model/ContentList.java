/*
 * Titled group of Content entries parsed from JSON; the list starts empty, so a response without a
 * content key still yields an empty list rather than null.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import se.solrovex.api.response.BaseResponse;

public class ContentList extends BaseResponse{

	private static final long serialVersionUID = 3176033919934443343L;
	@JsonProperty("content")
	private ArrayList<Content> mContent = new ArrayList<Content>();
	@JsonProperty("title")
	private String mTitle;
	
	public ArrayList<Content> getContent(){
		return mContent;
	}
	
	public String getTitle(){
		return mTitle;
	}
}
