/*
 * Carries the session's Authorization header through every request and response. Before sending,
 * it attaches the header stored in the user manager when one exists. After receiving, it logs the
 * user out on a 401, or else stores any Authorization header the server returned, so the next
 * request sends the latest value. Both hooks then hand over to the base validator.
 */
package se.solrovex.api;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

import se.solrovex.manager.Manager;
import se.evrato.communicator.Request;
import se.evrato.communicator.validator.BaseValidator;

public class AosValidator extends BaseValidator {

	private static final String AUTH_REQUEST_HEADER = "Authorization";
	private static final String AUTH_RESPONSE_HEADER = "Authorization"; 

	@Override
	public boolean validateRequestHttp(Request.Future<?, ?> request, HttpUriRequest httpRequest)
			throws HttpException {
		String authHeader = Manager.getUserManager().getAuthHeader();
		if (authHeader != null) {
			httpRequest.setHeader(AUTH_REQUEST_HEADER, authHeader);
		}
		return super.validateRequestHttp(request, httpRequest);
	}

	@Override
	public boolean validateResponseHttp(Request.Future<?, ?> request, HttpResponse response)
			throws HttpResponseException {
		if (response != null) {
			// A 401 takes the logout path only; an Authorization header on that response is not
			// stored.
			if (HttpStatus.SC_UNAUTHORIZED == response.getStatusLine().getStatusCode()) {
				Manager.getUserManager().logout();
			} else {
				Header header = response.getFirstHeader(AUTH_RESPONSE_HEADER);
				if (header != null && header.getValue() != null) {
					Manager.getUserManager().setAuthHeader(header.getValue());
				}
			}
		}
		return super.validateResponseHttp(request, response);
	}
}
