/*
 * Exception that carries the API's error Response along with a message and an optional cause; the
 * two constructors without a message use "API request error".
 */
package se.solrovex.api;

import se.evrato.communicator.model.response.Response;

public class ApiErrorException extends Exception {

    private Response mErrorResponse;

    public ApiErrorException(Response errorResponse) {
        super("API request error");
        mErrorResponse = errorResponse;
    }

    public ApiErrorException(Response errorResponse, Throwable throwable) {
        super("API request error", throwable);
        mErrorResponse = errorResponse;
    }

    public ApiErrorException(Response errorResponse, String msg) {
        super(msg);
        mErrorResponse = errorResponse;
    }

    public ApiErrorException(Response errorResponse, String msg, Throwable throwable) {
        super(msg, throwable);
        mErrorResponse = errorResponse;
    }

    /**
     * Returns whatever Response the constructor received, which may be null.
     */
    public Response getErrorResponse() {
        return mErrorResponse;
    }

}
