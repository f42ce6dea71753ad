/*
 * Name of an author as parsed from JSON, with first and last name kept apart; either is null when
 * its key is missing.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class Author extends BaseResponse {
	private static final long serialVersionUID = 777717931116667777L;
	@JsonProperty("lastname")
	private String mLastname;
	@JsonProperty("firstname")
	private String mFirstname;
	

	public String getFirstname() {
		return mFirstname;
	}



	public String getLastname() {
		return mLastname;
	}
}
