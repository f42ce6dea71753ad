package se.solrovex.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import se.solrovex.api.response.BaseResponse;

/**
 * What the e-mail/password sign-in service issues: the customer id and token that user/login
 * takes.
 */
public class SpidToken extends BaseResponse {
	private static final long serialVersionUID = 6427405872367012514L;

	/**
	 * Passed to user/login as the customer id, together with the token.
	 */
	@JsonProperty("userId")
	private long userId;

	@JsonProperty("token")
	private String token;

	public long getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
