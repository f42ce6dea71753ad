/*
 * Holds a user profile bound by Jackson from JSON: a numeric user id, text ids, a user name, an
 * email and name parts. An absent numeric id reads as 0, and absent text fields read as null.
 */
package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

public class User extends BaseResponse {
	private static final long serialVersionUID = 3256850739811657485L;

	@JsonProperty("userId")
	private int userId;
	
	@JsonProperty("spidUserId")
	private String spidUserId;
	
	@JsonProperty("userName")
	private String userName;

	@JsonProperty("email")
	private String email;

	@JsonProperty("givenName")
	private String givenName;
	
	@JsonProperty("surName")
	private String surName;
	
	@JsonProperty("fbId")
	private String fbId;

	public int getUserId() {
		return userId;
	}

	public String getSpidUserId() {
		return spidUserId;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getSurName() {
		return surName;
	}

	public String getFbId() {
		return fbId;
	}
	
	/**
	 * Joins the given name and surname with one space. A null part appears as the text "null", and
	 * an empty part leaves a leading or trailing space.
	 */
	public String getFullName() {
		return getGivenName() + " " + getSurName();
	}
}
