/*
 * Callbacks for login failure, login success and logout; login results carry the request future
 * plus either the user or the error response.
 */
package se.solrovex.manager.listener;

import se.solrovex.api.model.User;
import se.solrovex.api.response.ErrorResponse;
import se.evrato.communicator.Request;

public interface UserEventListener {

	public void onLoginFail(Request.Future<? extends User, ? extends ErrorResponse> request, ErrorResponse response, Throwable cause);

	public void onLoginSuccess(Request.Future<? extends User, ? extends ErrorResponse> request, User user);

	public void onLogoutSuccess();

}
